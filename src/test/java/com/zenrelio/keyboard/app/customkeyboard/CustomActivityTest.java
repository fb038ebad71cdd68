package com.zenrelio.keyboard.app.customkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.api.ConfirmDialog;
import com.zenrelio.keyboard.api.ThemeSaveDialog;
import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.room.ThemeRepository;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {

    static void await(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the creator as the journey and the Themes tab do (request 90). */
    static CustomActivity start() {
        ShadowLooper.idleMainLooper();
        await(() -> !ThemeManager.getInstance().getInstalledThemes().isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class);
        return Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
    }

    static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the colour at the position in the list of the pager's current page. */
    static void tapColor(CustomActivity activity, int page, int position) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewpager);
        View pageView = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && (page == 0) == (f instanceof com.zenrelio.keyboard.app.customkeyboard.background.BackgroundColorFragment))
                .findFirst().get().getView();
        RecyclerView list = firstList(pageView);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    static List<CustomSlotModel> savedSlots(int count) {
        LiveData<List<CustomSlotModel>> themes = ThemeRepository.getInstance((Application) RuntimeEnvironment.getApplication()).getThemes();
        themes.observeForever(slots -> { });
        await(() -> themes.getValue() != null && themes.getValue().size() == count);
        return themes.getValue();
    }

    /** Next on the key page: the save dialog shows the captured preview; Save stores the slot. */
    static void save(CustomActivity activity) {
        activity.findViewById(R.id.next_step).performClick();
        ShadowLooper.idleMainLooper();
        ThemeSaveDialog dialog = (ThemeSaveDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.saveButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createsAThemeAndMakesItTheKeyboardsTheme() throws Exception {
        // journey: day 5 completed, day 6 unlocked
        AppPreferences.getInstance().setJourneyCurrentDay(5);
        AppPreferences.getInstance().setJourneyUnlockDay(6);
        CustomActivity activity = start();

        tapColor(activity, 0, 2);
        assertEquals(CustomThemeManager.getInstance().getBackgroundList().get(2).name,
                CustomThemeManager.getInstance().getActiveSettings().background.name);
        activity.findViewById(R.id.next_step).performClick();
        ShadowLooper.idleMainLooper();
        tapColor(activity, 1, 1);
        save(activity);

        assertTrue(activity.isFinishing());
        CustomSlotModel slot = savedSlots(1).get(0);
        assertEquals(2, slot.getIndexBackground());
        File preview = new File(Uri.parse(slot.getThumbnailUri()).getPath());
        assertTrue(preview.length() > 0);
        ThemeInfo current = ThemeManager.getInstance().getCurrentTheme();
        assertEquals(slot.id, current.id);
        assertEquals(slot.getThumbnailUri(), current.getUri().toString());
        assertEquals(6, AppPreferences.getInstance().getJourneyCurrentDay());
    }

    @Test
    public void backAsksBeforeLeaving() {
        CustomActivity activity = start();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        dialog.noButton.performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).yesButton.performClick();
        assertTrue(activity.isFinishing());
    }
}

package com.zenrelio.keyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(Intent intent) {
        ShadowLooper.idleMainLooper(); // what the application's start-up posted runs before the first screen
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** Idles the main looper until the condition holds (catalogue requests run on a background thread). */
    static void await(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > 0 && SystemClock.uptimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void opensTheHomeTabWithTheStoreCatalogue() {
        MainActivity activity = start(mainIntent());
        MainViewModel viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
        await(() -> viewModel.mostUsedPacks.getValue() != null);
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_home"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_title).getVisibility());
        // the catalogue of the stand-in back end: 2 theme packs, sticker packs for the Stickers tab
        assertEquals("Trending", viewModel.getTrendingPacks().getValue().get(0).title);
        assertEquals(3, viewModel.getHomePacks().getValue().size());
        RecyclerView mostUsed = activity.findViewById(R.id.recyclerview_top_stickers);
        assertEquals(5, mostUsed.getAdapter().getItemCount());
        RecyclerView featured = activity.findViewById(R.id.recyclerview_top_gif);
        assertEquals(8, featured.getAdapter().getItemCount());
    }
}

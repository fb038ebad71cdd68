/*
 * Tests the theme creator screen under Robolectric, from picking a background and keys to a saved
 * slot that becomes the keyboard's theme. Each test opens the creator through start, works through
 * the pager's background page (0) and key page (1), and saves through the save dialog. It then
 * checks the Room slots through savedSlots and the theme that the manager singletons report as
 * current. Screens started for a result, such as the gallery, the crop screen and the theme
 * preview, are caught from the activity shadow and answered by hand. The tests call
 * ShadowLooper.idleMainLooper after clicks so that posted work runs before the asserts read state.
 */
package com.zenrelio.keyboard.app.customkeyboard;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.MotionEvent;
import com.zenrelio.keyboard.app.customkeyboard.background.OnlineThemeAdapter;
import com.zenrelio.keyboard.app.details.PreviewThemeActivity;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.customkeyboard.background.WallpapersBottomSheetFragment;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.yalantis.ucrop.UCropActivity;
import com.zenrelio.keyboard.themes.custom.CustomThemeStore;

import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowActivity;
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
import com.zenrelio.keyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {

    /** Robolectric keeps the Room file of the test before: start with no saved theme. */
    @Before
    public void noSavedThemes() {
        // Room LiveData has no value until it is observed, so an empty observer is attached before
        // waiting for a non-null list.
        LiveData<List<CustomSlotModel>> themes = ThemeRepository.getInstance((Application) RuntimeEnvironment.getApplication()).getThemes();
        themes.observeForever(slots -> { });
        await(() -> themes.getValue() != null);
        // Each remaining slot is deleted; savedSlots(0) then blocks until the observed list is
        // empty, so no test starts with deletes still pending.
        for (CustomSlotModel slot : themes.getValue()) {
            ThemeRepository.getInstance((Application) RuntimeEnvironment.getApplication()).delete(slot);
        }
        savedSlots(0);
    }

    /** Opens the creator as the journey and the Themes tab do (request 90). */
    static CustomActivity start() {
        // Queued startup work runs first, and the creator is built only once the theme manager
        // lists at least one installed theme.
        ShadowLooper.idleMainLooper();
        await(() -> !ThemeManager.getInstance().getInstalledThemes().isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class);
        // setup() takes the activity through create, start, resume and visible, so its pager and
        // fragments exist when the test uses them.
        return Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
    }

    /**
     * Searches depth-first in child order and returns the view itself if it is a RecyclerView,
     * else the first one below it, or null when there is none.
     */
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
        // Page 0 selects the attached fragment that is a BackgroundColorFragment; any other page
        // selects the first attached fragment with a view that is not one. get() throws when
        // nothing matches.
        View pageView = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && (page == 0) == (f instanceof com.zenrelio.keyboard.app.customkeyboard.background.BackgroundColorFragment))
                .findFirst().get().getView();
        RecyclerView list = firstList(pageView);
        // Idling first lets the list bind its rows, because findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
        // Idling after the click lets the posted selection updates reach the managers before
        // callers assert.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call attaches another empty observer so the value stays live, then waits until the list
     * size equals count and returns that list.
     */
    static List<CustomSlotModel> savedSlots(int count) {
        LiveData<List<CustomSlotModel>> themes = ThemeRepository.getInstance((Application) RuntimeEnvironment.getApplication()).getThemes();
        themes.observeForever(slots -> { });
        try {
            await(() -> themes.getValue() != null && themes.getValue().size() == count);
        } catch (AssertionError e) {
            // A timeout is rethrown with the expected count and the actual list, so a failing wait
            // shows what Room held.
            throw new AssertionError("expected " + count + " saved slots, have " + themes.getValue());
        }
        return themes.getValue();
    }

    /** Next on the key page: the save dialog shows the captured preview; Save stores the slot. */
    static void save(CustomActivity activity) {
        // On the key page, Next opens the save dialog instead of turning the page; the newest
        // dialog is taken from the dialog shadow.
        activity.findViewById(R.id.next_step).performClick();
        ShadowLooper.idleMainLooper();
        ThemeSaveDialog dialog = (ThemeSaveDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling after Save lets the slot be written and the activity start finishing before
        // callers read the repository.
        dialog.saveButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createsAThemeAndMakesItTheKeyboardsTheme() throws Exception {
        // journey: day 5 completed, day 6 unlocked
        AppPreferences.getInstance().setJourneyCurrentDay(5);
        // Day 5 current and day 6 unlocked let the last assertion show that saving moves the
        // current day to 6.
        AppPreferences.getInstance().setJourneyUnlockDay(6);
        CustomActivity activity = start();

        // Row 2 of the background page must become the active background, matching entry 2 of the
        // manager's background list.
        tapColor(activity, 0, 2);
        assertEquals(CustomThemeManager.getInstance().getBackgroundList().get(2).name,
                CustomThemeManager.getInstance().getActiveSettings().background.name);
        // Next moves the pager to the key page, where row 1 picks the keys.
        activity.findViewById(R.id.next_step).performClick();
        ShadowLooper.idleMainLooper();
        tapColor(activity, 1, 1);
        save(activity);

        assertTrue(activity.isFinishing());
        CustomSlotModel slot = savedSlots(1).get(0);
        assertEquals(2, slot.getIndexBackground());
        // The slot's thumbnail URI is parsed back to a file path; a length above zero shows that
        // the preview image was written.
        File preview = new File(Uri.parse(slot.getThumbnailUri()).getPath());
        assertTrue(preview.length() > 0);
        // The saved slot is current in both managers, and the current theme's URI is the slot's
        // thumbnail URI.
        ThemeInfo current = ThemeManager.getInstance().getCurrentTheme();
        assertEquals(slot.id, current.id);
        assertEquals(slot.id, CustomThemeManager.getInstance().getThemeIndex());
        assertEquals(slot.getThumbnailUri(), current.getUri().toString());
        assertEquals(6, AppPreferences.getInstance().getJourneyCurrentDay());
    }

    /** The label colour and the centre of a key's fill (its nine-patch image) that the creator's preview keyboard draws with. */
    static int[] labelAndFill(CustomActivity activity) throws Exception {
        // The suggestion strip carries the preview keyboard's theme resources, so the overload
        // below reads them from there.
        return labelAndFill(((RedrawSuggestionStripView) activity.findViewById(R.id.suggestion_strip_view)).getKeyboardTheme());
    }

    static int[] labelAndFill(KeyboardThemeResources theme) throws Exception {
        Drawable fill = theme.keyDrawables.keyBackground.getCurrent();
        // NinePatchDrawable keeps its NinePatch in a private state object. state.getType() gives
        // that state's class, so the inner field can be looked up without naming the class. The
        // cast assumes the current key background is a NinePatchDrawable.
        Field state = NinePatchDrawable.class.getDeclaredField("mNinePatchState");
        state.setAccessible(true);
        Field ninePatch = state.getType().getDeclaredField("mNinePatch");
        ninePatch.setAccessible(true);
        Bitmap key = ((NinePatch) ninePatch.get(state.get(fill))).getBitmap();
        // Index 0 is the label colour and index 1 is the centre pixel of the key bitmap, away from
        // its edges. For example, a 21 by 21 bitmap is sampled at (10, 10).
        return new int[] {theme.keyColors.keyTextColors.getDefaultColor(), key.getPixel(key.getWidth() / 2, key.getHeight() / 2)};
    }

    @Test
    public void whiteKeysGetReadableLabelsInTheChosenLabelColour() throws Exception {
        CustomActivity activity = start();
        activity.findViewById(R.id.next_step).performClick();
        ShadowLooper.idleMainLooper();
        tapColor(activity, 1, 1); // the white keys of the first background
        // findText returns only shown views, so this finds the Keys control visible in the pager
        // and not a hidden one.
        findText(activity.findViewById(R.id.viewpager), "Keys").performClick();
        assertEquals(Color.WHITE, labelAndFill(activity)[1]);
        assertEquals(0xFF212121, labelAndFill(activity)[0]); // the dark labels that suit them

        // Dark keeps the dark label, while Light switches the label to white even on white keys;
        // the Light choice is what this first theme saves.
        findText(activity.findViewById(R.id.viewpager), "Dark").performClick();
        assertEquals(0xFF212121, labelAndFill(activity)[0]);
        findText(activity.findViewById(R.id.viewpager), "Light").performClick();
        assertEquals(Color.WHITE, labelAndFill(activity)[0]);

        save(activity);
        CustomSlotModel whiteKeys = savedSlots(1).get(0);
        // Once saved, the keyboard's current resources carry the white label chosen with Light.
        assertEquals(Color.WHITE, ThemeManager.getInstance().getCurrentResources().keyColors.keyTextColors.getDefaultColor());
        // a second theme with other keys is current when the app starts again
        activity = start();
        // The second theme takes background 1, keys 1 and the Dark label; its fill is recorded for
        // comparison after the reload.
        tapColor(activity, 0, 1);
        activity.findViewById(R.id.next_step).performClick();
        ShadowLooper.idleMainLooper();
        tapColor(activity, 1, 1);
        findText(activity.findViewById(R.id.viewpager), "Keys").performClick();
        findText(activity.findViewById(R.id.viewpager), "Dark").performClick();
        int otherFill = labelAndFill(activity)[1];
        save(activity);
        // This waits until both slots are stored before the managers are reset.
        savedSlots(2);
        // the app starts again: the managers load the saved choice, as the application's start sets them up
        for (Class<?> manager : new Class<?>[] {CustomThemeStore.class, CustomThemeManager.class, ThemeManager.class}) {
            // The three singletons' static instance fields are cleared so that the init calls
            // below build them again from what was stored: the store first, then the custom
            // manager, then the theme manager.
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
        Application app = RuntimeEnvironment.getApplication();
        CustomThemeStore.init(app);
        CustomThemeManager.init(app);
        ThemeManager.init(app);
        await(() -> !ThemeManager.getInstance().getInstalledThemes().isEmpty()); // then the keyboard is shown
        // After the reload, the current theme is the second one, with its recorded fill and the
        // dark label.
        assertEquals(otherFill, labelAndFill(ThemeManager.getInstance().getCurrentResources())[1]);
        assertEquals(0xFF212121, labelAndFill(ThemeManager.getInstance().getCurrentResources())[0]);

        // the first one is chosen again on the Themes tab: its own keys and labels
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_themes).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.recycler_view_theme);
        // The list needs more than three items so that both positions 2 and 3 exist.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        // The two saved slots sit at positions 2 and 3 in an order the test does not fix, so the
        // slot id in the preview intent decides whether to tap position 3 instead.
        Intent chosen = tapTheme(main, list, 2).intent;
        if (((CustomSlotModel) chosen.getBundleExtra("item_bundle").getParcelable("extra_item")).id != whiteKeys.id) {
            chosen = tapTheme(main, list, 3).intent;
        }
        // Clicking the first child of the preview's content view applies the theme; the first
        // theme must come back with its white fill and white labels.
        PreviewThemeActivity chooser = Robolectric.buildActivity(PreviewThemeActivity.class, chosen).setup().get();
        ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(whiteKeys.id, ThemeManager.getInstance().getCurrentTheme().id);
        assertEquals(Color.WHITE, labelAndFill(ThemeManager.getInstance().getCurrentResources())[1]);
        assertEquals(Color.WHITE, labelAndFill(ThemeManager.getInstance().getCurrentResources())[0]);
    }

    @Test
    public void backAsksBeforeLeaving() {
        CustomActivity activity = start();
        // Back opens a ConfirmDialog instead of finishing; No keeps the activity open, and only a
        // second Back followed by Yes finishes it.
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
    @Test
    public void galleryImageIsCroppedAndConfirmedAsTheBackground() throws Exception {
        CustomActivity activity = start();
        File image = pickAndCrop(activity);
        Bitmap cropped = BitmapFactory.decodeFile(image.getPath());
        // The 1600 by 1600 source picture comes back from cropping as 600 by 375 pixels, and the
        // background already holds the image before it is confirmed.
        assertEquals(600, cropped.getWidth());
        assertEquals(375, cropped.getHeight());
        assertTrue(CustomThemeManager.getInstance().getActiveSettings().background.hasDrawable());

        // the image is shown for confirmation: cancel drops it
        ImageDisplayDialog dialog = (ImageDisplayDialog) activity.getSupportFragmentManager().findFragmentByTag("image_display");
        // The dialog tagged image_display shows the cropped image; cancel removes it from the
        // active background.
        dialog.getView().findViewById(R.id.cancel_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(CustomThemeManager.getInstance().getActiveSettings().background.hasDrawable());

        // Previous, and a second pick is kept
        activity.findViewById(R.id.cancel_button).performClick();
        // Idling after cancel_button lets the page settle before the gallery is opened a second
        // time.
        ShadowLooper.idleMainLooper();
        pickAndCrop(activity);
        dialog = (ImageDisplayDialog) activity.getSupportFragmentManager().findFragmentByTag("image_display");
        // Submit keeps the image and moves the pager to the key page (item 1).
        dialog.getView().findViewById(R.id.submit_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CustomThemeManager.getInstance().getActiveSettings().background.hasDrawable());

        // the key page is shown; saving keeps the image
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        savedWithImageAsTheKeyboardTheme(activity);
    }

    @Test
    public void onlineWallpaperIsDownloadedCroppedAndSaved() throws Exception {
        // The permission is granted on the application shadow before the activity starts, so any
        // check of it during the download passes.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomActivity activity = start();
        firstButton(activity, 0, "Wallpapers").performClick();
        ShadowLooper.idleMainLooper();
        WallpapersBottomSheetFragment sheet = (WallpapersBottomSheetFragment) activity.getSupportFragmentManager().findFragmentByTag("wallpapers");
        RecyclerView list = firstList(sheet.getView());
        // the catalogue's wallpapers (the "Partner Channel" pack)
        OnlineThemeAdapter adapter = (OnlineThemeAdapter) list.getAdapter();
        // The wait needs exactly two catalogue items and at least two laid-out rows, since
        // getChildAt reads only rows already attached.
        await(() -> adapter.getItems() != null && adapter.getItems().size() == 2 && list.getChildCount() >= 2);
        assertEquals("Partner Skyline", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());

        View item = list.getChildAt(1);
        // The tap is a raw down and up pair at the centre of the second row, sent through the list
        // rather than performClick. For example, a row at left 0 and 300 wide is hit at x 150.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        // downloaded, then handed to the crop screen
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it polled; the wait lasts until
        // the download ends and the crop screen is started with request 92.
        await(() -> (crop[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(92, crop[0].requestCode);
        // The crop screen's input URI must name the downloaded file, and that file must exist and
        // hold data.
        Uri downloaded = crop[0].intent.getParcelableExtra("com.yalantis.ucrop.InputUri");
        assertEquals("202.png", new File(downloaded.getPath()).getName());
        assertTrue(new File(downloaded.getPath()).length() > 0);
        // The crop activity is built from the same intent to get its result intent, which is
        // handed back as RESULT_OK.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop[0].intent).setup().get();
        shadow.receiveResult(crop[0].intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Once the crop result is handled, the wallpapers sheet is gone and the image is the
        // active background.
        assertFalse(sheet.isAdded());
        assertTrue(CustomThemeManager.getInstance().getActiveSettings().background.hasDrawable());

        ((ImageDisplayDialog) activity.getSupportFragmentManager().findFragmentByTag("image_display"))
                .getView().findViewById(R.id.submit_btn).performClick();
        ShadowLooper.idleMainLooper();
        savedWithImageAsTheKeyboardTheme(activity);
    }

    /** Save keeps the picked image in the slot, writes its preview and makes it the keyboard's theme. */
    private static void savedWithImageAsTheKeyboardTheme(CustomActivity activity) {
        save(activity);
        CustomSlotModel slot = savedSlots(1).get(0);
        // The slot records that it has an image, and its thumbnail file holds data.
        assertTrue(slot.isHasImage());
        assertTrue(new File(Uri.parse(slot.getThumbnailUri()).getPath()).length() > 0);
        assertEquals(slot.id, ThemeManager.getInstance().getCurrentTheme().id);
    }

    @Test
    public void savedThemeIsListedChosenAndDeletedInTheThemesTab() {
        CustomActivity creator = start();
        creator.findViewById(R.id.next_step).performClick();
        ShadowLooper.idleMainLooper();
        save(creator);
        CustomSlotModel slot = savedSlots(1).get(0);
        // another theme is applied meanwhile
        ThemeInfo builtIn = ThemeManager.getInstance().getInstalledThemes().get(0);
        // A built-in theme is applied first, so choosing the saved theme later is an actual change
        // of the current theme.
        assertTrue(ThemeManager.getInstance().selectTheme(builtIn));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_themes).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.recycler_view_theme);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        // The item count is kept so that the deletion can later be seen as a count one lower.
        int count = list.getAdapter().getItemCount();

        // the saved theme follows the "your themes" title and the "create theme" row
        ShadowActivity.IntentForResult preview = tapTheme(main, list, 2);
        // The intent's bundle carries the parcelled slot, and its id must be the saved slot's id.
        assertEquals(slot.id, ((CustomSlotModel) preview.intent.getBundleExtra("item_bundle").getParcelable("extra_item")).id);
        PreviewThemeActivity chooser = Robolectric.buildActivity(PreviewThemeActivity.class, preview.intent).setup().get();
        ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(slot.id, ThemeManager.getInstance().getCurrentTheme().id);

        // A second tap opens the preview again, this time to delete the slot; Delete finishes the
        // preview activity.
        PreviewThemeActivity deleter = Robolectric.buildActivity(PreviewThemeActivity.class, tapTheme(main, list, 2).intent).setup().get();
        findText(deleter.findViewById(android.R.id.content), "Delete").performClick();
        assertTrue(deleter.isFinishing());
        assertEquals(-1, ThemeManager.getInstance().getCurrentTheme().id); // it was current: the default theme
        savedSlots(0);
        // The list drops to one item fewer than the count taken before the deletion.
        await(() -> list.getAdapter().getItemCount() == count - 1);
    }

    static ShadowActivity.IntentForResult tapTheme(Activity activity, RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound for the position directly, not taken from laid-out rows,
        // so a position off screen can still be clicked.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        // This takes the next intent started for a result, which must be PreviewThemeActivity with
        // request 90.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(90, started.requestCode);
        assertEquals(PreviewThemeActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Gallery button (request 102) with a 1600x1600 picture, then the crop screen (request 92). */
    static File pickAndCrop(CustomActivity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        firstButton(activity, 0, "Gallery").performClick();
        // The gallery button starts a chooser for a result with request 102.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(102, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        // A red 1600 by 1600 PNG is written to the cache directory, and its file URI is returned
        // as the picked image.
        File picked = new File(activity.getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(92, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The crop activity must have set RESULT_OK by the end of setup; its result intent is
        // passed back to the creator.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The returned file is the files directory path joined by string concatenation with the
        // store's image path.
        return new File(activity.getFilesDir() + CustomThemeStore.getInstance().getImagePath());
    }

    static View firstButton(CustomActivity activity, int page, String text) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager turns to the page and idles so the page's views are laid out before the text
        // search over the whole pager.
        pager.setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        return findText(pager, text);
    }

    static View findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, styled text included; only a
        // shown TextView with exactly this text matches, else the search goes depth-first and
        // returns null when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

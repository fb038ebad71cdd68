/*
 * Robolectric tests that open the theme and sticker detail screens with real catalogue entries
 * fetched over HTTP from the back end in R.string.api_base_url, and drive the download, apply,
 * cancel and retry flows. Each screen is opened with the same intent that searchIntent builds,
 * after the main looper has been idled. Theme tests then click the download button and wait,
 * through await, until ThemeManager reports the theme as current. They then check the files
 * unpacked under the app's files directory, AppPreferences and the button's drawable. Each theme
 * test opens a different catalogue id (101 to 105), and one test opens PreDetailsActivity through
 * a deep link.
 */
package com.zenrelio.keyboard.app.details;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * The Robolectric application of the running test, used for string resources, the files
     * directory and building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An item of the back end's catalogue, as the app parses it. */
    private StoreItem catalogItem(String section, int id) throws Exception {
        // The path is appended straight to the base URL string, so that resource must end with a
        // slash or the request goes to the wrong address.
        try (InputStream in = new URL(app.getString(R.string.api_base_url) + "store/catalog").openStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // response body as one string; the items are read from data.<section>, which is an
            // array of packs.
            JSONArray packs = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("data").getJSONArray(section);
            // Packs and their items are scanned in order and the first item whose id matches is
            // returned, for example id 301 in the "stickers" section.
            for (int p = 0; p < packs.length(); p++) {
                JSONArray items = packs.getJSONObject(p).getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    if (items.getJSONObject(i).getInt("id") == id) {
                        return StoreItem.fromJson(items.getJSONObject(i));
                    }
                }
            }
        }
        // Reached only when no pack in the section holds the id, after try-with-resources has
        // closed the stream, so the test fails instead of getting null.
        throw new AssertionError("no item " + id);
    }

    /** The intent global search (SearchAdapter2) builds for a catalogue item. */
    private Intent searchIntent(Class<?> screen, StoreItem item) {
        // The item goes into a Bundle under "extra_item", and that bundle goes under
        // "item_bundle"; the deep link test reads the item back through the same two keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_item", item);
        Intent intent = new Intent(app, screen);
        intent.putExtra("item_bundle", bundle);
        intent.putExtra("item_id", item.itemId);
        // setFlags replaces all flags, so NO_ANIMATION is the only one set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    private DetailsActivityThemes openTheme(int id) throws Exception {
        ShadowLooper.idleMainLooper(); // what the application's start-up posted runs before the first screen
        // setup() takes the activity through create, start and resume with the search intent.
        DetailsActivityThemes activity = Robolectric.buildActivity(DetailsActivityThemes.class,
                searchIntent(DetailsActivityThemes.class, catalogItem("themes", id))).setup().get();
        // Callers use getItem() right away, so this waits until the screen has its item rather
        // than trusting that setup() filled it.
        await(() -> activity.getItem() != null);
        return activity;
    }

    /**
     * Returns the resource id the drawable was inflated from, so it can be compared with
     * R.drawable constants; the view must be an ImageView or the cast throws.
     */
    private static int drawableOf(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    private static int currentThemeId() {
        // Gives 0 when no theme is current, so comparing with a catalogue id is false instead of
        // throwing.
        ThemeInfo current = ThemeManager.getInstance().getCurrentTheme();
        return current == null ? 0 : current.id;
    }

    private static void download(DetailsActivityThemes activity) {
        // The permission is granted before the click; without it the click asks for the permission
        // instead of downloading.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.button_download).performClick();
        // The download ends by applying the theme, so completion is detected by the theme becoming
        // current.
        await(() -> currentThemeId() == activity.getItem().itemId);
    }

    @Test
    public void downloadInstallsTheThemeAppliesItAndStartsTheJourney() throws Exception {
        DetailsActivityThemes activity = openTheme(101);
        assertEquals("Neon Night", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
        View button = activity.findViewById(R.id.button_download);
        assertEquals(R.drawable.ic_download_theme, drawableOf(button));

        button.performClick(); // asks for the storage permission first
        // The permission request carries the theme id as its request code, here 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        download(activity);

        // The archive is unpacked into themes/<id> under the files directory, and the downloaded
        // 101.zip must be gone afterwards.
        File theme = new File(app.getFilesDir(), "themes/101");
        assertTrue(new File(theme, "description.json").isFile());
        assertTrue(new File(theme, "xhdpi/sym_action.png").isFile());
        assertFalse(new File(app.getFilesDir(), "101.zip").exists());
        assertTrue(ThemeManager.getInstance().hasTheme(101));
        assertEquals(101, AppPreferences.getInstance().getTheme().id);
        assertEquals(R.drawable.ic_theme_applied, drawableOf(button));
        // A finished download leaves the progress bar full at 100.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.downloadProgressBar)).getProgress());
        // the first download starts the journey on day one
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), AppPreferences.getInstance().getJourneyStartDay());
        assertEquals(1, AppPreferences.getInstance().getJourneyCurrentDay());
    }

    @Test
    public void applyMakesAnInstalledThemeTheKeyboardThemeAndTicksIt() throws Exception {
        // 102 is installed first, then the default (id -1) is selected, so 102 is installed but
        // not current; idling runs what the switch posted.
        download(openTheme(102));
        ThemeManager.getInstance().selectThemeById(-1, "Default");
        ShadowLooper.idleMainLooper();

        // Reopened, the installed but not applied theme shows the apply button.
        DetailsActivityThemes activity = openTheme(102);
        TextView apply = activity.findViewById(R.id.apply_btn);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(102, currentThemeId());
        assertEquals(102, AppPreferences.getInstance().getTheme().id);
        // Once applied, the apply button hides and the download button shows the applied tick.
        assertEquals(View.GONE, apply.getVisibility());
        assertEquals(R.drawable.ic_theme_applied, drawableOf(activity.findViewById(R.id.button_download)));
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoTheme() throws Exception {
        DetailsActivityThemes activity = openTheme(103);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        View button = activity.findViewById(R.id.button_download);
        // The first click starts the task; it is captured now so its status can be polled after
        // the second click cancels it.
        button.performClick();
        ThemeDownloadTask task = activity.getDownloadTask();
        assertEquals(R.drawable.ic_stop_download, drawableOf(button));
        button.performClick(); // cancel
        // A cancelled AsyncTask also reaches FINISHED, so this waits for the cancellation to
        // complete before checking that nothing was left.
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        assertTrue(task.isCancelled());
        assertFalse(new File(app.getFilesDir(), "themes/103/description.json").exists());
        assertFalse(103 == currentThemeId());
        // After a cancel the button goes back to the download icon rather than the stop icon.
        assertEquals(R.drawable.ic_download_theme, drawableOf(button));
    }

    @Test
    public void aNetworkErrorOffersRetryWhichDownloadsTheTheme() throws Exception {
        DetailsActivityThemes activity = openTheme(104);
        // The real archive path is kept so it can be restored before retrying.
        String path = activity.getItem().path;
        activity.getItem().path = app.getString(R.string.api_base_url) + "store/archive/999/theme.zip"; // 404
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.button_download).performClick();
        // The snackbar's action view exists only once the error snackbar is shown, which is how
        // the failed download is detected.
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        TextView retry = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Retry", retry.getText().toString());
        // A failed download creates no folder for the id in the failing path.
        assertFalse(new File(app.getFilesDir(), "themes/999").exists());

        activity.getItem().path = path;
        // Retry reuses the same item, now with its real path, and runs the download through to
        // applying theme 104.
        retry.performClick();
        await(() -> currentThemeId() == 104);
        assertTrue(new File(app.getFilesDir(), "themes/104/resources.json").isFile());
    }

    @Test
    public void unzipRefusesEntriesOutsideTheThemeFolder() throws Exception {
        // Theme 105 is opened only to have an activity and item to construct a ThemeDownloadTask
        // with.
        DetailsActivityThemes activity = openTheme(105);
        File zip = new File(app.getCacheDir(), "evil.zip");
        // The archive holds one entry whose name climbs out of the target with ../ segments,
        // followed by an ordinary entry.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../../escaped.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("description.json"));
            out.write('{');
        }
        String target = app.getFilesDir() + "/themes/105/";
        // unzip is called directly on the task, without executing it.
        new ThemeDownloadTask(activity, activity.getItem()).unzip(zip.getPath(), target);

        assertFalse(new File(app.getFilesDir().getParentFile(), "escaped.txt").exists());
        // The ordinary entry is still extracted, so the climbing entry is skipped rather than
        // stopping the whole unzip.
        assertTrue(new File(target, "description.json").isFile());
    }

    @Test
    public void stickerDetailsShowThePackAndItsStickers() throws Exception {
        StoreItem pack = catalogItem("stickers", 301);
        ShadowLooper.idleMainLooper(); // what the application's start-up posted runs before the first screen
        DetailsStickersActivity activity = Robolectric.buildActivity(DetailsStickersActivity.class,
                searchIntent(DetailsStickersActivity.class, pack)).setup().get();

        assertEquals("Happy Cat", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_stickers).getVisibility());
        // The sticker preview address comes from the catalogue entry and must end with the pack's
        // preview path.
        assertTrue(activity.getItem().imagePreviewStickers.toString().endsWith("/store/preview/301-stickers.png"));
    }

    @Test
    public void aDeepLinkOpensTheDetailsOfTheCatalogueItem() {
        // Each pair is {item-id, item-type}; type 1 must lead to the sticker screen and 0 to the
        // theme screen.
        for (int[] link : new int[][]{{301, 1}, {102, 0}}) {
            Intent intent = new Intent(app, PreDetailsActivity.class);
            intent.putExtra("item-id", link[0]);
            intent.putExtra("item-type", link[1]);
            ActivityController<PreDetailsActivity> controller = Robolectric.buildActivity(PreDetailsActivity.class, intent).setup();
            // PreDetailsActivity finishes once it has started the details screen, so its finishing
            // marks that the intent is ready.
            await(() -> controller.get().isFinishing());
            Intent details = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals((link[1] == 1 ? DetailsStickersActivity.class : DetailsActivityThemes.class).getName(),
                    details.getComponent().getClassName());
            // The item is read back through the same bundle keys that searchIntent writes.
            StoreItem item = details.getBundleExtra("item_bundle").getParcelable("extra_item");
            assertEquals(link[1] == 1 ? "Happy Cat" : "Ocean Blue", item.name);
        }
    }
}

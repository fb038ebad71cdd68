/*
 * Robolectric tests for the main screen's stickers, themes, profile, deals and idioms tabs, and
 * for links routed through DeepLinksActivity. Here start() also waits until the view model holds
 * its home packs, so each test begins with the catalogue loaded. fragmentView idles the looper so
 * pending fragment transactions commit before it looks up a fragment by tag, and it fails with
 * that tag as the message when the fragment is absent. bind() creates and binds a holder by hand
 * so a row's listeners exist before it is clicked. Some tests change process-wide conditions: the
 * network list, the default ProxySelector and the content resolver's streams. Only the proxy is
 * put back in a finally block.
 */
package com.zenrelio.keyboard.app.main;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerInitializer;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.api.NameDialog;
import com.zenrelio.keyboard.api.PhotoDialog;
import com.zenrelio.keyboard.app.customkeyboard.CustomActivity;
import com.zenrelio.keyboard.app.details.DetailsStickersActivity;
import com.zenrelio.keyboard.app.details.PreDetailsActivity;
import com.zenrelio.keyboard.app.main.settings.SettingsActivity;
import com.zenrelio.keyboard.app.main.store.stickers.StickersAdapter;
import com.zenrelio.keyboard.app.main.store.themes.ThemesFragment;
import com.zenrelio.keyboard.data.StoreRepository;
import com.zenrelio.keyboard.journey.JourneyActivity;
import com.zenrelio.keyboard.typing.skills.DailyCounters;
import com.zenrelio.keyboard.typing.skills.view.ChartController;
import com.zenrelio.keyboard.typing.skills.view.ChartView;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartEntry;
import com.zenrelio.keyboard.usage.DailyUsageTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTabsTest {

    /**
     * The looper is drained before the build, as in the other main-screen tests. The await ensures
     * the home packs are loaded before the test touches any tab.
     */
    private MainActivity start(Intent intent) {
        ShadowLooper.idleMainLooper();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        MainViewModel viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
        await(() -> viewModel.getHomePacks().getValue() != null);
        return activity;
    }

    private static Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /**
     * Idling first is required: a tab click only schedules the fragment transaction, and
     * findFragmentByTag returns null until it commits.
     */
    private static View fragmentView(MainActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    /** Types into the Stickers tab's search box and waits out its delay. */
    private static void searchStickers(View stickers, String query) {
        ((EditText) stickers.findViewById(R.id.search_item)).setText(query);
        // The 900 ms idle is longer than the search box's delay, so the adapter holds the filtered
        // packs when the helper returns.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
    }

    /**
     * Creates and binds a holder for the position without depending on layout, so its click
     * listeners are attached.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void stickersTabListsThePacksFiltersThemAndOpensOne() {
        MainActivity activity = start(mainIntent());
        activity.findViewById(R.id.tab_stickers).performClick();
        View stickers = fragmentView(activity, "fragment_stickers");
        RecyclerView list = stickers.findViewById(R.id.recycler_view);
        StickersAdapter adapter = (StickersAdapter) list.getAdapter();
        assertEquals(2, adapter.getItems().size()); // Cats and Love; the hidden pack is left out

        // a new user's app language is Turkish: the packs show their Turkish names
        searchStickers(stickers, "Kedi");
        // "Kedi" matches only one pack, by its localized subtitle, so a single item is left.
        assertEquals(1, adapter.getItems().size());
        assertEquals("Kediler", adapter.getItems().get(0).subtitle);

        // The list has been laid out, so a holder exists at position 0. Clicking it opens that
        // pack's category fragment and sets the activity title.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        View pack = fragmentView(activity, "fragment_sticker_category");
        assertEquals("Kediler", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        // The category fragment's root view is itself the RecyclerView of its stickers.
        RecyclerView packStickers = (RecyclerView) pack;
        assertEquals(3, packStickers.getAdapter().getItemCount()); // Happy, Sleepy and Angry Cat
        bind(packStickers, 0).itemView.performClick();
        // From a pack, a sticker's details screen is started for a result, which is why the result
        // queue is read here, not getNextStartedActivity.
        assertEquals(DetailsStickersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void stickersTabOpensTheFoundPackThatMovedUp() {
        MainActivity activity = start(mainIntent());
        activity.findViewById(R.id.tab_stickers).performClick();
        View stickers = fragmentView(activity, "fragment_stickers");
        searchStickers(stickers, "A\u015fk"); // the second pack alone: its row moves up without being bound again
        ((RecyclerView) stickers.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        fragmentView(activity, "fragment_sticker_category");
        // This title only matches if the click resolves the pack from the row's current position,
        // not from the pack first bound to that row.
        assertEquals("A\u015fk", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void stickersTabOfflineShowsARetryThatLoadsThePacks() {
        MainActivity activity = start(mainIntent());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(cm);
        // The first network and its info are saved before all networks are cleared, so the same
        // network can be added back later.
        Network network = cm.getAllNetworks()[0];
        NetworkInfo info = cm.getNetworkInfo(network);
        connectivity.clearAllNetworks();

        activity.findViewById(R.id.tab_stickers).performClick();
        View stickers = fragmentView(activity, "fragment_stickers");
        // With no network, the tab shows the connection error text and hides the list.
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.connection_error_text).getVisibility());
        assertEquals(View.GONE, stickers.findViewById(R.id.recycler_view).getVisibility());

        assertEquals("Retry", ((TextView) stickers.findViewById(R.id.button_retry)).getText().toString());
        // Adding the network back before the Retry click means the reload finds a connection, and
        // the idle delivers the two packs to the adapter.
        connectivity.addNetwork(network, info);
        stickers.findViewById(R.id.button_retry).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = stickers.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, ((StickersAdapter) list.getAdapter()).getItems().size());
    }

    @Test
    public void storeNotReachedAtStartLoadsOnAPullToRefresh() {
        // the back end can't be reached while the app starts: connections go to a closed port
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        MainActivity activity;
        try {
            // The activity is built directly rather than through start(), so there is no wait on
            // home packs while the back end cannot be reached.
            ShadowLooper.idleMainLooper();
            activity = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
            activity.findViewById(R.id.tab_themes).performClick();
            boolean[] failed = {false}; // the store's requests are answered in turn: this one after the screen's
            // An empty theme list in this callback marks the failed load, and await blocks until
            // it has been seen.
            StoreRepository.getInstance().loadCatalog((themes, wallpapers, stickers) -> failed[0] = themes.isEmpty());
            await(() -> failed[0]);
        } finally {
            // The default selector is put back even if the wait fails, so later tests reach the
            // back end normally.
            ProxySelector.setDefault(direct);
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view_theme);
        // The failed load left the themes list empty; onRefresh then reloads it now that
        // connections work, and the wait ends at 13 rows.
        assertEquals(0, list.getAdapter().getItemCount());

        ((ThemesFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_themes")).onRefresh();
        // your themes, Zenrelio themes and the trending themes of the catalogue
        await(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void profileTabShowsNamePhotoChartsJourneyAndDictionary() throws Exception {
        Robolectric.setupContentProvider(WorkManagerInitializer.class); // the manifest's provider, as Android installs it
        // Three taps, five primary increments and a secondary value of 42 are saved before start,
        // and they become today's 3, 5 and 42 in the three charts.
        for (int i = 0; i < 3; i++) new DailyUsageTracker().recordTap();
        DailyCounters counters = new DailyCounters();
        for (int i = 0; i < 5; i++) counters.incrementPrimary();
        counters.updateSecondary(42);
        counters.save();
        // Unlock day 3 is what the profile's current-day text shows further down.
        AppPreferences.getInstance().setJourneyUnlockDay(3);

        MainActivity activity = start(mainIntent());
        activity.findViewById(R.id.tab_profile).performClick();
        View profile = fragmentView(activity, "fragment_profile");

        // Clicking the name opens a NameDialog, and its Done button writes the typed name back to
        // the profile.
        profile.findViewById(R.id.user_name).performClick();
        NameDialog name = (NameDialog) ShadowDialog.getLatestDialog();
        name.nameInput.setText("Ada");
        assertEquals("Done", name.doneButton.getText().toString());
        name.doneButton.performClick();
        assertEquals("Ada", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());

        // a photo from the gallery is kept in profile.png; deleting it brings back the default image
        profile.findViewById(R.id.default_image).performClick();
        // "Choose from gallery" starts an ACTION_PICK request for a result, which the test answers
        // itself.
        TextView gallery = ((PhotoDialog) ShadowDialog.getLatestDialog()).pickImageView;
        assertEquals("Choose from gallery", gallery.getText().toString());
        gallery.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The content URI is served by a supplier that returns a fresh stream of the PNG bytes,
        // and the OK result carries that URI; the idle lets the image be read and stored.
        Uri picked = Uri.parse("content://media/external/images/1");
        byte[] png = png();
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();
        File photo = new File(activity.getFilesDir(), "profile.png");
        assertTrue(photo.exists());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_image).getVisibility());
        // Clicking the shown photo opens the PhotoDialog again, and its delete action removes the
        // file and shows the default image once more.
        profile.findViewById(R.id.profile_image).performClick();
        ((PhotoDialog) ShadowDialog.getLatestDialog()).deleteView.performClick();
        assertFalse(photo.exists());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.default_image).getVisibility());

        // the charts fill once their cards scroll into view: today is the last day of each
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A small scroll after the first idle brings the chart cards into view, and the next 100
        // ms lets them fill.
        profile.<ScrollView>findViewById(R.id.scroll_view).scrollTo(0, 10);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(3, today(profile.findViewById(R.id.charView)));
        assertEquals(5, today(profile.findViewById(R.id.words_typed_today_chartview)));
        assertEquals(42, today(profile.findViewById(R.id.typing_speed_charview)));

        // A further 300 ms lets the current-day text reach its final value before it is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("3", ((TextView) profile.findViewById(R.id.current_day)).getText().toString());
        profile.findViewById(R.id.journey_card_container).performClick();
        assertEquals(JourneyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The dictionary card opens the dictionary fragment, and fragmentView asserts it is there.
        profile.findViewById(R.id.card_my_dictionary).performClick();
        fragmentView(activity, "fragment_dictionary");
    }

    /**
     * Builds a real 8 by 4 ARGB PNG in memory with ImageIO, so the photo path decodes a valid
     * image rather than arbitrary bytes.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Reads the private controller field by reflection, requires seven day counts and returns the
     * entry at index 6, the final one.
     */
    private static int today(ChartView chart) throws Exception {
        Field controller = ChartView.class.getDeclaredField("controller");
        controller.setAccessible(true);
        List<ChartEntry> days = ((ChartController) controller.get(chart)).getModel().getDayCounts();
        assertEquals(7, days.size());
        return days.get(6).getCount();
    }

    @Test
    public void dealsTabOpensThePartnerOffer() {
        MainActivity activity = start(mainIntent());
        activity.findViewById(R.id.tab_deals).performClick();
        View deals = fragmentView(activity, "fragment_deals");
        deals.findViewById(R.id.download_button).performClick();
        // The offer's download button starts a view intent for the partner's store page.
        assertEquals("market://details?id=com.example.promo", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void idiomsShareTheRandomIdiomAndSearchByCategoryOrWholeWord() {
        // Current day 4 with unlock day 5: sharing the random idiom moves the current day on to 5,
        // as checked below.
        AppPreferences.getInstance().setJourneyCurrentDay(4);
        AppPreferences.getInstance().setJourneyUnlockDay(5);
        MainActivity activity = start(mainIntent());
        activity.findViewById(R.id.idioms_container).performClick();
        View categories = fragmentView(activity, "fragment_idioms_category");
        RecyclerView categoryList = categories.findViewById(R.id.recycler_idioms_catergory);
        assertEquals(4, categoryList.getAdapter().getItemCount()); // All, Animals, Food, Weather

        String idiom = ((TextView) categories.findViewById(R.id.random_idiom)).getText().toString();
        assertFalse(idiom.isEmpty());
        // The share is sent through a chooser, so the idiom's text is read from the intent nested
        // under EXTRA_INTENT.
        categories.findViewById(R.id.idioms_category_layout).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(idiom, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(5, AppPreferences.getInstance().getJourneyCurrentDay());

        // a category lists its idioms (and a footer row)
        bind(categoryList, 1).itemView.findViewById(R.id.category_title_container).performClick();
        // Category 1 lists its 5 idioms plus one footer row.
        RecyclerView found = fragmentView(activity, "fragment_idioms").findViewById(R.id.idioms_recyclerview);
        assertEquals(5 + 1, found.getAdapter().getItemCount());

        // the search field searches every idiom by whole words: "cat" is not "cats"
        activity.onBackPressed();
        // After the back press the category fragment is looked up again, so the view used is the
        // one now shown.
        categories = fragmentView(activity, "fragment_idioms_category");
        categories.findViewById(R.id.search_item).performClick();
        View search = fragmentView(activity, "fragment_idioms");
        found = search.findViewById(R.id.idioms_recyclerview);
        // The search opens on all 15 idioms plus the footer, and after the 400 ms idle "cat"
        // leaves one idiom plus the footer.
        assertEquals(15 + 1, found.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.search_item)).setText("cat");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(1 + 1, found.getAdapter().getItemCount());
        // Clicking an idiom's card shares its text through a chooser, in the same way as the
        // random idiom.
        bind(found, 0).itemView.findViewById(R.id.cardView).performClick();
        share = shadowOf(activity).getNextStartedActivity();
        assertEquals("Let the cat out of the bag",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Follows a link as the system does: the manifest's filter picks DeepLinksActivity, which starts the next screen. */
    private static Intent follow(String link) {
        // The BROWSABLE category makes the package manager resolve the link the way a browser
        // click would, and the assertion requires DeepLinksActivity as the match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinksActivity.class.getName(), resolved.activityInfo.name);
        // Naming the resolved class makes the intent explicit so Robolectric can build that
        // activity. DeepLinksActivity must be finishing after setup, and the intent it started is
        // returned.
        view.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        DeepLinksActivity links = Robolectric.buildActivity(DeepLinksActivity.class, view).setup().get();
        assertTrue(links.isFinishing());
        return shadowOf(links).getNextStartedActivity();
    }

    @Test
    public void deepLinksOpenTheItemOrTheScreenTheyName() {
        Intent theme = follow("redraw://theme/101");
        assertEquals(PreDetailsActivity.class.getName(), theme.getComponent().getClassName());
        // A theme link carries the item id 101 and item type 0 to the pre-details screen.
        assertEquals(101, theme.getIntExtra("item-id", -1));
        assertEquals(0, theme.getIntExtra("item-type", -1));
        // The "new" path leads to MainActivity rather than a single item.
        assertEquals(MainActivity.class.getName(), follow("redraw://theme/new").getComponent().getClassName());

        // The intent returned by follow is used to launch MainActivity, which must open on the
        // stickers tab.
        MainActivity stickers = start(follow("http://links.example/keyboard-chat-stickers"));
        assertNotNull(stickers.getSupportFragmentManager().findFragmentByTag("fragment_stickers"));

        // The fonts link makes MainActivity go on to start CustomActivity.
        MainActivity fonts = start(follow("redraw://fonts-and-sounds/fonts"));
        assertEquals(CustomActivity.class.getName(), shadowOf(fonts).getNextStartedActivity().getComponent().getClassName());

        // The invite link makes MainActivity start SettingsActivity with its go-to-share extra set
        // to true.
        MainActivity invite = start(follow("redraw://invite"));
        Intent settings = shadowOf(invite).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra(SettingsActivity.EXTRA_GO_TO_SHARE_US, false));
    }
}

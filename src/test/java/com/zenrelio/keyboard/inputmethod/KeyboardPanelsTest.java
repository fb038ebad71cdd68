/*
 * Robolectric tests that open the keyboard's panels through a KeyboardDriver. The panels are GIF
 * search, sticker search, sticker pages, the used-stickers page and the emoji palette, and the
 * tests tap their items. When the field declares image types, a sent GIF or sticker arrives
 * through the field's receive-content listener as a content URI of the app's FileProvider.
 * Otherwise it goes to ShareStickerActivity as a PNG file path. The tests also check the side
 * effects of a send: the write-storage permission screen, journey day progress, most-used sticker
 * counts and recent emojis. Loading is asynchronous, so results are awaited before views are read.
 */
package com.zenrelio.keyboard.inputmethod;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.keyboard.emoji.RecentEmojiStore;
import com.android.inputmethod.keyboard.emoji.ShareStickerActivity;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.permissions.dialog.SetupWriteExternalActivity;
import com.zenrelio.keyboard.mostused.MostUsedSticker;
import com.zenrelio.keyboard.mostused.MostUsedStickerManager;
import com.zenrelio.keyboard.testing.EmojiFontPaintShadow;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The keyboard's panels opened from the toolbar behind the logo: emoji, stickers, sticker and GIF search. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelsTest {

    /**
     * After the click the driver lays the input view out again, so views the click showed have
     * sizes and children for the next lookup or tap.
     */
    private static void click(KeyboardDriver keyboard, int id) {
        keyboard.inputView.findViewById(id).performClick();
        keyboard.layOut();
    }

    /** The field of a messenger that takes images through commitContent; the list gets each content's URI. */
    private static List<Uri> acceptImages(KeyboardDriver keyboard) {
        List<Uri> received = new ArrayList<>();
        // Only the first clip item's URI is kept. Returning null tells the platform that the whole
        // payload was consumed.
        keyboard.field.setOnReceiveContentListener(new String[] {"image/*"}, (view, payload) -> {
            received.add(payload.getClip().getItemAt(0).getUri());
            return null;
        });
        keyboard.startInput("com.whatsapp"); // the field's EditorInfo now names the image types it takes
        return received;
    }

    @Test
    public void gifSearchShowsMatchesAndSendCommitsIt() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        List<Uri> received = acceptImages(keyboard);
        click(keyboard, R.id.burger_menu);
        // The burger menu shows the top bar, whose GIF icon opens the GIF panel with its search
        // field.
        click(keyboard, R.id.menu_top_bar_gif);
        EditText search = keyboard.inputView.findViewById(R.id.gif_search_field);
        // Typed keys go into the panel's search field, not the app's text field.
        keyboard.type("cat");
        assertEquals("cat", search.getText().toString());
        RecyclerView results = keyboard.inputView.findViewById(R.id.gifs_container);
        // The results load in the background; the query "cat" is expected to match three GIFs.
        await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 3);
        // Laying out again gives the list child views that can be tapped.
        keyboard.layOut();
        results.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        // Without the write-storage permission, the first tap sends nothing and opens the
        // permission screen instead.
        assertEquals(SetupWriteExternalActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPreferences.getInstance().setJourneyCurrentDay(9); // day 10 of the journey is due: send a GIF
        AppPreferences.getInstance().setJourneyUnlockDay(10);
        // The same tap again, now with the permission granted, sends the GIF.
        results.getChildAt(0).performClick();
        await(() -> !received.isEmpty());
        assertEquals(10, AppPreferences.getInstance().getJourneyCurrentDay());
        // The field got a content URI under the app's FileProvider authority, not a file path.
        assertTrue(received.get(0).toString(), received.get(0).toString().startsWith("content://com.zenrelio.keyboard.externalfiles/"));
    }

    @Test
    public void sentStickerRaisesItsMostUsedCountAndIsSharedAsAContentUri() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The stickers icon opens the panel with the search bar in sticker mode (1) above it.
        click(keyboard, R.id.burger_menu);
        click(keyboard, R.id.menu_top_bar_stickers);
        EditText search = keyboard.inputView.findViewById(R.id.gif_search_field);
        assertEquals(app.getString(R.string.frgament_stickers_search_stickers), search.getHint().toString());
        // A tap on the field hides the panel, so the keys under it type the query.
        click(keyboard, R.id.gif_search_field);
        assertEquals(View.INVISIBLE, keyboard.service.getKeyboardHolder().getInputView().getStickersView().getVisibility());
        assertEquals(View.VISIBLE, keyboard.keyboardView().getVisibility());
        keyboard.type("love");
        RecyclerView results = keyboard.inputView.findViewById(R.id.gifs_container);
        // The query "love" is expected to match two stickers.
        await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2);
        keyboard.layOut();
        results.getChildAt(1).performClick();
        // Two taps on the same result give one most-used entry with a count of 2, not two entries.
        results.getChildAt(1).performClick();
        List<MostUsedSticker> used = MostUsedStickerManager.getInstance(keyboard.service).getMostUsed();
        assertEquals(1, used.size());
        assertEquals(312, used.get(0).stickerId);
        assertEquals(2, used.get(0).numUsed);
        // The field takes no image: the downloaded PNG goes to the share screen.
        Intent[] share = new Intent[1];
        // A one-slot array, because the lambda cannot assign a local variable; the loop waits
        // until the download has started the share screen.
        await(() -> (share[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ShareStickerActivity.class.getName(), share[0].getComponent().getClassName());
        // The extra holds a path to a PNG that was written with some content.
        assertTrue(new File(share[0].getStringExtra("extra_png")).length() > 0);
        // It sends the editor's app a content URI of the app's FileProvider (a file URI throws on Android 7 and later).
        Robolectric.buildActivity(ShareStickerActivity.class, share[0]).create();
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith("content://com.zenrelio.keyboard.externalfiles/"));
    }

    @Test
    public void stickerTappedOnAPanelPageIsCommitted() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        List<Uri> received = acceptImages(keyboard);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With day 1 current and 2 unlocked, a sent sticker must move the current day to 2.
        AppPreferences.getInstance().setJourneyCurrentDay(1); // day 2 of the journey is due: send a sticker
        AppPreferences.getInstance().setJourneyUnlockDay(2);
        click(keyboard, R.id.burger_menu);
        click(keyboard, R.id.menu_top_bar_stickers);
        ViewPager pager = keyboard.inputView.findViewById(R.id.stickers_keyboard_pager);
        await(() -> pager.getAdapter() != null);
        // The pager makes its pages once in a window; the view here has none, so make the shown page as it would.
        ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        View sticker = page.getChildAt(0);
        sticker.performClick();
        await(() -> !received.isEmpty());
        assertTrue(received.get(0).toString(), received.get(0).toString().startsWith("content://com.zenrelio.keyboard.externalfiles/"));
        assertEquals(2, AppPreferences.getInstance().getJourneyCurrentDay());
        List<MostUsedSticker> used = MostUsedStickerManager.getInstance(keyboard.service).getMostUsed();
        // A sticker view's tag is the sticker id recorded by the most-used manager.
        assertEquals(sticker.getTag(), used.get(0).stickerId);
        assertEquals(1, used.get(0).numUsed);
    }

    @Test
    public void emojiTapCommitsIt() {
        // A short-message field: the emoji action key stands in the enter key's place.
        KeyboardDriver keyboard = KeyboardDriver.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE,
                EditorInfo.IME_ACTION_NONE);
        keyboard.type("hi ").tap(Key.CODE_EMOJI);
        keyboard.layOut();
        EmojiPalettesView palette = keyboard.service.getKeyboardHolder().getInputView().getEmojiView();
        assertEquals(View.VISIBLE, palette.getVisibility());
        // Child 1 of the palette holds the emoji grid; its first row's first cell is the emoji
        // tapped.
        ViewGroup grid = (ViewGroup) palette.getChildAt(1);
        TextView first = (TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        first.performClick();
        assertEquals("hi " + first.getText(), keyboard.text());
        // The sent emoji also becomes the first of the recent emojis.
        assertEquals(first.getText().toString(), RecentEmojiStore.getInstance(keyboard.service).getEmojis().get(0));
    }

    @Test
    public void sentStickerIsOnTheUsedStickersPage() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        click(keyboard, R.id.burger_menu);
        click(keyboard, R.id.menu_top_bar_stickers);
        ViewPager pager = keyboard.inputView.findViewById(R.id.stickers_keyboard_pager);
        await(() -> pager.getAdapter() != null);
        // The used stickers (none yet, so the first pack shows) and the packs the store shows: not the hidden "Old pack".
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0 is the used-stickers page. With nothing used yet, the pager opens on page 1, the
        // first pack.
        assertEquals(1, pager.getCurrentItem());
        View sticker = ((ViewGroup) pager.getAdapter().instantiateItem(pager, 1)).getChildAt(0);
        sticker.performClick();

        Object before = pager.getAdapter();
        click(keyboard, R.id.burger_menu);
        // Two taps close and reopen the menu, and the stickers icon then builds the panel again
        // with a new adapter, which the await below waits for.
        click(keyboard, R.id.burger_menu);
        click(keyboard, R.id.menu_top_bar_stickers);
        await(() -> pager.getAdapter() != before);
        ((ViewGroup) keyboard.inputView.findViewById(R.id.stickers_bottomtabs)).getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        ViewGroup used = (ViewGroup) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(1, used.getChildCount());
        // The page now holds exactly the one sticker sent earlier.
        assertEquals(sticker.getTag(), used.getChildAt(0).getTag());
    }

    @Test
    @Config(shadows = EmojiFontPaintShadow.class)
    public void emojiSearchShowsTheMatches() {
        KeyboardDriver keyboard = KeyboardDriver.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE,
                EditorInfo.IME_ACTION_NONE);
        keyboard.tap(Key.CODE_EMOJI);
        keyboard.service.getKeyboardHolder().getSuggestionStripView().getEmojiSearchToolbar().findViewById(R.id.search_icon).performClick();
        // Enter runs the search typed into the emoji search toolbar, and the palette shows the
        // matches.
        keyboard.type("pizza").tap(Key.CODE_ENTER);
        EmojiPalettesView palette = keyboard.service.getKeyboardHolder().getInputView().getEmojiView();
        assertEquals(View.VISIBLE, palette.getVisibility());
        TextView first = (TextView) ((ViewGroup) ((ViewGroup) palette.getChildAt(1)).getChildAt(0)).getChildAt(0);
        assertEquals("\uD83C\uDF55", first.getText().toString()); // pizza
    }

    @Test
    public void stickersPanelPagesThePacksAfterARetry() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        ConnectivityManager connectivity = keyboard.service.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the panel shows its no-net view instead of loading the packs.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        keyboard.service.getKeyboardHolder().getInputView().getStickersView().show();
        View noNet = keyboard.inputView.findViewById(R.id.rl_no_net);
        assertEquals(View.VISIBLE, noNet.getVisibility());

        // The saved network info is restored, so the retry loads the packs.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        keyboard.inputView.findViewById(R.id.button_retry).performClick();
        ViewPager pager = keyboard.inputView.findViewById(R.id.stickers_keyboard_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals(View.GONE, noNet.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // One bottom tab per page: the used-stickers page and the two shown packs.
        assertEquals(3, ((ViewGroup) keyboard.inputView.findViewById(R.id.stickers_bottomtabs)).getChildCount());
    }
}

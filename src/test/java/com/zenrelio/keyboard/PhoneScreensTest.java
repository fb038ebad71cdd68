/*
 * Walks a new user from the splash screen through the agreements, setup, the main screen's tabs
 * and the screens they open, using only centred touches sent through each window's root view.
 * Every checked control passes through onScreen. It scrolls the control into place, idles the main
 * looper, then asserts the control is visible, larger than zero and inside its root. next checks
 * which class an intent targets and builds that activity from the intent. The screens must be
 * visited in this order, since each intent comes from the screen before it.
 */
package com.zenrelio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.zenrelio.keyboard.app.customkeyboard.CustomActivity;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.app.main.settings.SettingsActivity;
import com.zenrelio.keyboard.app.main.splashscreen.SplashActivity;
import com.zenrelio.keyboard.app.setup.SimpleSetupActivity;
import com.zenrelio.keyboard.journey.JourneyActivity;
import com.zenrelio.keyboard.ui.agreement.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A new user's way in on a phone of 360 by 740 dp, by touches through the window from the launcher: each control on
 * the way is more than 0 px, on the screen (scrolled to where it scrolls) and takes the touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneScreensTest {

    @Test
    public void fromTheLauncherEachScreenShowsItsControlsAndTakesTouches() {
        StartApp.grantNetworkPermissions();
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the agreement screen later, so waitFor keeps polling until
        // getNextStartedActivity gives a non-null intent.
        Activity agreement = next(StartApp.waitFor(() -> shadowOf(splash).getNextStartedActivity()), AgreementActivity.class);
        // Both documents load in turn into the same WebView, so each title is awaited before its
        // accept tap; this keeps the second tap from accepting the first document.
        for (String title : new String[] {"Privacy Policy", "User Agreement"}) {
            WebView web = agreement.findViewById(R.id.web_view_agreement);
            // getLastLoadData is null before any loadData call, and the ternary returns null
            // rather than false so that waitFor keeps polling.
            StartApp.waitFor(() -> shadowOf(web).getLastLoadData() != null
                    && shadowOf(web).getLastLoadData().data.contains(title) ? true : null);
            tap(agreement.findViewById(R.id.button_accept));
        }
        Activity setup = next(StartApp.waitFor(() -> shadowOf(agreement).getNextStartedActivity()), SimpleSetupActivity.class);
        // The newest dialog here is the one the setup screen opened while it was being built, and
        // its start button must close it.
        Dialog splashDialog = ShadowDialog.getLatestDialog();
        tap(splashDialog.findViewById(R.id.start_btn));
        assertFalse(splashDialog.isShowing());
        shown(setup, R.id.enable_redraw, R.id.activate_redraw, R.id.privacy_and_policy_txt, R.id.sign_in_google_checkbox);
        tap(setup.findViewById(R.id.enableKbButton));
        // button1 is the dialog's positive button, and it sends the user to the system input
        // method settings.
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
        // This stands in for the user enabling and choosing the keyboard in settings; the focus
        // event is what the setup screen gets on the user's return.
        InputMethodInfo ime = StartApp.enableKeyboard(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        setup.onWindowFocusChanged(true);
        tap(setup.findViewById(R.id.accept_privacy));

        MainActivity main = next(shadowOf(setup).getNextStartedActivity(), MainActivity.class);
        MainViewModel model = ViewModelProviders.of(main).get(MainViewModel.class);
        // The waitFor lambda returns null while the home packs LiveData is empty, and the idle
        // that follows gives the lists a second to bind.
        StartApp.waitFor(() -> model.getHomePacks().getValue());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shown(main, R.id.theme_button, R.id.logo_title, R.id.search_item, R.id.recyclerview_top_stickers,
                R.id.reach_day, R.id.current_day, R.id.random_idiom, R.id.fab);
        tab(main, R.id.tab_themes, "fragment_themes", R.id.search_item, R.id.recycler_view_theme);
        ArrayList<View> create = new ArrayList<>();
        // findViewsWithText appends matches to create; the lambda returns null while there are
        // none, so polling lasts until the DIY chip is bound in the theme list.
        StartApp.waitFor(() -> {
            main.findViewById(R.id.recycler_view_theme).findViewsWithText(create, main.getString(R.string.themes_chip_diy), View.FIND_VIEWS_WITH_TEXT);
            return create.isEmpty() ? null : true;
        });
        tap(create.get(0));
        Activity creator = next(shadowOf(main).getNextStartedActivity(), CustomActivity.class);
        shown(creator, R.id.viewpager, R.id.cancel_button, R.id.keyboard);
        // next_step should move the pager from page 0 to page 1.
        tap(creator.findViewById(R.id.next_step));
        assertEquals(1, ((ViewPager) creator.findViewById(R.id.viewpager)).getCurrentItem());
        // The main activity is still live after the creator was built, so the tab walk continues
        // on it.
        tab(main, R.id.tab_stickers, "fragment_stickers", R.id.search_item, R.id.recycler_view);
        tab(main, R.id.tab_profile, "fragment_profile", R.id.user_name, R.id.current_day, R.id.card_my_dictionary);
        tab(main, R.id.tab_deals, "fragment_deals");
        tap(main.findViewById(R.id.download_button));
        assertEquals("market://details?id=com.example.promo", shadowOf(main).getNextStartedActivity().getDataString());
        // Returning home puts search_item on the home page again, since the themes page also has
        // one.
        tab(main, R.id.tab_home_container, "fragment_home");
        tap(main.findViewById(R.id.search_item));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment_search_global").isVisible());
        tab(main, R.id.tab_home_container, "fragment_home");
        tap(main.findViewById(R.id.journey_card_container));
        next(shadowOf(main).getNextStartedActivity(), JourneyActivity.class);
        tap(main.findViewById(R.id.icon_settings));
        Activity settings = next(shadowOf(main).getNextStartedActivity(), SettingsActivity.class);
        shown(settings, R.id.expandable_listview);
    }

    /** Touches the tab: its page shows, with these controls on the screen. */
    private static void tab(MainActivity main, int tab, String tag, int... ids) {
        // Controls are looked up in the fragment's own view, so an id shared by pages, such as
        // search_item, finds the visible page's copy. The tag is the assert message, so a failure
        // names the page.
        tap(main.findViewById(tab));
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(tag, fragment.isVisible());
        for (int id : ids) {
            onScreen(fragment.getView().findViewById(id));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Intent intent, Class<T> screen) {
        // The activity is built from this same intent, so its extras and data reach the new
        // screen; setup then runs it through to visible and resumed, and one second of idling lets
        // posted work finish.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** Each view is laid out more than 0 px wide and high, scrolled into the window where its parent scrolls. */
    private static void shown(Activity screen, int... ids) {
        // ids are checked in order, and the first one off the screen or sized zero fails the test.
        for (int id : ids) {
            onScreen(screen.findViewById(id));
        }
    }

    private static int[] onScreen(View view) {
        // Views with no id are named by toString, because getResourceEntryName needs a real
        // resource id.
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertEquals(name, View.VISIBLE, view.getVisibility());
        // With immediate true, scrolling parents jump the whole rectangle into view, and the 500
        // ms idle lets the scroll and layout settle before the view is measured.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        // At xhdpi the 360 by 740 dp screen is 720 by 1480 px, so a 100 px high view at y 1400
        // fails because 1400 + 100 > 1480.
        assertTrue(name + " at " + at[0] + "," + at[1] + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        return at;
    }

    /** A finger's touch at the view's centre, through its window: what lies on top there takes it. */
    private static void tap(View view) {
        // The location from onScreen is reused, so the touch lands where the assertions just
        // placed the view. For example, at (40, 100) with a size of 200 by 96 the touch lands at
        // (140, 148).
        int[] at = onScreen(view);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the down time, and UP comes 80 ms after DOWN at the same point. Going
        // through the root view means whatever lies on top at that point takes the touch, not
        // necessarily this view.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click on ACTION_UP, so the looper must run before the effect of the click
        // can be checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}

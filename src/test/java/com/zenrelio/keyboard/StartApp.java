/*
 * Drives the first-run path one screen at a time. Each helper builds the next activity from the
 * intent the previous one started, prints what it sees and returns the next intent, giving
 * launcher, splash, agreement, setup and main in turn. Acceptances are confirmed on the back end
 * over HTTP. The second start reuses the same Parse user and app state, so the splash goes
 * straight to setup. waitFor, grantNetworkPermissions and enableKeyboard are package-visible and
 * reused by the other tests here; waitFor is how any of them wait for the app's background network
 * work.
 */
package com.zenrelio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.parse.ParseUser;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.app.main.splashscreen.SplashActivity;
import com.zenrelio.keyboard.app.setup.SimpleSetupActivity;
import com.zenrelio.keyboard.testing.Waiting;
import com.zenrelio.keyboard.ui.agreement.AgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * The start command: runs the app from its launcher as a new user would, with the back-end stand-in and the Parse
 * server running, printing each screen it reaches, up to MainActivity's Home tab with the store catalogue; then starts
 * it again to show that accepted agreements are not asked for again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
    private Application app;

    @Before
    public void installAndStartTheApp() {
        // Must come before getApplication: with the lazily loaded application that call creates
        // the app, and Parse starts with it.
        grantNetworkPermissions();
        app = RuntimeEnvironment.getApplication();
    }

    /** The user enabled the keyboard and chose it in the system settings. */
    public static InputMethodInfo enableKeyboard(Application app) {
        // Built from the package name and the service's class name, so getId() gives the
        // package/class form that the secure settings store.
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(),
                "com.zenrelio.keyboard.inputmethod.RedrawInputMethodService", "Zenrelio Keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the installed and the enabled lists hold only this one method.
        shadowOf(imm).setInputMethodInfoList(List.of(ime));
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(ime));
        // Also writes the id into the secure setting, so code that reads the setting instead of
        // InputMethodManager sees the keyboard as enabled.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime.getId());
        return ime;
    }

    /** Android grants the manifest's normal permissions at install; Parse's client checks them when it starts. */
    public static void grantNetworkPermissions() {
        // Calls the instrumentation shadow's grantPermissions by reflection with INTERNET and
        // ACCESS_NETWORK_STATE only.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(InstrumentationRegistry.getInstrumentation()), "grantPermissions",
                ReflectionHelpers.ClassParameter.from(String[].class,
                        new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}));
    }

    @Test
    public void fromTheLauncherThroughBothAgreementsAndSetupToTheMainScreen() throws Exception {
        Intent next = splash(launcherIntent());
        // Read once the splash screen has moved on; the same user id is used later for the
        // back-end checks.
        String userId = ParseUser.getCurrentUser().getObjectId();
        System.out.println("Parse user (SplashActivity's anonymous log-in on the Parse server): " + userId);
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        Activity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        // Both documents are accepted on the same AgreementActivity in turn, privacy policy first;
        // each call waits for that title's HTML before clicking.
        readAndAccept(agreement, "Privacy Policy");
        readAndAccept(agreement, "User Agreement");
        // Gives work posted after the second accept time to start the next screen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        next = shadowOf(agreement).getNextStartedActivity();
        System.out.println("AgreementActivity: both accepted -> " + describe(next));
        assertEquals(SimpleSetupActivity.class.getName(), next.getComponent().getClassName());
        Intent main = setup(next);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Checks the back end itself, not just the screens, for both acceptances of this user id;
        // isAccepted keeps retrying until the answer is true.
        assertTrue(isAccepted("privacy-policy", userId) && isAccepted("user-agreement", userId));
        home(main);

        System.out.println("--- second start ---");
        next = splash(launcherIntent());
        // With both agreements accepted, the second start skips AgreementActivity.
        assertEquals(SimpleSetupActivity.class.getName(), next.getComponent().getClassName());
        Activity setup = Robolectric.buildActivity(SimpleSetupActivity.class, next).setup().get();
        // MainActivity is expected at once, because the keyboard is still enabled and chosen and
        // the privacy box ticked from the first run.
        main = shadowOf(setup).getNextStartedActivity();
        System.out.println("SimpleSetupActivity: keyboard enabled and chosen, box ticked -> " + describe(main));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    private Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // Takes the first activity that answers the launcher intent, so the test follows what the
        // manifest marks as the launcher instead of naming it.
        intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        System.out.println("Launcher: " + intent.getComponent().getClassName());
        return intent;
    }

    private Intent splash(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash screen starts its next screen only after its network replies arrive, hence
        // the wait.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        System.out.println("SplashActivity: asked the back end about both agreements -> " + describe(next));
        return next;
    }

    private void readAndAccept(Activity screen, String title) {
        WebView web = screen.findViewById(R.id.web_view_agreement);
        String html = waitFor(() -> {
            String data = shadowOf(web).getLastLoadData() == null ? null : shadowOf(web).getLastLoadData().data;
            // Returns null until the loaded HTML carries this document's heading, so an earlier
            // document still in the view is not taken for this one.
            return data != null && data.contains("<h1>Zenrelio Keyboard " + title) ? data : null;
        });
        // Keeps the text from "<body>" on, renders it to plain text and collapses whitespace to
        // single spaces for a one-line printout; the HTML must contain "<body>", since indexOf
        // returning -1 makes substring throw.
        String text = Html.fromHtml(html.substring(html.indexOf("<body>")), Html.FROM_HTML_MODE_COMPACT).toString().trim().replaceAll("\\s+", " ");
        TextView accept = screen.findViewById(R.id.button_accept);
        // Math.min keeps the cut in range when the text is shorter than 160 characters.
        System.out.println("AgreementActivity: " + text.substring(0, Math.min(160, text.length())) + "... ["
                + accept.getText() + "]");
        accept.performClick();
    }

    private Intent setup(Intent intent) {
        SimpleSetupActivity setup = Robolectric.buildActivity(SimpleSetupActivity.class, intent).setup().get();
        // The dialog shown when setup opens is read before start_btn is pressed, which is what
        // moves past it.
        System.out.println("SimpleSetupActivity: splash dialog shown=" + ShadowDialog.getLatestDialog().isShowing()
                + "; steps: '" + text(setup, R.id.enable_redraw) + "', '" + text(setup, R.id.activate_redraw)
                + "'; '" + text(setup, R.id.privacy_and_policy_txt) + "'");
        ShadowDialog.getLatestDialog().findViewById(R.id.start_btn).performClick();

        setup.findViewById(R.id.enableKbButton).performClick();
        // button1 is the positive button of the alert that the enable step shows.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("SimpleSetupActivity: enable -> " + describe(shadowOf(setup).getNextStartedActivity()));
        InputMethodInfo ime = enableKeyboard(app);
        ShadowLooper.idleMainLooper();
        System.out.println("User enabled the keyboard in the system settings -> "
                + describe(shadowOf(setup).getNextStartedActivity()));
        // Telling setup its window regained focus stands for the user returning from the system
        // settings, which is when it re-checks the keyboard state.
        setup.onWindowFocusChanged(true);

        setup.findViewById(R.id.activateKbButton).performClick();
        // Setting DEFAULT_INPUT_METHOD to this id is what choosing the keyboard in the picker
        // does.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        setup.onWindowFocusChanged(true);
        System.out.println("User chose the keyboard in the picker -> "
                + describe(shadowOf(setup).getNextStartedActivity()) + ", toast '" + ShadowToast.getTextOfLatestToast() + "'");
        // Setup must stay open while the privacy box is still unticked.
        assertFalse(setup.isFinishing());

        setup.findViewById(R.id.accept_privacy).performClick();
        Intent main = shadowOf(setup).getNextStartedActivity();
        System.out.println("User ticked the privacy box -> " + describe(main));
        return main;
    }

    private void home(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // ViewModelProviders.of with the same activity returns the activity's own MainViewModel,
        // so this LiveData is the one the Home tab is filled from.
        MainViewModel model = ViewModelProviders.of(main).get(MainViewModel.class);
        List<StoreSectionDetails> packs = waitFor(() -> model.mostUsedPacks.getValue());
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fragment_home"));
        System.out.println("MainActivity: Home tab, most used packs from the back end's catalogue:");
        // The two arrays run in parallel with the packs: list i and title i show pack i, and the
        // loop stops at the shorter of the arrays and the pack list, so two packs print two lines.
        int[] lists = {R.id.recyclerview_top_stickers, R.id.recyclerview_top_gif, R.id.recyclerview_top_selfy};
        int[] titles = {R.id.top_stickers_title, R.id.top_gif_title, R.id.top_selfy_title};
        for (int i = 0; i < lists.length && i < packs.size(); i++) {
            RecyclerView list = main.findViewById(lists[i]);
            System.out.println("  " + text(main, titles[i])
                    + " (" + list.getAdapter().getItemCount() + "): "
                    + packs.get(i).items.stream().map(item -> item.name).collect(Collectors.joining(", ")));
        }
        // The first list must have at least one item from the back end.
        assertTrue(((RecyclerView) main.findViewById(lists[0])).getAdapter().getItemCount() > 0);
        System.out.println("MainActivity: idiom of the day " + text(main, R.id.random_idiom));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String describe(Intent intent) {
        if (intent == null) {
            return "(stays)";
        }
        // Falls back to the action when the intent names no component; extras are printed through
        // the Bundle's own text form.
        String target = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
        return target + (intent.getExtras() == null ? "" : " " + intent.getExtras());
    }

    private boolean isAccepted(String document, String userId) throws Exception {
        // document is the path segment "privacy-policy" or "user-agreement".
        URL url = new URL(app.getString(R.string.api_base_url) + "common/" + document + "/is-accepted?zenrelioUserId=" + userId);
        return waitFor(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try (InputStream in = connection.getInputStream()) {
                    // Matches the literal "data":true in the raw body, so a space after the colon
                    // would not count; any exception, including the one getInputStream throws on
                    // an HTTP error status, gives null and the wait goes on.
                    return new String(in.readAllBytes()).contains("\"data\":true") ? true : null;
                }
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** Idles the main looper until the value is there (the app's network calls run on background threads). */
    @SuppressWarnings("unchecked")
    static <T> T waitFor(Supplier<T> value) {
        // The one-element array lets the lambda keep the value that ended the wait, so the value
        // returned comes from the same call that made the condition true, not from a second call.
        Object[] result = new Object[1];
        Waiting.await(() -> (result[0] = value.get()) != null);
        return (T) result[0];
    }
}

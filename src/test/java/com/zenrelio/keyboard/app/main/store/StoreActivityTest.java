package com.zenrelio.keyboard.app.main.store;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;


import com.zenrelio.keyboard.StartApp;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenrelio.keyboard.AppPreferences;
import com.android.inputmethod.latin.userdictionary.UserDictionaryActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The legacy store page, as a push notification opens it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreActivityTest {

    private Intent signInIntent;

    @Before
    public void installAndStartTheApp() {
        // as on a device, the manifest's normal permissions are granted before the app starts (Parse needs them)
        StartApp.grantNetworkPermissions();
        RuntimeEnvironment.getApplication();
    }

    private StoreActivity open() throws InterruptedException {
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
        StoreActivity activity = controller.get();
        SimpleDraweeView[] previews = {activity.findViewById(R.id.preview_theme_1), activity.findViewById(R.id.preview_theme_4),
                activity.findViewById(R.id.preview_sticker_2)};
        for (SimpleDraweeView preview : previews) {
            await(() -> preview.getController() != null); // the previews from the back end's catalogue
        }
        // a new user is not signed in: the page asks for a Google sign-in (request code 9001)
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        signInIntent = signIn.intent;
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void pageShowsTrendingPreviewsCardsAndMenu() throws Exception {
        StoreActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.trending_card).performClick();
        Intent themes = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), themes.getComponent().getClassName());
        assertTrue(themes.getBooleanExtra("extra_go_to_trending_themes", false));
        activity.findViewById(R.id.keyboard_settings_card).performClick();
        assertTrue(shadow.getNextStartedActivityForResult().intent.getBooleanExtra("extra_go_to_settings", false));
        activity.findViewById(R.id.personal_dictionary_card).performClick();
        assertEquals(UserDictionaryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu);
        assertTrue(menu.findItem(R.id.sign_in_menu).isVisible());
        assertFalse(menu.findItem(R.id.logout_menu).isVisible());
        shadow.clickMenuItem(R.id.privacy_and_policy_menu);
        assertEquals(activity.getString(R.string.privacy_and_policy_uri), shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void googleSignInAndSignOutSwitchTheMenu() throws Exception {
        StoreActivity activity = open();
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"ada@example.com\",\"givenName\":\"Ada\","
                + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[]}");
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        ShadowLooper.idleMainLooper();

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals("ada@example.com", AppPreferences.getInstance().getGoogleEmail());
        assertTrue(menu.findItem(R.id.logout_menu).isVisible());
        assertFalse(menu.findItem(R.id.sign_in_menu).isVisible());

        shadowOf(activity).clickMenuItem(R.id.logout_menu);
        ShadowLooper.idleMainLooper();
        assertNull(AppPreferences.getInstance().getGoogleAccountName());
        assertTrue(menu.findItem(R.id.sign_in_menu).isVisible());
    }

    @Test
    public void ratingOfThreeOrMoreOpensPlayStoreElseSupportDialog() throws Exception {
        StoreActivity activity = open();
        activity.onClickStar(((android.view.ViewGroup) activity.findViewById(R.id.star_layout)).getChildAt(3));
        activity.findViewById(R.id.send_rating_btn).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onClickStar(((android.view.ViewGroup) activity.findViewById(R.id.star_layout)).getChildAt(1));
        activity.findViewById(R.id.send_rating_btn).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rating_support_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.rate_us_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}

/*
 * Covers a user who has accepted only the privacy policy. The test logs in anonymously on Parse
 * and posts the privacy-policy acceptance for that user id straight to the back end's HTTP API. It
 * then starts the splash screen and checks that it hands AgreementActivity one ACCEPTED and one
 * NOT_ACCEPTED status, that the activity loads only the user agreement, and that accepting it
 * starts SimpleSetupActivity and finishes.
 */
package com.zenrelio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.parse.ParseUser;
import com.zenrelio.keyboard.app.main.splashscreen.SplashActivity;
import com.zenrelio.keyboard.app.setup.SimpleSetupActivity;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.ui.agreement.AgreementActivity;
import com.zenrelio.keyboard.utils.AgreementStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgreementPendingTest {

    @Test
    public void aUserWhoAcceptedOnlyThePrivacyPolicyIsAskedOnlyForTheUserAgreement() throws Exception {
        // Parse's client checks these permissions when it starts, so they are granted before the
        // next call creates the lazily loaded application.
        StartApp.grantNetworkPermissions();
        RuntimeEnvironment.getApplication();
        CloudSync.getInstance().logInAnonymously();
        // waitFor idles until the anonymous log-in has set a current user; its Parse object id is
        // the user id the back end expects in the query string.
        String userId = StartApp.waitFor(() -> ParseUser.getCurrentUser() == null ? null : ParseUser.getCurrentUser().getObjectId());
        HttpURLConnection accept = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.api_base_url) + "common/privacy-policy/accept?zenrelioUserId=" + userId).openConnection();
        accept.setRequestMethod("POST");
        // A 200 shows the acceptance was stored before the splash screen asks about it.
        assertEquals(200, accept.getResponseCode());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = StartApp.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(AgreementStatus.ACCEPTED, next.getSerializableExtra("privacyPolicyType"));
        assertEquals(AgreementStatus.NOT_ACCEPTED, next.getSerializableExtra("userAgreementType"));

        Activity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        WebView web = agreement.findViewById(R.id.web_view_agreement);
        // Waits until the web view holds the user agreement's HTML; the condition yields null
        // rather than false, because waitFor stops on any non-null value.
        StartApp.waitFor(() -> shadowOf(web).getLastLoadData() != null
                && shadowOf(web).getLastLoadData().data.contains("<h1>Zenrelio Keyboard User Agreement") ? true : null);
        agreement.findViewById(R.id.button_accept).performClick();
        // Half a second of looper time lets work posted or delayed after the accept click run
        // before the started activity is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(SimpleSetupActivity.class.getName(),
                shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agreement.isFinishing());
    }
}

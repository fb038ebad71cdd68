/*
 * Routes the first screen from the back end's agreement answer. A Parse user is needed first: the
 * current one, or a new anonymous login. Its object id goes to SplashViewModel.checkAgreements,
 * and the answer comes back through the observed LiveData to route.
 */
package com.zenrelio.keyboard.app.main.splashscreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.zenrelio.keyboard.app.setup.SimpleSetupActivity;
import com.zenrelio.keyboard.connectivity.ConnectivityHelper;
import com.zenrelio.keyboard.ui.agreement.AgreementActivity;
import com.zenrelio.keyboard.utils.AgreementStatus;
import com.zenrelio.keyboard.utils.AgreementType;

import java.util.List;

/**
 * The launcher: asks the back end whether this user accepted the privacy policy and the user agreement, and
 * opens the agreement screen for the ones not accepted, else the setup.
 */
public class SplashActivity extends SplashBaseActivity {

    private SplashViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        // The observer is registered before the check starts, so an answer that comes back quickly
        // is not missed.
        viewModel.getAgreements().observe(this, this::route);

        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            viewModel.checkAgreements(user.getObjectId());
        } else {
            ParseAnonymousUtils.logIn((newUser, e) -> {
                if (newUser != null) {
                    viewModel.checkAgreements(newUser.getObjectId());
                } else {
                    // Without a user there is no id to check, so the splash stops at the
                    // connection dialog.
                    ConnectivityHelper.INSTANCE.showConnectionFailedDialog(this, false);
                }
            });
        }
    }

    private void route(List<AgreementStatus> agreements) {
        // Expects at least two entries: privacy policy at index 0, user agreement at index 1.
        AgreementStatus privacyPolicy = agreements.get(0);
        AgreementStatus userAgreement = agreements.get(1);
        // A NOT_READY status means the answer is incomplete. The splash stays open and waits for
        // the next emission.
        if (privacyPolicy == AgreementStatus.NOT_READY || userAgreement == AgreementStatus.NOT_READY) {
            return;
        }
        Intent intent;
        if (privacyPolicy == AgreementStatus.NOT_ACCEPTED || userAgreement == AgreementStatus.NOT_ACCEPTED) {
            intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("agreementType", AgreementType.SPLASH);
            // Both statuses are passed on, so the agreement screen knows which documents still
            // need acceptance.
            intent.putExtra("privacyPolicyType", privacyPolicy);
            intent.putExtra("userAgreementType", userAgreement);
        } else {
            intent = new Intent(this, SimpleSetupActivity.class);
        }
        startActivity(intent);
        // finish removes the splash, so back from the next screen does not return here.
        finish();
    }
}

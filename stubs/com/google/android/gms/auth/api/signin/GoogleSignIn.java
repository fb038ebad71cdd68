/*
 * Stand-in for com.google.android.gms:play-services-auth (not served here, and sign-in needs the Play services
 * app, which can't run here). Nobody is signed in until a caller's sign-in flow completes with an account: the
 * result intent handed to getSignedInAccountFromIntent must carry that account under the "googleSignInAccount"
 * extra, which only a test sets. The account is then kept in the served basement's sign-in Storage, as the real
 * library does.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String EXTRA_STATUS = "googleSignInStatus";

    /** The sign-in store, known once a call brought a context; a completed sign-in is kept there. */
    private static Storage storage;
    private static GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_SIGN_IN;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions signInOptions) {
        storage = Storage.getInstance(context);
        options = signInOptions;
        return new GoogleSignInClient(context, signInOptions);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        storage = Storage.getInstance(context);
        return storage.getSavedDefaultGoogleSignInAccount();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            Status status = data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
            return Tasks.forException(new ApiException(
                    status != null ? status : new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        if (storage != null) {
            storage.saveDefaultGoogleSignInAccount(account, options);
        }
        return Tasks.forResult(account);
    }
}

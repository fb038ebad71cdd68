package com.zenrelio.keyboard.app.main.account;

import com.zenrelio.keyboard.AppPreferences;

/**
 * The kind of account a Parse user is signed up with: through Google sign-in, or anonymous.
 */
public final class AccountType {

    public static final String GOOGLE = "google";
    public static final String ANONYMOUS = "anonymous";

    private AccountType() {
    }

    public static String get() {
        return AppPreferences.getInstance().getGoogleEmail() != null ? GOOGLE : ANONYMOUS;
    }
}

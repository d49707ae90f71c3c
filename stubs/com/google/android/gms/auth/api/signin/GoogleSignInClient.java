/*
 * Stand-in for Google sign-in (play-services-auth), a sign-in service that is not rebuilt here:
 * only the members this app calls. The sign-in intent carries the options asked for; the result
 * that comes back (from the sign-in screen, here the test that plays the user) names the chosen
 * account, from which the account is built. No result (cancelled) fails with status 12501.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "clientId";
    public static final String EXTRA_EMAIL = "email";
    /** Put in the result by the sign-in screen: the chosen account's name. */
    public static final String EXTRA_ACCOUNT_NAME = "accountName";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_CLIENT_ID, options.serverClientId)
                .putExtra(EXTRA_EMAIL, options.email);
    }
}

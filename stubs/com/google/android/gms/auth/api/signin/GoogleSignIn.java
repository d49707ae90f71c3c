/*
 * Stand-in for Google sign-in (play-services-auth), a sign-in service that is not rebuilt here:
 * only the members this app calls. The sign-in intent carries the options asked for; the result
 * that comes back (from the sign-in screen, here the test that plays the user) names the chosen
 * account, from which the account is built. No result (cancelled) fails with status 12501.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_NAME);
        if (name == null) return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        String id = Integer.toHexString(name.hashCode());
        String clientId = data.getStringExtra(GoogleSignInClient.EXTRA_CLIENT_ID);
        String idToken = clientId == null ? null : clientId + ":" + id;
        return Tasks.forResult(new GoogleSignInAccount(id, name, idToken, Uri.parse("https://photos.example/" + id)));
    }
}

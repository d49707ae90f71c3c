/*
 * Stand-in for Google sign-in (play-services-auth), a sign-in service that is not rebuilt here:
 * only the members this app calls. The sign-in intent carries the options asked for; the result
 * that comes back (from the sign-in screen, here the test that plays the user) names the chosen
 * account, from which the account is built. No result (cancelled) fails with status 12501.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String idToken;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String displayName, String idToken, Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}

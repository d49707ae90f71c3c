/*
 * Stand-in for Firebase Auth, a sign-in service that no registry serves: only the members this
 * app calls. A Google credential with an id token signs in the user it names; one without fails.
 */
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}

/*
 * Stand-in for Firebase Auth, a sign-in service that no registry serves: only the members this
 * app calls. A Google credential with an id token signs in the user it names; one without fails.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null) return Tasks.forException(new IllegalArgumentException("no id token"));
        currentUser = new FirebaseUser(credential.idToken.substring(credential.idToken.lastIndexOf(':') + 1));
        return Tasks.forResult(new AuthResult(currentUser));
    }
}

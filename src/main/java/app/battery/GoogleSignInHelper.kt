/*
 * Signs a user in with a Google account, passes the result to Firebase Authentication, and reports
 * progress through the listener. startSignIn launches the account picker. The host activity must
 * forward its results to onActivityResult, which pulls out the account and passes it to
 * firebaseAuthWithGoogle. That method exchanges the ID token for a Firebase credential and copies
 * the account's name and photo onto the Firebase user before reporting success. The companion
 * functions read sign-in state straight from the shared FirebaseAuth instance, so they need no
 * helper object.
 */
package app.battery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.preference.Preference
import app.settings.AppLogger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.solrevia.batterytemperature.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest

/**
 * The activity both launches the picker and scopes the Firebase completion listener, so that
 * listener is dropped once the activity stops.
 */
class GoogleSignInHelper(private var activity: Activity, private val loginListener: GoogleLoginListener) {
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * onLoginStarted fires only after a Google account was obtained, just before the Firebase
     * exchange. Failures at either the Google step or the Firebase step reach onLoginFailed.
     */
    interface GoogleLoginListener {
        fun onLoginStarted()
        fun onLoginSuccess(uid: String)
        fun onLoginFailed()
    }

    fun startSignIn() {
        // Requesting an ID token for the web client id makes the returned account carry the
        // idToken that firebaseAuthWithGoogle turns into a credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        val googleSignInClient = GoogleSignIn.getClient(activity, gso)
        val signInIntent = googleSignInClient.signInIntent
        // Request code 100 must match the check in onActivityResult, or the result is never
        // handled.
        activity.startActivityForResult(signInIntent, 100)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes pass through untouched, so the host can route all of its results
        // here.
        if (requestCode == 100) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // A failed sign-in, including a cancelled picker, surfaces here as an ApiException
                // and is reported as a login failure.
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account!!)
            } catch (e: ApiException) {
                AppLogger.error(TAG, "Google sign in failed", e)
                loginListener.onLoginFailed()
            }
        }
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        AppLogger.info(TAG, "firebaseAuthWithGoogle:" + account.id)
        AppLogger.info(TAG, "head url:" + account.photoUrl)
        loginListener.onLoginStarted()
        // Only the ID token is used; the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        auth.signInWithCredential(credential).addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                AppLogger.info(TAG, "signInWithCredential:success")
                // The Google name and photo copied here are what bindUserPreference later shows as
                // displayName and photoUrl.
                val profileUpdates = UserProfileChangeRequest.Builder()
                    .setDisplayName(account.displayName)
                    .setPhotoUri(account.photoUrl)
                    .build()
                val user = auth.currentUser
                // 无论资料是否更新成功，都按登录成功回调
                user!!.updateProfile(profileUpdates).addOnCompleteListener {
                    loginListener.onLoginSuccess(auth.currentUser!!.uid)
                }
            } else {
                AppLogger.error(TAG, "signInWithCredential:failure", task.exception)
                loginListener.onLoginFailed()
            }
        }
    }

    companion object {
        private const val TAG = "BatteryTemp"

        /**
         * 返回当前登录用户的唯一标识，未登录时返回 null。
         */
        fun getCurrentUserId(): String? = FirebaseAuth.getInstance().currentUser?.uid

        /**
         * 绑定当前登录用户的信息到偏好项。
         * 未登录时为偏好项设置点击监听。
         */
        fun bindUserPreference(
            preference: Preference?,
            context: Context,
            onPreferenceClickListener: Preference.OnPreferenceClickListener
        ) {
            // A signed-in user gets a name and avatar on the row. Otherwise the caller's click
            // listener is attached, so a signed-in row gets no listener from here.
            val auth = FirebaseAuth.getInstance()
            if (auth.currentUser != null) {
                // DiskCacheStrategy.ALL keeps both the source and the transformed avatar on disk,
                // so later binds can load it from disk.
                val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                auth.currentUser?.let { user ->
                    preference?.summary = user.displayName
                    Glide.with(context)
                        .applyDefaultRequestOptions(options)
                        .load(user.photoUrl)
                        .into(object : CustomTarget<Drawable>() {
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                preference?.icon = resource
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
                }
            } else {
                preference?.onPreferenceClickListener = onPreferenceClickListener
            }
        }
    }
}

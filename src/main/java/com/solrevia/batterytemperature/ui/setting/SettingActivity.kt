/*
 * Hosts the settings fragment and acts as the Google sign-in listener. It shows a loading state
 * while login runs, refreshes the fragment's user preferences on success and shows a toast on
 * failure.
 */
package com.solrevia.batterytemperature.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import app.battery.GoogleSignInHelper
import com.solrevia.batterytemperature.R
import com.zenvirex.baselib.baseui.BaseActivity
import com.zenvirex.baselib.baseui.BaseViewModel

class SettingActivity : BaseActivity<BaseViewModel>(),GoogleSignInHelper.GoogleLoginListener {


    private val googleSignInHelper: GoogleSignInHelper by lazy {
        GoogleSignInHelper(this,this)
    }
    private var settingFragment: SettingFragment? = null

    /**
     * Creates the helper on first call, since the property is lazy.
     */
    fun getSignInHelper() = googleSignInHelper

    override fun onLoginSuccess(userID: String) {
        showLoading(false)
        // The fragment is only assigned in onCreate, so before that the refresh is skipped.
        settingFragment?.initUserPreference()
    }

    override fun onLoginFailed() {
        showLoading(false)

        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show()
    }

    override fun onLoginStarted() {
        showLoading(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 reaches the sign-in helper. Other codes are handled by the
        // superclass alone.
        if (requestCode==100){
            googleSignInHelper.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setting)

        // Throws if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)


        // A new fragment replaces whatever is in content_frame on every onCreate, including after
        // recreation.
        settingFragment = SettingFragment()
        supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, settingFragment!!)
                .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}

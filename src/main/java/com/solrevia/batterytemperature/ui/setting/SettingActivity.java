/*
 * Settings screen that hosts SettingFragment and starts a login on request. startLogin builds a
 * LoginHelper with this activity as its callback, and onActivityResult forwards results to that
 * helper. A successful login refreshes the fragment, and a failed one shows a toast.
 */
package com.solrevia.batterytemperature.UI.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.solrevia.batterytemperature.R;
import com.solrevia.batterytemperature.UI.BaseActivity;
import com.solrevia.batterytemperature.login.LoginHelper;

public class SettingActivity extends BaseActivity implements LoginHelper.LoginCallback {

    LoginHelper loginPresenter;
    SettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses the framework fragment manager, not the support one, and places the fragment in
        // R.id.framelayout. A recreated activity keeps the fragment it restored.
        settingFragment = (SettingFragment) getFragmentManager().findFragmentById(R.id.framelayout);
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
            getFragmentManager().beginTransaction().add(R.id.framelayout, settingFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the login helper that startLogin created, if any.
        if (loginPresenter != null) {
            loginPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow acts like back and closes this screen.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call replaces the previous helper, so only the latest one receives activity results.
     */
    public void startLogin() {
        loginPresenter = new LoginHelper(this, this);
        loginPresenter.login();
    }

    @Override
    public void onLoginSuccess(String userName) {
        if (settingFragment != null) {
            settingFragment.refresh();
        }
    }

    @Override
    public void onLoginFailed() {
        Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show();
    }
}

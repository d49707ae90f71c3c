package com.solrevia.batterytemperature.UI.Launch;

import android.content.Intent;
import android.os.Bundle;

import com.solrevia.batterytemperature.UI.BaseActivity;
import com.solrevia.batterytemperature.UI.Conrtol.ControlActivity;

public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The control screen opens straight away, and finish() removes this activity from the back
        // stack.
        Intent intent = new Intent(this, ControlActivity.class);
        startActivity(intent);
        finish();
    }
}

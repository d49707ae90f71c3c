package com.solrevia.batterytemperature.ui;

import android.content.Intent;
import android.os.Bundle;

import com.solrevia.batterytemperature.ui.main.MainActivity;

public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main screen opens straight away, and finish() removes this activity from the back
        // stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}

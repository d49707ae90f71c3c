package com.solrevia.batterytemperature.Application;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity or service of this app is created.
        AppManager.getInstance().init(this);
    }
}

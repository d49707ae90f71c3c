/*
 * Process-wide entry point that starts AppManager when the app launches and hands WorkManager its
 * configuration through Configuration.Provider.
 */
package com.solrevia.batterytemperature.Application;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

public class MyApplication extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        // The framework's own setup runs first, so AppManager receives a fully created
        // application.
        super.onCreate();
        AppManager.getInstance().init(this);
    }

    /** WorkManager starts on its first use with the default configuration. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}

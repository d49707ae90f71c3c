/*
 * Abstract type whose static handleResult takes a dispatcher together with an ActivityResult.
 */
package com.solrevia.batterytemperature.mitemperature.utils;

import androidx.activity.result.ActivityResult;

/**
 * 封装activity result handle
 */
public abstract class ActivityResultDispatcher {

    public static final void handleResult(ActivityResultDispatcher dispatcher, ActivityResult result) {
        throw null;
    }
}

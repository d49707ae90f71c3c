/*
 * Abstract type whose static handleResult takes a handler together with an ActivityResult.
 */
package com.solrevia.batterytemperature.mitemperature.utils;

import androidx.activity.result.ActivityResult;

/**
 * 封装activity result handle
 */
public abstract class ActivityResultHandler {

    public static final void handleResult(ActivityResultHandler handler, ActivityResult result) {
        throw null;
    }
}

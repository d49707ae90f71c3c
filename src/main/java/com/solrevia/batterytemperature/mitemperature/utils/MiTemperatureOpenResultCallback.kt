/*
 * Passes the result of a launched activity to MiTemperatureUtil.bluetoothOpenResult, with null as
 * its first argument.
 */
package com.solrevia.batterytemperature.mitemperature.utils

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

internal class MiTemperatureOpenResultCallback : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        MiTemperatureUtil.bluetoothOpenResult(null, result)
    }

}

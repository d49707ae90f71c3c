package com.solrevia.batterytemperature.ui.main

import app.settings.TemperatureFormatter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reads activity.settings.unit on every emission, so a changed unit applies from the next value.
 */
class TemperatureTextCollector(private val activity: MainActivity) : FlowCollector<Float> {


    suspend fun showTemperature(value: Float) {
        activity.binding.temperatureText.text = TemperatureFormatter.format(value,activity.settings.unit)
    }

    override suspend fun emit(value: Float) {
        showTemperature(value)
    }
}

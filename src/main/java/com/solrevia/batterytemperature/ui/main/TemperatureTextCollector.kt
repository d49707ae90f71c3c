package com.solrevia.batterytemperature.ui.main

import app.settings.TemperatureFormatter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reads activity.settings.temperatureUnit on every emission, so a changed unit applies from the next value.
 */
class TemperatureTextCollector(private val activity: MainActivity) : FlowCollector<Float> {


    suspend fun showTemperature(value: Float) {
        activity.binding.temperatureText.text = TemperatureFormatter.format(value,activity.settings.temperatureUnit)
    }

    override suspend fun emit(value: Float) {
        showTemperature(value)
    }
}

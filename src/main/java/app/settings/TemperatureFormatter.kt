package app.settings

import java.util.Locale

/**
 * A reading is in ℃; with the ℉ unit it is converted. The text has one decimal and the unit.
 */
object TemperatureFormatter {
    private const val FAHRENHEIT = "℉"

    fun format(value: Float, unit: String?): String {
        val shown = if (unit == FAHRENHEIT) value * 9 / 5 + 32 else value
        return String.format(Locale.ENGLISH, "%.1f%s", shown, unit ?: AppPreferences.defaultTemperatureUnit)
    }
}

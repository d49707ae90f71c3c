package app.settings

import java.util.Locale

/**
 * A reading is in ℃; with the ℉ unit it is converted. The text has one decimal and the unit.
 */
object TemperatureFormatter {
    private const val FAHRENHEIT = "℉"

    fun format(value: Float, unit: String?): String =
        formatInUnit(if (unit == FAHRENHEIT) value * 9 / 5 + 32 else value, unit)

    /** A value already in the unit, such as the chart's: converts nothing. */
    fun formatInUnit(value: Float, unit: String?): String =
        String.format(Locale.ENGLISH, "%.1f%s", value, unit ?: AppPreferences.defaultTemperatureUnit)
}

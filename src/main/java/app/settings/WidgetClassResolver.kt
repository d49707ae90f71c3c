package app.settings

import com.solrevia.batterytemperature.widgetprovider.TemperatureWidgetProvider

/**
 * The widget provider a pin request asks the launcher to add.
 */
object WidgetClassResolver {
    fun resolve(): Class<*> = TemperatureWidgetProvider::class.java
}

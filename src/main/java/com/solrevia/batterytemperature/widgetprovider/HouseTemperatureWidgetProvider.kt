package com.solrevia.batterytemperature.widgetprovider

/**
 * The widget the manifest labels "House Temperature": it shows the room-temperature estimate.
 */
class HouseTemperatureWidgetProvider : TemperatureWidgetProvider()

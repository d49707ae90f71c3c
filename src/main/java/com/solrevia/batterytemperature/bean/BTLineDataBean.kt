package com.solrevia.batterytemperature.bean

/**
 * The chart's two lines, one point a day: series1 holds each day's highest record, series2 each
 * day's lowest, in time order.
 */
class BTLineDataBean(
    val series1: MutableList<TemperatureHistoryBean> = mutableListOf(),
    val series2: MutableList<TemperatureHistoryBean> = mutableListOf(),
) {
    fun firstLine() = series1

    fun secondLine() = series2
}

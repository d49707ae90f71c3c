package com.solrevia.batterytemperature.customview

import androidx.room.Ignore

/**
 * Chart point
 *
 * @constructor Create empty Chart point
 */
abstract class ChartPoint : Comparable<ChartPoint> {
    companion object {
        @Ignore
        private var minValue = -1f
        @Ignore
        private var maxValue = -1f
        @Ignore
        private var viewHeight = -1f

        /**
         * set max value
         *
         * @param value float
         */
        fun setMaxValue(value: Float) {
            maxValue = value
        }

        /**
         * set min value
         *
         * @param value float
         */
        fun setMinValue(value: Float) {
            minValue = value
        }

        /**
         * set view height
         *
         * @param value float
         */
        fun setViewHeight(value: Float) {
            viewHeight = value
        }
    }

    /**
     * get value
     *
     * @return float
     */
    abstract fun getValue(): Float

    /**
     * get formatted time
     *
     * @return String
     */
    abstract fun getFormattedTime(): String

    @Ignore
    private var positionY = -1f

    /**
     * get positionY
     *
     * @return float
     */
    fun getPositionY(): Float {
        // -1 means "not computed yet". The result is cached, so later calls to setMinValue,
        // setMaxValue or setViewHeight do not move a point that has already been positioned.
        if (positionY == -1f) {
            // Equal bounds would divide by zero, so the point is centred. Otherwise min maps to
            // viewHeight-10 and max maps to 10. For example, height 220, range 20..40 and value 30
            // give 110.
            positionY = if (maxValue == minValue) {
                viewHeight / 2
            } else viewHeight - (((getValue() - minValue) / (maxValue - minValue)) * (viewHeight - 20) + 10)
        }
        return positionY
    }

    /**
     * compare by value
     *
     * @param o ChartPoint
     * @return Int
     */
    open fun compareByValue(o: ChartPoint): Int {
        return when {
            getValue() == o.getValue() -> 0
            getValue() > o.getValue() -> 1
            else -> -1
        }
    }

    override fun compareTo(other: ChartPoint): Int {
        return compareByValue(other)
    }
}

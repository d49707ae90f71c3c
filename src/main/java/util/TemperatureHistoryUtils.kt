package util

import android.content.Context
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean

/**
 * The room ("house") temperature estimated from recent readings.
 */
object TemperatureHistoryUtils {

    /**
     * A phone that is neither charging nor in use warms up least, so the lowest of those
     * readings is the closest to the room; without such readings the lowest of all is taken.
     * [fallback] is returned when there are no readings at all (NaN when it is null).
     */
    fun estimateRoomTemperature(context: Context, history: List<TemperatureHistoryBean?>, fallback: Float?): Float {
        val readings = history.filterNotNull()
        val idle = readings.filter { !it.isCharging && !it.isScreenOn }
        return (idle.ifEmpty { readings }).minOfOrNull { it.temperature } ?: fallback ?: Float.NaN
    }
}

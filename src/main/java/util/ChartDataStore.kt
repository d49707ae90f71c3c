/*
 * Builds the chart's two lines, either from a repository query over a time range or from a given
 * list, each delivered as LiveData that emits once. series1 holds each local calendar day's
 * hottest reading and series2 its coolest.
 */
package util

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.battery.TemperatureRepository
import com.solrevia.batterytemperature.bean.BTLineDataBean
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import java.util.Calendar

/**
 * Turns recorded readings into the chart's two lines.
 */
object ChartDataStore {

    fun loadRange(repository: TemperatureRepository, start: Long, end: Long): LiveData<BTLineDataBean> = liveData {
        emit(build(repository.getTemperaturesSuspend(start, end).orEmpty()))
    }

    fun fromHistory(history: List<TemperatureHistoryBean?>): LiveData<BTLineDataBean> = liveData {
        emit(build(history))
    }

    /** Groups the readings by calendar day and keeps each day's highest and lowest one. */
    fun build(history: List<TemperatureHistoryBean?>): BTLineDataBean {
        val calendar = Calendar.getInstance()
        val bean = BTLineDataBean()
        // Sorting first, together with groupBy keeping first-seen order, puts the days oldest
        // first.
        history.filterNotNull().sortedBy { it.timeMillis }.groupBy {
            calendar.timeInMillis = it.timeMillis
            // For example, day 45 of 2024 gives key 2024045. Multiplying by 1000 keeps the keys
            // distinct, since a day of year stays below 1000.
            calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
        }.values.forEach { day ->
            bean.series1.add(day.maxBy { it.temperature })
            bean.series2.add(day.minBy { it.temperature })
        }
        return bean
    }
}

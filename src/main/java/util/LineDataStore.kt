/*
 * Turns the ℃ chart lines into ℉ ones and leaves the input bean unchanged.
 */
package util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solrevia.batterytemperature.bean.BTLineDataBean

/**
 * The chart's lines in ℉: readings are stored in ℃.
 */
object LineDataStore {

    /**
     * Each point is copied with t × 9 / 5 + 32, so 30 becomes 86. The result is a new LiveData
     * that already holds the converted bean.
     */
    fun convertUnit(bean: BTLineDataBean): LiveData<BTLineDataBean> = MutableLiveData(
        BTLineDataBean(
            bean.series1.mapTo(mutableListOf()) { it.copy(temperature = it.temperature * 9 / 5 + 32) },
            bean.series2.mapTo(mutableListOf()) { it.copy(temperature = it.temperature * 9 / 5 + 32) },
        )
    )
}

/*
 * Draws each BTLineDataBean that a flow emits onto MainActivity's chart. For every value it calls
 * the activity's showChart, shows or hides the empty view, sets the line and fill colors, then
 * hands both series to the chart. Nothing is kept between emissions.
 */
package com.solrevia.batterytemperature.ui.main

import android.view.View
import androidx.core.content.ContextCompat
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.bean.BTLineDataBean
import kotlinx.coroutines.flow.FlowCollector

class ChartDataCollector(private val activity: MainActivity) : FlowCollector<BTLineDataBean> {

    suspend fun showChartData(bean: BTLineDataBean) {
        activity.showChart(bean)
        // Only series1 decides emptiness, so a bean with points only in series2 still shows the
        // empty view.
        if (bean.series1.size == 0) {
            activity.binding.emptyView.visibility = View.VISIBLE
        } else {
            activity.binding.emptyView.visibility = View.GONE
        }
        // Colors are looked up from resources again on every emission.
        activity.binding.chart.setLineColor(
            intArrayOf(
                ContextCompat.getColor(
                    activity,
                    R.color.graph_line
                ), ContextCompat.getColor(activity, R.color.graph_line_2)
            ), intArrayOf(
                ContextCompat.getColor(
                    activity,
                    R.color.graph_line_bg
                ), ContextCompat.getColor(activity, R.color.graph_line_bg_2)
            )
        )

        activity.binding.chart.setData(
            arrayOf(
                bean.series1, bean.series2
            )
        )
    }

    /**
     * Lets an instance be passed straight to a flow's collect.
     */
    override suspend fun emit(value: BTLineDataBean) {
        showChartData(value)
    }
}

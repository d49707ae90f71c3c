/*
 * Receives activity-recognition transition broadcasts and stores every transition event as a
 * TransitionBean row. The upload worker later sends these rows through the transition DAO.
 */
package com.solrevia.batterytemperature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.settings.AppLogger
import com.solrevia.batterytemperature.bean.TransitionBean
import com.solrevia.batterytemperature.room.DataBase
import com.google.android.gms.location.ActivityTransitionResult
import java.util.concurrent.Executors

class DeviceOnDeskReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.log("dtw", "activity receive")
        if (ActivityTransitionResult.hasResult(intent)){
            val dao = DataBase.getInstance(context).transitionDao
            val result = ActivityTransitionResult.extractResult(intent)
            if (result != null){
                for (i in result.transitionEvents.indices) {
                    val transitionBean = TransitionBean()
                    // Receipt time is used, not the event's own time, and the index offset gives
                    // each event in one broadcast a distinct time: three events get t, t+1 and
                    // t+2.
                    transitionBean.time = System.currentTimeMillis() + i
                    transitionBean.transition = result.transitionEvents[i].transitionType
                    transitionBean.activity = result.transitionEvents[i].activityType
                    // Each insert runs on a pool thread, not on the receiver's thread, and a new
                    // pool is created for every event.
                    Executors.newCachedThreadPool().execute { dao.insert(transitionBean) }
                }
            }
        }
    }
}

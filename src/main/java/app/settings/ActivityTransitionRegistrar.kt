/*
 * Subscribes the app to Google Play Services activity-transition updates, which arrive as
 * broadcasts to one of two receivers. Each public function builds a list of transitions with
 * buildTransition and wraps its receiver in a broadcast PendingIntent. It then sends one
 * ActivityTransitionRequest through the ActivityRecognition client and only logs the outcome of
 * the asynchronous Task. The desk set sends entering and leaving STILL to DeviceOnDeskReceiver.
 * The collect set sends leaving STILL and entering WALKING or RUNNING to
 * TemperatureCollectReceiver.
 */
package app.settings

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.solrevia.batterytemperature.receiver.DeviceOnDeskReceiver
import com.solrevia.batterytemperature.receiver.TemperatureCollectReceiver
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity

/**
 * Registers Google Activity Recognition transitions.
 */
object ActivityTransitionRegistrar {

    /**
     * Combines one DetectedActivity constant with ACTIVITY_TRANSITION_ENTER or
     * ACTIVITY_TRANSITION_EXIT into a single transition entry.
     */
    private fun buildTransition(activityType: Int, transitionType: Int): ActivityTransition {
        return ActivityTransition.Builder()
            .setActivityType(activityType)
            .setActivityTransition(transitionType)
            .build()
    }

    /**
     * Register desk transitions (entering and leaving the still state).
     */
    fun registerDeskTransitions(context: Context) {
        val transitions = listOf(
            buildTransition(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER),
            buildTransition(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
        )

        // This shares request code 0 with registerCollectTransitions, but the two PendingIntents
        // stay distinct because their Intents name different receiver classes. FLAG_MUTABLE lets
        // Play Services add the transition result extras to the broadcast. FLAG_UPDATE_CURRENT
        // reuses a matching PendingIntent and replaces its extras.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0,
            Intent(context, DeviceOnDeskReceiver::class.java),
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val request = ActivityTransitionRequest(transitions)
        // Registration is asynchronous: this returns a Task at once and the outcome arrives later
        // in the listeners.
        val task = ActivityRecognition.getClient(context)
            .requestActivityTransitionUpdates(request, pendingIntent)
        task.addOnSuccessListener {
            AppLogger.log("dtw", "transition regist succcess")
        }
        // A failure is only logged and printed, with no retry, so callers get no signal whether
        // updates are active.
        task.addOnFailureListener { e ->
            AppLogger.log("dtw", "transition regist fail")
            e.printStackTrace()
        }
    }

    /**
     * Register collection transitions (leaving still, walking, running).
     */
    fun registerCollectTransitions(context: Context) {
        // Transitions take only these activities, in a vehicle and on a bicycle; tilting is
        // refused.
        val transitions = listOf(
            buildTransition(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT),
            buildTransition(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER),
            buildTransition(DetectedActivity.RUNNING, ActivityTransition.ACTIVITY_TRANSITION_ENTER)
        )

        // This uses the same flags as the desk registration, and the different receiver component
        // keeps this PendingIntent separate from that one.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0,
            Intent(context, TemperatureCollectReceiver::class.java),
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val request = ActivityTransitionRequest(transitions)
        val task = ActivityRecognition.getClient(context)
            .requestActivityTransitionUpdates(request, pendingIntent)
        task.addOnSuccessListener {
            AppLogger.log("dtw", "transition regist succcess")
        }
        task.addOnFailureListener { e ->
            AppLogger.log("dtw", "transition regist fail")
            e.printStackTrace()
        }
    }
}

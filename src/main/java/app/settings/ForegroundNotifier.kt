/*
 * Moves a Service into the foreground with a notification that reopens MainActivity when tapped.
 * The notification posts to NotificationChannelHelper's default channel, so on Android 8 and later
 * that channel should be created before startForeground is called.
 */
package app.settings

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.ui.main.MainActivity

object ForegroundNotifier {

    private fun buildNotification(
        context: Context, contentText: String,
    ): Notification {
        return NotificationCompat.Builder(context, NotificationChannelHelper.getDefaultName())
            .setContentText(contentText)
            .setSmallIcon(R.drawable.app_icon)
            .setContentIntent(createContentIntent(context))
            .build()
    }

    private fun createContentIntent(context: Context): PendingIntent? {
        // FLAG_IMMUTABLE is used because the tap intent needs no extras added when it is sent.
        return PendingIntent.getActivity(
            context, 101,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun startForeground(service: Service, contentText: String) {
        // Notification id 2023 is fixed, so repeated calls reuse the same notification. From
        // Android 11 the service type is declared as media playback; before that 0 is passed.
        ServiceCompat.startForeground(
            service, 2023, buildNotification(service, contentText),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            else 0
        )
    }

}

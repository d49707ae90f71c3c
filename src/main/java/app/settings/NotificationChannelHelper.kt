/*
 * Creates the low-importance notification channel used for foreground notifications and exposes
 * its name, which is also the default channel id.
 */
package app.settings

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object NotificationChannelHelper {

    private const val DEFAULT_CHANNEL_NAME = "Temperature Collecting"

    fun createChannel(
        context: Context,
        channelId: String = DEFAULT_CHANNEL_NAME,
        name: String = DEFAULT_CHANNEL_NAME,
    ) {
        // Channels exist only from Android 8, so on older versions this does nothing; creating an
        // id that already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW)
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(channel)
        }
    }

    fun getDefaultName(): String = DEFAULT_CHANNEL_NAME

}

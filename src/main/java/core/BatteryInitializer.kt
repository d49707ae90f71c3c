/*
 * Registers one application-wide receiver for power connect and disconnect broadcasts. It stores
 * each broadcast as a timestamped row whose flag is true for a connect.
 */
package core

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.solrevia.batterytemperature.bean.PowerConnectBean
import com.solrevia.batterytemperature.room.DataBase
import java.util.concurrent.Executors

/**
 * Records each time the charger is plugged in or out, once per process.
 */
object BatteryInitializer {
    private var receiver: BroadcastReceiver? = null

    fun initialize(application: Application) {
        // A second call returns here, so only one receiver is ever registered.
        if (receiver != null) return
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val bean = PowerConnectBean(System.currentTimeMillis(), intent.action == Intent.ACTION_POWER_CONNECTED)
                // The database write runs off the main thread, where onReceive runs. Each
                // broadcast creates its own new single-thread executor.
                Executors.newSingleThreadExecutor().execute { DataBase.getInstance(context).powerConnectDao.insert(bean) }
            }
        }
        application.registerReceiver(receiver, IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        })
    }
}

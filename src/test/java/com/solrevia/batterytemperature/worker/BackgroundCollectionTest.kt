/*
 * Robolectric tests of the ways battery readings get recorded in the background. They cover
 * TemperatureCollectionWorker when it runs or is stopped, and MainViewModel.startServices, which
 * schedules two unique works and starts TemperatureCollectService in the foreground. They also
 * cover the two receivers handling an activity-transition intent. Every test starts with a sticky
 * battery broadcast and closes the shared database through closeDataBase afterwards. Writes land
 * off the test thread, so results are read by polling the database for up to five seconds in 20 ms
 * steps.
 */
package com.solrevia.batterytemperature.worker

import android.app.Application
import com.solrevia.batterytemperature.room.closeDataBase
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import app.battery.TemperatureRepository
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.solrevia.batterytemperature.bean.TransitionBean
import com.solrevia.batterytemperature.receiver.DeviceOnDeskReceiver
import com.solrevia.batterytemperature.receiver.TemperatureCollectReceiver
import com.solrevia.batterytemperature.room.DataBase
import com.solrevia.batterytemperature.services.TemperatureCollectService
import com.solrevia.batterytemperature.ui.main.MainViewModel
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundCollectionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun battery() {
        // The value is 312 tenths of a degree, i.e. 31.2; being sticky, it is handed back at once
        // to code that registers for ACTION_BATTERY_CHANGED with a null receiver.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312))
    }

    @After
    fun closeDatabase() {
        closeDataBase()
    }

    /**
     * Returns the messages of all stored readings as soon as at least one exists, or an empty list
     * after five seconds; it does not wait for a second reading, so each exact-list check follows
     * the one write it expects.
     */
    private fun messages(): List<String?> {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            // The range from 0 to Long.MAX_VALUE covers every timestamp, and a null result counts
            // as empty.
            val list = runBlocking { TemperatureRepository(app).getTemperaturesSuspend(0, Long.MAX_VALUE) }.orEmpty()
            if (list.isNotEmpty() || System.currentTimeMillis() > end) return list.map { it!!.message }
            Thread.sleep(20)
        }
    }

    @Test
    fun workerRecordsOneReadingAndSucceeds() {
        val worker = TestListenableWorkerBuilder<TemperatureCollectionWorker>(app).build()
        val future = worker.startWork()
        // Lets main-thread work posted by the worker run before future.get() blocks for the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ListenableWorker.Result.success(), future.get())
        assertEquals(listOf("from worker"), messages())
    }

    @Test
    fun aStoppedWorkerLeavesItsStopReason() {
        val worker = TestListenableWorkerBuilder<TemperatureCollectionWorker>(app).build()
        // The worker is stopped without ever being started; the row it leaves must carry the
        // reason passed here.
        worker.stop(WorkInfo.STOP_REASON_CONSTRAINT_CHARGING)
        val db = DataBase.getInstance(app).openHelper
        val end = System.currentTimeMillis() + 5000
        var rows = emptyList<Pair<Int, String>>()
        while (rows.isEmpty() && System.currentTimeMillis() < end) {
            // Each attempt reads stopReason and message off the test thread; an empty table means
            // another try after 20 ms.
            rows = Executors.newSingleThreadExecutor().submit<List<Pair<Int, String>>> {
                db.readableDatabase.query("select stopReason, message from WorkerTestBean").use { c ->
                    generateSequence { if (c.moveToNext()) c.getInt(0) to c.getString(1) else null }.toList()
                }
            }.get()
            Thread.sleep(20)
        }
        assertEquals(listOf(WorkInfo.STOP_REASON_CONSTRAINT_CHARGING to "from worker"), rows)
    }

    @Test
    fun startingServicesSchedulesTheWorkerAndRunsTheForegroundService() {
        MainViewModel(app).startServices()
        // single() fails if the unique name holds zero works or several, so startServices must
        // leave exactly one under each name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("temperatureCollection").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("temperatureUpload").get().single().state)
        // This is the service intent that startServices sent; the same intent then drives the
        // service built below.
        val started = shadowOf(app).nextStartedService
        assertEquals(TemperatureCollectService::class.java.name, started.component!!.className)

        // java.util.Timer threads are named "Timer-" plus a number by default, so the difference
        // between the sets taken before and after start gives the timer the service created.
        val timers = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }.toSet() }
        val before = timers()
        // Calls create(), then onStartCommand with flags 0 and start id 1.
        val controller = Robolectric.buildService(TemperatureCollectService::class.java, started).create().startCommand(0, 1)
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertEquals("Temperature Collecting", notification.channelId)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Besides the id, the channel itself must be registered with NotificationManager.
        assertNotNull(nm.getNotificationChannel(notification.channelId))

        // the service's reading timer ends with it, so one the system recreates runs alone
        val timer = (timers() - before).single()
        controller.destroy()
        // Waits at most two seconds for the timer thread to end after onDestroy.
        timer.join(2000)
        assertFalse(timer.isAlive)
    }

    @Test
    fun transitionReceiversStoreEachEventAndRecordAReading() {
        // The result holds a STILL enter at time 1 and a WALKING exit at time 2.
        val result = ActivityTransitionResult(listOf(
            ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 1L),
            ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_EXIT, 2L)))
        val intent = Intent()
        // Puts the result under the extra name that ActivityTransitionResult.extractResult reads,
        // the form in which Play services delivers it.
        SafeParcelableSerializer.serializeToIntentExtra(result, intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")
        DeviceOnDeskReceiver().onReceive(app, intent)
        val end = System.currentTimeMillis() + 5000
        var stored = emptyList<TransitionBean>()
        // Stops polling once both events are stored or five seconds pass.
        while (stored.size < 2 && System.currentTimeMillis() < end) {
            stored = runBlocking { DataBase.getInstance(app).transitionDao.getNotUploaded() }
            Thread.sleep(20)
        }
        // Sorting by time makes the check independent of insert order; ENTER is stored as 0 and
        // EXIT as 1, the values of the ActivityTransition constants.
        assertEquals(listOf(DetectedActivity.STILL to 0, DetectedActivity.WALKING to 1), stored.sortedBy { it.time }.map { it.activity to it.transition })

        // The same intent also drives the collect receiver, which must add exactly one reading
        // carrying its own message.
        TemperatureCollectReceiver().onReceive(app, intent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("from alarm or screen state change"), messages())
    }
}

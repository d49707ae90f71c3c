/*
 * Runs the app's network-facing code against a LocalServer that is started before each test: ad
 * limits and update info, the reachability flag, per-user history sync, the history load at
 * sign-in, a new account's first upload and the raw upload calls. The server URL goes through the
 * system property named by RetrofitProvider.SERVER_PROPERTY, which is set before each test and
 * cleared after it. Several tests stop the server midway to see what the app keeps or reports
 * without it. Tests that sign into FirebaseAuth clear the current user and close the database in a
 * finally block.
 */
package api

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.ad.core.AdPreferences
import app.ad.core.RetrofitProvider
import app.settings.AppPreferences
import battery.AppUpdateProvider
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import com.solrevia.batterytemperature.bean.TransitionBean
import com.solrevia.batterytemperature.ui.main.MainViewModel
import com.zenvirex.baselib.baseui.BaseViewModel
import core.HistorySyncer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.solrevia.batterytemperature.bean.BTLineDataBean
import com.solrevia.batterytemperature.room.DataBase
import com.solrevia.batterytemperature.room.closeDataBase
import com.solrevia.batterytemperature.room.resetViewModelFactory
import com.solrevia.batterytemperature.room.settle
import com.solrevia.batterytemperature.ui.main.MainActivity
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import request.UploadRequest
import server.LocalServer

@RunWith(RobolectricTestRunner::class)
class RemoteServersTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: LocalServer

    @Before
    fun startServer() {
        server = LocalServer.start()
        System.setProperty(RetrofitProvider.SERVER_PROPERTY, server.url)
    }

    @After
    fun stopServer() {
        server.stop()
        // The property is cleared so that a later test does not inherit this stopped server's URL.
        System.clearProperty(RetrofitProvider.SERVER_PROPERTY)
    }

    @Test
    fun adLimitsAndUpdateInfoComeFromThisAppsEntryOnly() {
        val viewModel = BaseViewModel(app)
        // An unlisted package name finds no entry, so the open-ad switch stays null instead of
        // taking another app's value.
        runBlocking { viewModel.loadAdEcmpLimit("not.listed") }
        val prefs = AdPreferences(app)
        assertNull(prefs.openAdEnabled)
        // This app's own entry fills every ad switch and qqPercent. The same call sets the update
        // info checked below.
        runBlocking { viewModel.loadAdEcmpLimit(app.packageName) }
        assertEquals(30, prefs.qqPercent)
        assertEquals(true, prefs.openAdEnabled)
        assertEquals(false, prefs.jumpAdEnabled)
        assertEquals(true, prefs.nativeAdEnabled)
        assertEquals(140L, AppUpdateProvider.getUpdateBean().versionCode)
        assertEquals("6.4.0", AppUpdateProvider.getUpdateBean().versionName)

        prefs.openAdEnabled = false   // a stored switch is kept
        server.stop()
        // The reload has no server to reach, and the false that was stored locally must survive
        // it.
        runBlocking { viewModel.loadAdEcmpLimit(app.packageName) }
        assertEquals(false, prefs.openAdEnabled)
    }

    @Test
    fun reachabilityFollowsTheServer() {
        // Loading the main view model's initial data starts the reachability check. settle is
        // given the state that the next assertion expects.
        MainViewModel(app).loadInitialData()
        settle { network.ApiService.googleReachable }
        assertTrue(network.ApiService.googleReachable)
        server.stop()
        // A new view model, created after the server stopped, must turn the flag back to false.
        // The flag therefore follows each check and does not stick at its first result.
        MainViewModel(app).loadInitialData()
        settle { !network.ApiService.googleReachable }
        assertFalse(network.ApiService.googleReachable)
    }

    @Test
    fun historySavedByOneSyncerLoadsForTheSameUserOnly() {
        val prefs = AppPreferences(app)
        // The reading is saved under "alice" at time 1000, which lies inside the 0..2000 window
        // that both loads below ask for.
        HistorySyncer.create(app.packageName, "alice", prefs).save(TemperatureHistoryBean(1000L, 24.5f))
        var alice: List<TemperatureHistoryBean>? = null
        var bob: List<TemperatureHistoryBean>? = null
        // The load is repeated inside settle until alice's callback brings a non-empty list.
        // Idling the main looper before and after the pause runs any result posted to the main
        // thread.
        settle {
            HistorySyncer.create(app.packageName, "alice", prefs).load(0, 2000) { alice = it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            alice?.isNotEmpty() == true
        }
        assertEquals(24.5f, alice!!.single().temperature)
        // Bob's load over the same window must still call back, and with an empty list rather than
        // alice's row.
        HistorySyncer.create(app.packageName, "bob", prefs).load(0, 2000) { bob = it }
        settle { bob != null }
        assertEquals(emptyList<TemperatureHistoryBean>(), bob)
    }

    @Test
    fun signingInWithTheScreenOpenLoadsTheAccountsHistoryOnce() {
        resetViewModelFactory()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()   // signed out
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token:dave", null))
        try {
            val main = screen.get()
            screen.pause().stop().start().resume()   // back in front: the account's history loads
            // loadOnKeyChange returns false for the account that is already loaded. This shows the
            // resume did the one load and no second load starts.
            assertFalse(main.viewModel.loadOnKeyChange(main, AppPreferences(app)))
        } finally {
            // currentUser is cleared through reflection so the next test starts signed out. The
            // database is closed after that.
            FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }.set(FirebaseAuth.getInstance(), null)
            closeDataBase()
        }
    }

    @Test
    fun aNewAccountsHistoryReachesTheServerOnceAndShowsOnAnotherPhone() {
        resetViewModelFactory()
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token:carol", null))
        try {
            // This is midnight today on the local clock. Two days of readings are built on it: the
            // day before yesterday (20 at 10:00, 30 at 11:00) and yesterday (22 at 10:00, 26 at
            // 11:00).
            val today = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
            }.timeInMillis
            val day = TimeUnit.DAYS.toMillis(1)
            val hour = TimeUnit.HOURS.toMillis(1)
            // The rows are inserted on another thread because Room refuses blocking calls on the
            // main thread.
            Executors.newSingleThreadExecutor().submit {
                val dao = DataBase.getInstance(app).temperatureDao
                dao.insert(TemperatureHistoryBean(today - 2 * day + 10 * hour, 20f))
                dao.insert(TemperatureHistoryBean(today - 2 * day + 11 * hour, 30f))
                // the last day's high comes after its low
                dao.insert(TemperatureHistoryBean(today - day + 10 * hour, 22f))
                dao.insert(TemperatureHistoryBean(today - day + 11 * hour, 26f))
            }.get()
            // remote() asks the server directly, through a syncer for "carol", for every reading
            // up to now.
            fun remote(): List<TemperatureHistoryBean> {
                var loaded: List<TemperatureHistoryBean>? = null
                HistorySyncer.create(app.packageName, "carol", AppPreferences(app)).load(0, System.currentTimeMillis()) { loaded = it }
                settle { loaded != null }
                return loaded!!
            }
            // start() opens the main screen and returns the newest chart data once the replay
            // cache holds any.
            fun start(): BTLineDataBean {
                val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
                settle { main.viewModel.chartData.replayCache.isNotEmpty() }
                return main.viewModel.chartData.replayCache.last()
            }
            // Opening the screen while signed in as carol sends the four local readings.
            start()
            // The upload runs in the background, so the test waits for the count of four. All four
            // temperatures must then be present once each.
            settle { remote().size == 4 }
            assertEquals(listOf(20f, 22f, 26f, 30f), remote().map { it.temperature }.sorted())
            // a second start with no new readings: the same two days, nothing sent again
            assertEquals(2, start().firstLine().size)
            // This pause gives any second upload time to arrive. The server must still hold
            // exactly four rows afterwards.
            Thread.sleep(500)
            assertEquals(4, remote().size)
            // another phone of the same account, with no records of its own
            closeDataBase()
            // Deleting the database named after the package leaves this install with no local
            // records.
            app.deleteDatabase(app.packageName)
            // The chart now comes only from the server, oldest day first. Each day's high is in
            // the first line (30, then 26) and its low in the second (20, then 22).
            val chart = start()
            assertEquals(listOf(30f, 26f), chart.firstLine().map { it.temperature })
            assertEquals(listOf(20f, 22f), chart.secondLine().map { it.temperature })
        } finally {
            FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }.set(FirebaseAuth.getInstance(), null)
            closeDataBase()
        }
    }

    @Test
    fun uploadsReachTheServer() {
        // Each upload returns true when the server takes the body. The server's record then shows
        // the fields that were sent.
        val client = ApiClient(app)
        assertTrue(runBlocking { client.uploadTemperatures(UploadRequest("u1", listOf(TemperatureHistoryBean(5L, 20f)))) })
        assertTrue(runBlocking { client.uploadTransitions(UploadRequest("u1", listOf(TransitionBean(6L, 3, 0)))) })
        assertEquals("u1", server.uploads("temperature").single()["userId"].asString)
        assertEquals(3, server.uploads("transition").single()["data"].asJsonArray[0].asJsonObject["activity"].asInt)
        server.stop()
        // With the server stopped the call returns false, even for an empty list.
        assertFalse(runBlocking { client.uploadTemperatures(UploadRequest("u1", emptyList())) })
    }
}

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
        System.clearProperty(RetrofitProvider.SERVER_PROPERTY)
    }

    private fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun adLimitsAndUpdateInfoComeFromThisAppsEntryOnly() {
        val viewModel = BaseViewModel(app)
        runBlocking { viewModel.loadAdEcmpLimit("not.listed") }
        val prefs = AdPreferences(app)
        assertNull(prefs.openAdEnabled)
        runBlocking { viewModel.loadAdEcmpLimit(app.packageName) }
        assertEquals(30, prefs.qqPercent)
        assertEquals(true, prefs.openAdEnabled)
        assertEquals(false, prefs.jumpAdEnabled)
        assertEquals(true, prefs.nativeAdEnabled)
        assertEquals(140L, AppUpdateProvider.getUpdateBean().versionCode)
        assertEquals("6.4.0", AppUpdateProvider.getUpdateBean().versionName)

        prefs.openAdEnabled = false   // a stored switch is kept
        server.stop()
        runBlocking { viewModel.loadAdEcmpLimit(app.packageName) }
        assertEquals(false, prefs.openAdEnabled)
    }

    @Test
    fun reachabilityFollowsTheServer() {
        MainViewModel(app).loadInitialData()
        settle { network.ApiService.googleReachable }
        assertTrue(network.ApiService.googleReachable)
        server.stop()
        MainViewModel(app).loadInitialData()
        settle { !network.ApiService.googleReachable }
        assertFalse(network.ApiService.googleReachable)
    }

    @Test
    fun historySavedByOneSyncerLoadsForTheSameUserOnly() {
        val prefs = AppPreferences(app)
        HistorySyncer.create(app.packageName, "alice", prefs).save(TemperatureHistoryBean(1000L, 24.5f))
        var alice: List<TemperatureHistoryBean>? = null
        var bob: List<TemperatureHistoryBean>? = null
        settle {
            HistorySyncer.create(app.packageName, "alice", prefs).load(0, 2000) { alice = it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            alice?.isNotEmpty() == true
        }
        assertEquals(24.5f, alice!!.single().temperature)
        HistorySyncer.create(app.packageName, "bob", prefs).load(0, 2000) { bob = it }
        settle { bob != null }
        assertEquals(emptyList<TemperatureHistoryBean>(), bob)
    }

    @Test
    fun uploadsReachTheServer() {
        val client = ApiClient(app)
        assertTrue(runBlocking { client.uploadTemperatures(UploadRequest("u1", listOf(TemperatureHistoryBean(5L, 20f)))) })
        assertTrue(runBlocking { client.uploadTransitions(UploadRequest("u1", listOf(TransitionBean(6L, 3, 0)))) })
        assertEquals("u1", server.uploads("temperature").single()["userId"].asString)
        assertEquals(3, server.uploads("transition").single()["data"].asJsonArray[0].asJsonObject["activity"].asInt)
        server.stop()
        assertFalse(runBlocking { client.uploadTemperatures(UploadRequest("u1", emptyList())) })
    }
}

package com.solrevia.batterytemperature.mitemperature

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.ad.core.RetrofitProvider
import app.settings.AppPreferences
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean
import com.solrevia.batterytemperature.mitemperature.worker.MiTemperatureCollectWorker
import com.solrevia.batterytemperature.mitemperature.worker.TemperatureUploadWorker
import com.solrevia.batterytemperature.room.DataBase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer

@RunWith(RobolectricTestRunner::class)
class ThermometerWorkersTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: LocalServer

    @Before
    fun startServer() {
        server = LocalServer.start()
        System.setProperty(RetrofitProvider.SERVER_PROPERTY, server.url)
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty(RetrofitProvider.SERVER_PROPERTY)
        val field = DataBase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as DataBase?)?.close()
        field.set(null, null)
    }

    @Test
    fun uploadSendsUnsentRowsWithTheUserIdAndMarksThemOnlyWhenTaken() {
        val db = DataBase.getInstance(app)
        runBlocking {
            java.util.concurrent.Executors.newSingleThreadExecutor().submit {
                db.miTemperatureDao.insert(MiTemperatureHistoryBean(1, 1000L, 250, 40, 240))
                db.temperatureDao.insert(TemperatureHistoryBean(2000L, 30f))
            }.get()
        }
        val worker = TestListenableWorkerBuilder<TemperatureUploadWorker>(app).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        val userId = AppPreferences(app).userId
        assertEquals(userId, server.uploads("mi_temperature").single()["userId"].asString)
        assertEquals(250, server.uploads("mi_temperature").single()["data"].asJsonArray[0].asJsonObject["highTemperature"].asInt)
        assertEquals(30f, server.uploads("temperature").single()["data"].asJsonArray[0].asJsonObject["temperature"].asFloat)
        assertEquals(0, runBlocking { db.temperatureDao.getNotUploaded() }.size)

        // a server that is down takes nothing: the rows stay unsent
        java.util.concurrent.Executors.newSingleThreadExecutor().submit { db.temperatureDao.insert(TemperatureHistoryBean(3000L, 31f)) }.get()
        server.stop()
        assertEquals(ListenableWorker.Result.failure(), runBlocking { TestListenableWorkerBuilder<TemperatureUploadWorker>(app).build().doWork() })
        assertEquals(1, runBlocking { db.temperatureDao.getNotUploaded() }.size)
    }

    @Test
    fun collectionWithoutAChosenThermometerFails() {
        val worker = TestListenableWorkerBuilder<MiTemperatureCollectWorker>(app).build()
        assertEquals(ListenableWorker.Result.failure(), runBlocking { worker.doWork() })
    }
}

package app.battery

import android.content.Context
import com.solrevia.batterytemperature.bean.WorkerTestBean
import com.solrevia.batterytemperature.room.DataBase
import com.solrevia.batterytemperature.room.WorkerTestDao
import java.util.concurrent.Executors

class WorkerTestRepository(context: Context) {
    val dao: WorkerTestDao by lazy {
        DataBase.getInstance(context).workerTestDao
    }

    private fun insertWorkerTest(workerTestBean: WorkerTestBean) {
        dao.insert(workerTestBean)
    }

    /**
     * Each insert runs on its own new thread, so the caller never waits on the database and
     * separate saves have no guaranteed order.
     */
    fun saveWorkerTest(workerTestBean: WorkerTestBean) {
        Executors.newSingleThreadExecutor().execute {
            insertWorkerTest(workerTestBean)
        }
    }
}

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
     * Inserts run in turn on one shared thread, so the caller never waits on the database.
     */
    fun saveWorkerTest(workerTestBean: WorkerTestBean) {
        executor.execute {
            insertWorkerTest(workerTestBean)
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}

package com.solrevia.batterytemperature.room

/** DataBase keeps its instance for the process; each test gets a fresh one on its own files. */
fun closeDataBase() {
    val field = DataBase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as DataBase?)?.close()
    field.set(null, null)
}

/** androidx keeps its view-model factory, with the first test's Application, for the process. */
fun resetViewModelFactory() {
    androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}

/** Waits up to 5 s for work handed to other threads (Room, coroutines), running the main looper. */
fun settle(until: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!until() && System.currentTimeMillis() < end) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

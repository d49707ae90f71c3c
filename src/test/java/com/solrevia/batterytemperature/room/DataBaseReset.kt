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

package com.solrevia.batterytemperature.room

/** DataBase keeps its instance for the process; each test gets a fresh one on its own files. */
fun closeDataBase() {
    val field = DataBase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as DataBase?)?.close()
    field.set(null, null)
}

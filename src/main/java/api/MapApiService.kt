package api

/**
 * The map server; the app makes no call to it.
 */
interface MapApiService

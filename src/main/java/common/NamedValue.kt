package common

/**
 * An ad placement id paired with its unit id.
 */
data class NamedValue(val id: String, val unitId: String)

/*
 * Immutable value holder for a short app name, three ad-display flags and an integer percentage.
 */
package com.solrevia.batterytemperature.bean

data class AdEcmpLimitBean(
    val app_short_name:String,
    val show_open_ad:Boolean,
    val show_jump_ad:Boolean,
    val show_native_ad:Boolean,
    val qq_percent:Int
)

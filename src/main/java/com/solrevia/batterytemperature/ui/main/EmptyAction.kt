/*
 * A single shared function object whose call does nothing.
 */
package com.solrevia.batterytemperature.ui.main

object EmptyAction: () -> Unit {
    override fun invoke() {
    }
}

/*
 * Abstract class with no fields or methods of its own.
 */
package com.solrevia.batterytemperature.mitemperature.utils;

public abstract class UtilsPlaceholder {
}

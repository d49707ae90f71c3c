/*
 * Reports whether the current configuration is in night mode; an undefined night setting counts as
 * not night.
 */
package app.ad.ui

import android.content.Context
import android.content.res.Configuration

val Context.isNightMode: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

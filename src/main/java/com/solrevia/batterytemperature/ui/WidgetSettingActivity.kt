/*
 * Lets the user pick the text color for one home-screen widget, identified by the id in the
 * launching intent, over a live preview of the current temperature drawn on the wallpaper. Picker
 * changes only update the preview and a field. The confirm menu item saves the color for that id,
 * returns it to the caller and broadcasts a widget update. If the wallpaper cannot be read, one of
 * two storage-permission requesters is used, and both report back through a single callback that
 * retries the wallpaper load.
 */
package com.solrevia.batterytemperature.ui

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import app.ad.core.PermissionRequester
import app.battery.TemperatureSensor
import app.settings.AppLogger
import app.settings.AppPreferences
import app.settings.StorageAccessHelper
import app.settings.TemperatureFormatter
import app.settings.WallpaperDrawableHelper
import colorpicker.OnColorSelectedListener
import com.google.common.base.Stopwatch
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.databinding.ActivityWidgetSettingBinding
import com.zenvirex.baselib.baseui.BaseActivity
import com.zenvirex.baselib.baseui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import config.AppConfigState
import java.util.concurrent.TimeUnit

class WidgetSettingActivity : BaseActivity<BaseViewModel>(), OnColorSelectedListener {

    private val binding: ActivityWidgetSettingBinding by lazy {
        ActivityWidgetSettingBinding.inflate(layoutInflater)
    }
    private val widgetSettings by lazy {
        AppPreferences(this)
    }
    private var color = Color.WHITE
    private var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stopwatch = Stopwatch.createStarted()
        setContentView(binding.root)
        val extra = intent.extras
        // The launching intent must carry extras. A missing widget id becomes
        // INVALID_APPWIDGET_ID, so the color is read and later saved under that value.
        appWidgetId = extra!!.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
        // Starts from the color already stored for this widget, so reopening the screen shows the
        // saved choice.
        color =  widgetSettings.getColorPicker(appWidgetId)
        binding.colorPicker.setColorListener(this)
        binding.temperatureText.setTextColor(color)
        // The three logs print cumulative milliseconds since onCreate began. The wallpaper
        // coroutine is only launched before the second log, so its load time is not counted.
        Log.i("widget view time","${stopwatch.elapsed(TimeUnit.MILLISECONDS)}")
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val wallpaper = WallpaperDrawableHelper.getWallpaperDrawable(
                    this@WidgetSettingActivity
                )
                // Views are only touched on the main thread.
                withContext(Dispatchers.Main) { binding.iconView.setImageDrawable(wallpaper) }
            } catch (e: Exception) {
                // The wallpaper could not be read: ask for storage access on the main thread
                withContext(Dispatchers.Main) {
                    // The newer requester is used above API level 31 (S) only when the app config
                    // says this is not a Google Play build. Every other case uses the legacy
                    // read/write external storage request.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S && !AppConfigState.appConfig.getIsGooglePlay()) {
                        permissionRequester.requestStoragePermission()

                    } else {
                        legacyStoragePermission.checkAndRequest()
                    }
                }
            }

        }
        Log.i("widget drawable time","${stopwatch.elapsed(TimeUnit.MILLISECONDS)}")
        // Reads the temperature once and formats it in the stored unit. A later change is not
        // reflected in the preview.
        TemperatureSensor(this@WidgetSettingActivity).observeOnce {
            binding.temperatureText.text= TemperatureFormatter.format(it,widgetSettings.temperatureUnit)
        }
        Log.i("widget temperature time","${stopwatch.elapsed(TimeUnit.MILLISECONDS)}")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Runs on every focus gain, resetting the picker to the color held in the field,
            // including one chosen before focus was lost.
            binding.colorPicker.setColor(color, false)
        }
    }
    /**
     * Nothing is persisted here. The choice survives only if the user confirms through the menu.
     */
    override fun onColorSelected(color: Int) {
        this.color = color
        binding.temperatureText.setTextColor(color)
        AppLogger.log("dtw", "color：$color")
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_setting, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_activity_setting_confirm -> {
                // The color is saved before the result and broadcast, so the widget reads the new
                // value when it redraws.
                widgetSettings.setColorPicker(appWidgetId, color)
                val intent = Intent()
                intent.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
                )
                // RESULT_OK with the widget id tells the widget host that configuration succeeded.
                setResult(RESULT_OK, intent)

                // Ask the widget provider to redraw this widget with the chosen color
                val widgetUpdateIntent = Intent()
                widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                // Restricting the package keeps the update broadcast inside this app.
                widgetUpdateIntent.setPackage(packageName)
                val bundle = Bundle()
                bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
                widgetUpdateIntent.putExtras(bundle)
                sendBroadcast(widgetUpdateIntent)
                finish()
            }
        }

        // Still returns the superclass result after finish(), for both the confirm item and any
        // other item.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Both requesters are created as property initializers, so they exist from construction,
     * before onCreate runs.
     */
    private val permissionRequester = StorageAccessHelper(this) { hasPermission ->
        onPermissionResult(hasPermission)
    }

    private val legacyStoragePermission = PermissionRequester(
        this,
        { hasPermission ->
            onPermissionResult(hasPermission)
        },
        R.string.permission_storage,
        R.string.c,
        R.string.h,
        true,
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    )


    /**
     * Retries the wallpaper load whatever the permission result is. If it throws again, the error
     * is dropped and the preview stays without a wallpaper.
     */
    private fun onPermissionResult(hasPermission: Boolean) {
        try {
            binding.iconView.setImageDrawable(
                WallpaperDrawableHelper.getWallpaperDrawable(
                    this
                )
            )
        } catch (_: Exception) {
        }
    }
}

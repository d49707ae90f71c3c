/*
 * Runs the main battery temperature screen: it shows the current reading, a predicted value and a
 * history chart, plus banner and interstitial ads for non-Pro builds. onCreate asks the view model
 * to start services, register the battery receiver and load history, then collects three of its
 * flows; two collectors get this activity so they can write to its views. showChart keeps the
 * chart's data, and onDataClick later uses it to fill the day and night progress bars and animate
 * points from them to the tapped chart spot. onStart starts temperature observation and onStop
 * stops it. In Pro builds a license check reports back through isPro, which removes the ads.
 */
package com.solrevia.batterytemperature.ui.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.bean.BTLineDataBean
import com.solrevia.batterytemperature.customview.BTLine
import com.solrevia.batterytemperature.customview.TemperaturePointView
import com.solrevia.batterytemperature.databinding.ActivityMainBinding
import com.solrevia.batterytemperature.models.AdMobile
import app.ads.AdManager
import app.settings.TemperatureFormatter
import androidx.lifecycle.lifecycleScope
import com.solrevia.batterytemperature.bean.AdData
import com.solrevia.batterytemperature.util.DisplayUtil
import config.AppConfigState
import kotlinx.coroutines.launch
import com.solrevia.batterytemperature.ui.BaseActivity
import com.solrevia.batterytemperature.ui.LaunchActivity
import com.solrevia.batterytemperature.ui.setting.SettingActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import n0.ActivityHelper
import n0.LicenseCheckUtil
import n0.ViewStyleHelper

class MainActivity : BaseActivity<MainViewModel>(), View.OnClickListener, BTLine.OnDataClickListener, LicenseCheckUtil.LicenseCheckListener {
    /**
     * Inflated on first use; setContentView in onCreate displays this same instance, so every
     * later binding access reaches the views on screen.
     */
    val binding: ActivityMainBinding by lazy { ActivityMainBinding.inflate(layoutInflater) }
    /** The preferences the screen reads the temperature unit from. */
    val settings get() = sharedPreferencesUtil
    /**
     * Only onDataClick formats with this, and that runs on the UI thread, which matters because
     * SimpleDateFormat keeps mutable state.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
    /**
     * Null until showChart runs, and onDataClick does nothing while it is null.
     */
    private var btLineDataBean: BTLineDataBean? = null//bt数据
    private var watchAD: MenuItem? = null//广告图标
    /**
     * One Toast is reused, and each click cancels it before showing, so a new prompt replaces the
     * old one instead of queueing behind it.
     */
    private val toastInfo: Toast by lazy { Toast.makeText(this, R.string.ui_prompt_setting, Toast.LENGTH_SHORT) }//提示信息
    private val licenseCheckUtil: LicenseCheckUtil by lazy { LicenseCheckUtil(this) }//订阅检测工具类

    //banner-------------------------------------
    private val MainBanner = "MainBanner"
    private val BannerId = "YOUR_BANNER_AD_UNIT_ID"

    //插页广告-------------------------------------
    private val MainInterstitial = "MainInterstitial"
    private val InterstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    /**
     * Destroyed both when isPro reports a Pro user and in onDestroy.
     */
    private val adManager: AdManager by lazy { AdManager(AdData()) }
    private val adMobile: AdMobile by lazy { AdMobile(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enables the launcher component before any layout work.
        showApplicationIcon(true)//展示图标
        setContentView(binding.root)
        // The ad eCPM limit and the initial data load only when the IsGuanWang flag is set.
        if (AppConfigState.IsGuanWang) {
            lifecycleScope.launch { viewModel.loadAdEcmpLimit(packageName) }
            viewModel.loadInitialData()
        }
        // Setting elevation to zero removes the action bar shadow; the version check keeps this
        // call to API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportActionBar?.elevation = 0F
        }
        // Runs before the collectors start, so click listeners and theme colours are already set
        // when data arrives.
        initView()

        viewModel.startServices()
        viewModel.loadRecentHistory(this)
        viewModel.registerBatteryReceiver()
        viewModel.computeSignatureHash(this)
        viewModel.loadInitialHistory(this, sharedPreferencesUtil)
        // These coroutines run in lifecycleScope, so collection ends when the activity is
        // destroyed.
        lifecycleScope.launch { viewModel.temperatureFlow.collect(TemperatureTextCollector(this@MainActivity)) }
        lifecycleScope.launch { viewModel.chartData.collect(ChartDataCollector(this@MainActivity)) }
        lifecycleScope.launch { viewModel.predictionFlow.collect { onPredictionTemperature(it) } }
        ActivityHelper().showDuePrompts(this)

        // The check only runs in Pro builds; this activity is passed as the listener, and its
        // isPro override handles the result.
        if (AppConfigState.IsPro)
            licenseCheckUtil.b(this)

    }

    /**
     * 初始化组件
     */
    private fun initView() {
        if (! AppConfigState.IsPro) {
            // The IsGuanWang flag together with isQqAdShown picks the AdMobile banner; otherwise
            // the AdManager banner is used, up to a count limit.
            if (AppConfigState.IsGuanWang && sharedPreferencesUtil.isQqAdShown())
                adMobile.loadAdMobileBanner(binding.adViewContent)
            else if ((sharedPreferencesUtil.getAdShownCount(MainBanner) < 10).also { if(!it) FirebaseCrashlytics.getInstance().recordException(Exception("banner ad open too much")) }) {
                sharedPreferencesUtil.recordAdShown(MainBanner)
                // The count is recorded before the banner is attached; the lambda hides the
                // container when AdManager invokes it.
                adManager.attachFeed(binding.adViewContent, this, 0, false, true) { binding.adViewContent.visibility = View.GONE }
            }
        }
        binding.temperatureText.setOnClickListener(this)
        binding.textPrediction.setOnClickListener(this)
        binding.chart.setOnDataClickListener(this)
        // Only theme 0 gets these explicit dark text colours and day/night backgrounds; other
        // themes keep the layout's colours.
        if (themePosition == 0) {//非暗黑模式
            binding.temperatureText.setTextColor(ContextCompat.getColor(this, R.color.black))
            binding.textPrediction.setTextColor(ContextCompat.getColor(this, R.color.black))
            binding.viewDay.background = ContextCompat.getDrawable(this, R.drawable.background_progressbar_day)
            binding.viewNight.background = ContextCompat.getDrawable(this, R.drawable.background_progressbar_night)
            binding.btprogressDay.setTextColor(Color.BLACK)
            binding.textDay.setTextColor(Color.BLACK)
            binding.textDayPrompt.setTextColor(Color.BLACK)
            binding.chart.setTextColor(Color.DKGRAY)
        }
        // consumeShowGuideView decides whether the guide is shown. Each tag holds the guide text
        // for its view, and the empty view is made visible so the guide can point at it; onStart
        // hides it again when loadOnKeyChange returns true.
        if (sharedPreferencesUtil.consumeShowGuideView()) {
            binding.temperatureText.tag = getString(R.string.ui_reset_info)
            binding.chart.tag = getString(R.string.ui_load_bt_data)
            binding.emptyView.tag = getString(R.string.ui_no_data)
            binding.emptyView.visibility = View.VISIBLE
            ViewStyleHelper.showGuide(this, binding.temperatureText, binding.chart, binding.emptyView)
        }
    }

    /**
     * 展示、隐藏图标
     */
    private fun showApplicationIcon(isShow: Boolean) {
        // DONT_KILL_APP changes the component state without stopping the running process; onCreate
        // only ever passes true.
        val componentName = ComponentName(this, LaunchActivity::class.java)
        if (isShow) //show
            packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        else //hidden
            packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
    }

    /**
     * For a Pro user the ads are torn down and their container hidden; otherwise a no-license
     * toast is shown.
     */
    override fun isPro(isProUser: Boolean) {
        if (isProUser) {
            adManager.destroy()
            binding.adViewContent.visibility = View.GONE
        } else
            showToastRes(R.string.ui_license_none)
    }

    /** Keeps the chart's data for the day detail; ChartDataCollector draws it. */
    fun showChart(btLineDataBean: BTLineDataBean) {
        this.btLineDataBean = btLineDataBean
    }

    override fun onStart() {
        super.onStart()
        // Paired with stopCollecting in onStop, so temperature updates are only observed while the
        // screen is visible.
        viewModel.observeTemperatureUpdates()
        // The empty view is hidden whenever a sign-in reloads the history on start.
        if (viewModel.loadOnKeyChange(this, sharedPreferencesUtil)) {
            binding.emptyView.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager.destroy()
        licenseCheckUtil.c()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopCollecting()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.temperatureText -> {
                toastInfo.cancel()
                toastInfo.setText(R.string.ui_prompt_setting)
                // The temperature prompt appears at the top left and the prediction prompt at the
                // top right, both 35dp below the top.
                toastInfo.setGravity(Gravity.TOP or Gravity.LEFT, 0, DisplayUtil.dpToPx(35f))
                toastInfo.show()
            }
            R.id.textPrediction -> {
                var resource = R.string.ui_prompt_prediction
                val data = binding.textPrediction.text
                // While the prediction text still reads "...", no estimate has arrived, so the
                // no-prediction prompt is shown instead.
                if (("...".contentEquals(data))) resource = R.string.ui_prompt_prediction_none
                toastInfo.cancel()
                toastInfo.setText(resource)
                toastInfo.setGravity(Gravity.TOP or Gravity.RIGHT, 0, DisplayUtil.dpToPx(35f))
                toastInfo.show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        watchAD = menu.findItem(R.id.menuItemWatchAD)
        // The watch-ad item starts hidden, and the ad loaders below are given the item.
        watchAD?.setVisible(false)
        if (! AppConfigState.IsPro) {
            // 加载广告
            if(AppConfigState.IsGuanWang && sharedPreferencesUtil.isQqAdShown()){
                watchAD?.let { adMobile.loadInterstitialAd(this, it) }
            }
            else
                watchAD?.let { adManager.initInterstitial(this, it, false, true, true, false) }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuItemSetting -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /** "..." stays until recent records give an estimate. */
    private fun onPredictionTemperature(temperature: Float?) {
        // Null or NaN values are ignored, so the last shown value, or "...", stays on screen.
        if (temperature == null || temperature.isNaN()) return
        val degree = sharedPreferencesUtil.temperatureUnit
        binding.textPrediction.text = TemperatureFormatter.format(
            temperature, degree
        )
    }

    /**
     * position indexes both series of the stored chart data. endPosition holds chart-local
     * coordinates for each point to animate, and colors gives each point's colour.
     */
    override fun onDataClick(
        position: Int,
        endPosition: Array<FloatArray>,
        colors: IntArray,
        size: Int,
        isLeft: Boolean
    ) {
        btLineDataBean?.let { bean ->
            // The chart's data is already in the chosen unit.
            binding.btprogressDay.setText(TemperatureFormatter.formatInUnit(bean.series1[position].getValue(), sharedPreferencesUtil.temperatureUnit))
            binding.btprogressNight.setText(TemperatureFormatter.formatInUnit(bean.series2[position].getValue(), sharedPreferencesUtil.temperatureUnit))
            // Progress is the value's fraction of the chart's min to max range: with min 20, max
            // 40 and value 30 it is (30 - 20) / (40 - 20) = 0.5.
            binding.btprogressDay.progress = (bean.series1[position].getValue() - binding.chart.minTempData.getValue()) / (binding.chart.maxTempData.getValue() - binding.chart.minTempData.getValue())
            binding.btprogressNight.progress = (bean.series2[position].getValue() - binding.chart.minTempData.getValue()) / (binding.chart.maxTempData.getValue() - binding.chart.minTempData.getValue())
            binding.textDay.text = simpleDateFormat.format(bean.series1[position].timeMillis)
            binding.textNight.text = simpleDateFormat.format(bean.series2[position].timeMillis)
            // Start points are window coordinates: each bar's window location plus its own
            // startPoint offset, so they share the chart's coordinate space.
            val startPoint = arrayOfNulls<Point>(2)
            val location = IntArray(2)
            binding.btprogressDay.getLocationInWindow(location)
            startPoint[0] = Point(location[0] + binding.btprogressDay.startPoint.x, location[1] + binding.btprogressDay.startPoint.y)
            binding.btprogressNight.getLocationInWindow(location)
            startPoint[1] = Point(location[0] + binding.btprogressNight.startPoint.x, location[1] + binding.btprogressNight.startPoint.y)
            binding.chart.getLocationInWindow(location)
            // Each end point gets the chart's window offset plus a horizontal nudge that uses
            // integer division on size. For example, size 120 gives 120/60+2 = 4dp when isLeft and
            // -120/40+1 = -2dp otherwise.
            endPosition.forEachIndexed() { index, it ->
                val newEndPoint = Point(
                    location[0] + it[0].toInt() + if (isLeft) DisplayUtil.dpToPx(size / 60 + 2) else DisplayUtil.dpToPx(-size / 40 + 1),
                    location[1] + it[1].toInt()
                )
                // Each point view is added to the window's decor view so its flight can pass over
                // every other view on screen; entry index pairs it with the start point and colour
                // at that same index.
                val pointView = TemperaturePointView(this)
                (window.decorView as ViewGroup).addView(pointView)
                pointView.fly(
                    endPoint = newEndPoint,
                    startPoint = startPoint[index] as Point,
                    size = size,
                    color = colors[index],
                    pointRadius = DisplayUtil.dpToPx(4f),
                    isLeft = isLeft
                )
            }
        }
    }

}

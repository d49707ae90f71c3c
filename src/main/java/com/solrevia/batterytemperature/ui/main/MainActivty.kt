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
import com.solrevia.batterytemperature.models.AdModel
import com.solrevia.batterytemperature.ui.BaseActivity
import com.solrevia.batterytemperature.ui.LaunchActivity
import com.solrevia.batterytemperature.ui.setting.SettingActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import k0.AppFlags
import m0.MainPresenter
import n0.ActivityHelper
import n0.DensityUtil
import n0.LicenseCheckUtil
import n0.TemperatureFormatter
import n0.ViewStyleHelper

class MainActivty : BaseActivity<MainViewModel>(), MainView, View.OnClickListener, BTLine.OnDataClickListener, LicenseCheckUtil.LicenseCheckListener {
    private val binding: ActivityMainBinding by lazy { ActivityMainBinding.inflate(layoutInflater) }
    private val mainPresenter: MainPresenter by lazy { MainPresenter(this) }
    /**
     * Only onItemClick formats with this, and that runs on the UI thread, which matters because
     * SimpleDateFormat keeps mutable state.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
    private var btLineDataBean: BTLineDataBean? = null//bt数据
    private var watchAD: MenuItem? = null//广告图标
    private val toastInfo: Toast by lazy { Toast.makeText(this, R.string.ui_prompt_setting, Toast.LENGTH_SHORT) }//提示信息
    private val licenseCheckUtil: LicenseCheckUtil by lazy { LicenseCheckUtil(this) }//订阅检测工具类

    //banner-------------------------------------
    private val MainBanner = "MainBanner"
    private val BannerId = "YOUR_BANNER_AD_UNIT_ID"

    //插页广告-------------------------------------
    private val MainInterstitial = "MainInterstitial"
    private val InterstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    private val adModel: AdModel by lazy { AdModel(this, InterstitialId, this) }
    private val adMobile: AdMobile by lazy { AdMobile(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showApplicationIcon(true)//展示图标
        setContentView(binding.rootView)
        if (AppFlags.IsGuanWang) {
            viewModel.requestAppConfig()
            viewModel.checkConnectionToGoogle()
        }
        // The action bar elevation is cleared only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportActionBar?.elevation = 0F
        }
        initView()

        mainPresenter.k()
        mainPresenter.z(this)
        mainPresenter.B()
        mainPresenter.n(this)
        mainPresenter.o(this, sharedPreferencesUtil)
        mainPresenter.j(sharedPreferencesUtil)
        ActivityHelper().a(this)

        if (AppFlags.IsPro)
            licenseCheckUtil.b(this)

    }

    /**
     * 初始化组件
     */
    private fun initView() {
        if (! AppFlags.IsPro) {
            if (AppFlags.IsGuanWang && sharedPreferencesUtil.d())
                adMobile.g(binding.adViewContent)
            else adModel.a(
                binding.adViewContent, BannerId, { sharedPreferencesUtil.r(MainBanner) },
                { adModel.b(binding.adViewContent) }, { (sharedPreferencesUtil.c(MainBanner) < 10).also { if(!it) FirebaseCrashlytics.getInstance().recordException(Exception("banner ad open too much")) } }
            )
        }
        binding.textDevice.setOnClickListener(this)
        binding.textPrediction.setOnClickListener(this)
        binding.btline.setOnDataClickListener(this)
        // Theme 0 is the non-dark mode, which needs dark text and the light progress backgrounds.
        if (themePosition == 0) {//非暗黑模式
            binding.textDevice.setTextColor(ContextCompat.getColor(this, R.color.black))
            binding.textPrediction.setTextColor(ContextCompat.getColor(this, R.color.black))
            binding.viewDay.background = ContextCompat.getDrawable(this, R.drawable.background_progressbar_day)
            binding.viewNight.background = ContextCompat.getDrawable(this, R.drawable.background_progressbar_night)
            binding.btprogressDay.setTextColor(Color.BLACK)
            binding.textDay.setTextColor(Color.BLACK)
            binding.textDayPrompt.setTextColor(Color.BLACK)
            binding.btline.setTextColor(Color.DKGRAY)
        }
        if (sharedPreferencesUtil.p()) {
            binding.textDevice.tag = getString(R.string.ui_reset_info)
            binding.btline.tag = getString(R.string.ui_load_bt_data)
            binding.textSuitviewEmpty.tag = getString(R.string.ui_no_data)
            binding.textSuitviewEmpty.visibility = View.VISIBLE
            ViewStyleHelper.c(this, binding.textDevice, binding.btline, binding.textSuitviewEmpty)
        }
    }

    /**
     * 展示、隐藏图标
     */
    private fun showApplicationIcon(isShow: Boolean) {
        val packageManager = packageManager
        val componentName = ComponentName(this, LaunchActivity::class.java)
        if (isShow) //show
            // DONT_KILL_APP changes the component state without stopping the running process.
            // onCreate always passes true, so LaunchActivity is re-enabled on every start.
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
     * Callers get the application context, which outlives this activity.
     */
    override fun getContext(): Context = applicationContext

    override fun isPro(isProUser: Boolean) {
        if (isProUser) {
            adModel.d()
            binding.adViewContent.visibility = View.GONE
        } else
            showToast(R.string.ui_license_none)
    }

    override fun onBtLineData(btLineDataBean: BTLineDataBean) {
        this.btLineDataBean = btLineDataBean
        // The empty-data view follows whether the first list in the bean is empty.
        if (btLineDataBean.a().size == 0) binding.textSuitviewEmpty.visibility = View.VISIBLE
        else binding.textSuitviewEmpty.visibility = View.GONE
        binding.btline.setLineColor(
            intArrayOf(
                ContextCompat.getColor(this, R.color.text_day),
                ContextCompat.getColor(this, R.color.text_night)
            ),
            intArrayOf(
                ContextCompat.getColor(this, R.color.btline_end_day),
                ContextCompat.getColor(this, R.color.btline_end_night)
            )
        )
        binding.btline.setData(btLineDataBean.a(), btLineDataBean.b())
    }

    override fun onStart() {
        super.onStart()
        mainPresenter.A()
        val thisActivity = this
        // The empty view is hidden whenever the presenter check returns true on start.
        if (mainPresenter.x(thisActivity, sharedPreferencesUtil)) {
            binding.textSuitviewEmpty.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        licenseCheckUtil.c()
    }

    override fun onStop() {
        super.onStop()
        mainPresenter.C()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.textDevice -> {
                // Cancelling the previous toast before showing again keeps repeated taps from
                // queueing toasts.
                if (toastInfo != null) toastInfo.cancel()
                toastInfo.setText(R.string.ui_prompt_setting)
                toastInfo.setGravity(Gravity.TOP or Gravity.LEFT, 0, DensityUtil.a(35f))
                toastInfo.show()
            }
            R.id.textPrediction -> {
                var resource = R.string.ui_prompt_prediction
                val data = binding.textPrediction.text
                // When the prediction text is "...", a different prompt is shown instead of the
                // normal one.
                if (("...".contentEquals(data))) resource = R.string.ui_prompt_prediction_none
                if (toastInfo != null) toastInfo.cancel()
                toastInfo.setText(resource)
                toastInfo.setGravity(Gravity.TOP or Gravity.RIGHT, 0, DensityUtil.a(35f))
                toastInfo.show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        watchAD = menu.findItem(R.id.menuItemWatchAD)
        // The item starts hidden. For pro users no ad loader receives it, so it stays hidden.
        watchAD?.setVisible(false)
        if (! AppFlags.IsPro) {
            // 加载广告
            if(AppFlags.IsGuanWang && sharedPreferencesUtil.d()){
                watchAD?.let { adMobile.i(this, it) }
            }
            else
                watchAD?.let { adModel.c(it, MainInterstitial) }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuItemWatchAD -> {
                adModel.c(item, MainInterstitial)
            }
            R.id.menuItemSetting -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDeviceTemperature(temperature: Float) {
        val degree = sharedPreferencesUtil.j()
        binding.textDevice.text = TemperatureFormatter.d(
            temperature, degree
        )
    }

    override fun onPredictionTemperature(temperature: Float) {
        val degree = sharedPreferencesUtil.j()
        binding.textPrediction.text = TemperatureFormatter.d(
            temperature, degree
        )
    }

    override fun onItemClick(
        position: Int,
        endPosition: Array<FloatArray>,
        colors: IntArray,
        size: Int,
        isLeft: Boolean
    ) {
        btLineDataBean?.let { bean ->
            binding.btprogressDay.setText(TemperatureFormatter.e(bean.a()[position].g()))
            binding.btprogressNight.setText(TemperatureFormatter.e(bean.b()[position].g()))
            // This is the bar's fraction between the chart's min and max. For example, day 30 with
            // min 20 and max 40 gives (30-20)/(40-20) = 0.5.
            binding.btprogressDay.progress = (bean.a()[position].g() - binding.btline.minTempData.f()) / (binding.btline.maxTempData.f() - binding.btline.minTempData.f())
            binding.btprogressNight.progress = (bean.b()[position].g() - binding.btline.minTempData.f()) / (binding.btline.maxTempData.f() - binding.btline.minTempData.f())
            binding.textDay.text = simpleDateFormat.format(bean.a()[position].h())
            binding.textNight.text = simpleDateFormat.format(bean.a()[position].h())
            val startPoint = arrayOfNulls<Point>(2)
            // This one array is reused by all three getLocationInWindow calls, and each call
            // overwrites it, so each window point must be built right after its own call.
            val location = IntArray(2)
            binding.btprogressDay.getLocationInWindow(location)
            // Adding the bar's own start offset to its window position turns a view-local point
            // into window coordinates.
            startPoint[0] = Point(location[0] + binding.btprogressDay.startPoint.x, location[1] + binding.btprogressDay.startPoint.y)
            binding.btprogressNight.getLocationInWindow(location)
            startPoint[1] = Point(location[0] + binding.btprogressNight.startPoint.x, location[1] + binding.btprogressNight.startPoint.y)
            binding.btline.getLocationInWindow(location)
            // Each end point is paired by index with startPoint and colors: index 0 is the day bar
            // and index 1 the night bar. startPoint holds only two entries.
            endPosition.forEachIndexed() { index, it ->
                val newEndPoint = Point(
                    location[0] + it[0].toInt() + if (isLeft) DensityUtil.a(size / 60 + 2) else DensityUtil.a(-size / 40 + 1),
                    location[1] + it[1].toInt()
                )
                val pointView = TemperaturePointView(this)
                (window.decorView as ViewGroup).addView(pointView)
                pointView.b(
                    endPoint = newEndPoint,
                    startPoint = startPoint[index] as Point,
                    size = size,
                    color = colors[index],
                    pointRadius = DensityUtil.a(4f),
                    isLeft = isLeft
                )
            }
        }
    }

}

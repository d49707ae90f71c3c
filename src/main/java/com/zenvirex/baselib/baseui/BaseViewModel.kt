/*
 * Base view model that sends Retrofit requests through runApi, which turns HTTP failures, empty
 * bodies and thrown exceptions into null and can drive the loading and errorMessage LiveData.
 * Services come from getApi and are built lazily. findAppInfo fetches a remote list of app entries
 * and picks the one matching a short name. loadAdEcmpLimit parses that entry with Gson and copies
 * ad settings into preferences.
 */
package com.zenvirex.baselib.baseui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import api.ApiService
import api.MapApiService
import app.ad.core.AdPreferences
import app.ad.core.RetrofitProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenvirex.baselib.R
import com.solrevia.batterytemperature.bean.AdEcmpLimitBean
import battery.AppUpdateProvider
import retrofit2.Response
import java.io.File

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built on first read, so preferences are not opened until needed.
     */
    open val preferences: AdPreferences by lazy { AdPreferences(application) }

    private val apiService = lazy { getApi(ApiService::class.java, "https://config.example/raw/master/app/src/main/assets/") }

    private val mapApi = lazy { getApi(MapApiService::class.java, "https://apis.map.qq.com/") }

    val errorMessage = MutableLiveData<String>()

    val loading = MutableLiveData<Boolean>()

    protected open fun getApiService(): ApiService {
        return apiService.value
    }

    protected fun <T> getApi(tClass: Class<T>, baseUrl: String, isLog: Boolean = false, timeout: Long = 10L): T {
        // 启用缓存
        val cacheDir = File(getApplication<Application>().externalCacheDir, "retrofit")
        return RetrofitProvider.getRetrofit(baseUrl, cacheDir, isLog, timeout).create(tClass)
    }

    // isOriginal 为 true 时即使 body 为空也直接返回
    private fun handleResponse(response: Response<*>, showError: Boolean, isOriginal: Boolean): Any? {
        if (response.isSuccessful) {
            // When isOriginal is true, a successful response with a null body is returned as null
            // without posting empty_data.
            return if (isOriginal || response.body() != null) {
                response.body()
            } else {
                if (showError) {
                    errorMessage.value = getApplication<Application>().getString(R.string.empty_data)
                }
                null
            }
        } else {
            if (showError) {
                // For a 404 with message Not Found, the posted text is Not Found;HttpCode:404.
                errorMessage.value = response.message().let { it ?: getApplication<Application>().getString(R.string.request_error) } + ";HttpCode:" + response.code()
            }
            return null
        }
    }

    /**
     * Returns the handled body or null. LiveData setValue needs the main thread, so call this from
     * a main-thread coroutine when showLoading or showError is set.
     */
    suspend fun runApi(showLoading: Boolean = false, showError: Boolean = false, isOriginal: Boolean = false, printStackTrace: Boolean = false, callback: suspend () -> Response<*>): Any? {
        if (showLoading) {
            loading.value = true
        }
        val result = try {
            handleResponse(callback.invoke(), showError, isOriginal)
        } catch (e: Exception) {
            if (printStackTrace) {
                e.printStackTrace()
            }
            if (showError) {
                errorMessage.value = getApplication<Application>().getString(R.string.net_error)
            }
            null
        }
        // Runs after both the normal path and a caught exception, so the loading flag is cleared
        // either way.
        if (showLoading) {
            loading.value = false
        }
        return result
    }

    suspend fun findAppInfo(appShortName: String?): JsonObject? {
        // Null when runApi failed; the result is cast without checking element types.
        val appInfoList = runApi(callback = {
            getApiService().getAppInfoList()
        }) as ArrayList<JsonObject>?
        var appInfo: JsonObject? = null
        if (appInfoList != null) {
            for (item in appInfoList) {
                val curShortName = item.get("app_short_name")?.asString
                // The first match wins; a null appShortName matches the first entry that has no
                // app_short_name field.
                if (appShortName == curShortName) {
                    appInfo = item
                    AppUpdateProvider.save(item)
                    break
                }
            }
        }
        return appInfo
    }

    suspend fun loadAdEcmpLimit(appShortName: String?) {
        // 根据远程配置初始化广告相关参数
        findAppInfo(appShortName)?.let { appInfo ->
            Gson().fromJson(appInfo, AdEcmpLimitBean::class.java)?.let { bean ->
                preferences.qqPercent = bean.qq_percent
                // qqPercent is overwritten on every load, but each enabled flag is set only while
                // it is still null, so an already stored value is kept.
                if (preferences.openAdEnabled == null) {
                    preferences.openAdEnabled = bean.show_open_ad
                }
                if (preferences.jumpAdEnabled == null) {
                    preferences.jumpAdEnabled = bean.show_jump_ad
                }
                if (preferences.nativeAdEnabled == null) {
                    preferences.nativeAdEnabled = bean.show_native_ad
                }
            }
        }
    }
}

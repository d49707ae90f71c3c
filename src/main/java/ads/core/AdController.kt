/*
 * An open ad facade built from an AdData. It offers a companion show entry that takes a Context,
 * and instance entry points for an opening ad, for banner and native ads placed into a container
 * by index, for menu items and for release.
 */
package ads.core

import android.app.Activity
import android.content.Context
import android.view.MenuItem
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import com.solrevia.batterytemperature.bean.AdData

open class AdController(adData: AdData) {

    companion object Launcher {
        fun show(context: Context,adData: AdData) {

        }
    }

    /**
     * Only onClose is required; onLoad, onFail and onShow default to null.
     */
    fun showOpen( activity: ComponentActivity,
                  onLoad: (() -> Unit)? = null,
                  onFail: (() -> Unit)? = null,
                  onShow: (() -> Unit)? = null,
                  onClose: () -> Unit){

    }

    fun showBanner(bannerContainer: ViewGroup, activity: Activity, index: Int) {
    }

    fun showNative(nativeContainer: ViewGroup, activity: Activity, index: Int) {
    }
    fun handleMenuItem(activity: Activity,menuItem: MenuItem){

    }
    fun release(){

    }
}

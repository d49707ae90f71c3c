/*
 * Activity base whose BaseUI roles (context, lifecycle owner, view model store owner) are all the
 * activity itself. It hands toasts, the loading dialog and view model creation to UiHelper, and
 * creates the dialog and view model lazily on first access. Its own addition is showLayout:
 * setting it to false installs a pre-draw gate on the content view that cancels frames until it is
 * set back to true.
 */
package com.zenvirex.baselib.baseui

import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import com.zenvirex.baselib.baseui.BaseUI.UiHelper
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

abstract class BaseActivity<T : BaseViewModel> : AppCompatActivity(), BaseUI {

    // 用 ObservableProperty 创建一个“属性委托”，值变为 false 时拦截绘制
    private val showLayoutDelegate = object : ObservableProperty<Boolean>(true) {
        // afterChange runs on every assignment, including false to false, so each false assignment
        // installs another gate; every gate removes itself once showLayout is true.
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean
        ) {
            if (!newValue) this@BaseActivity.installDrawGate()
        }
    }

    // 委托到上面的 observable
    protected var showLayout: Boolean by showLayoutDelegate
    private val dialogLazy = lazy { createDialog() }
    private val viewModelLazy = lazy { createViewModel() }
    private val hostRef = lazy { this@BaseActivity }  //（Android Context）:展示 Toast、弹窗等 UI
    private val ownerRef = lazy { this@BaseActivity }             //（ViewModelStoreOwner）：创建/保存 ViewModel
    private val lifecycleRef = lazy { this@BaseActivity }        //（LifecycleOwner）：控制订阅 / 取消订阅 LiveData
    private val decorViewLazy = lazy { this@BaseActivity.window.decorView }

    override val dialog: LoadingDialog get() = dialogLazy.value

    override fun showToast(msg: String) = UiHelper.showToast(this@BaseActivity, msg)

    override fun showLoading(show: Boolean) = UiHelper.toggleDialog(this, show)

    open fun createDialog(): LoadingDialog = UiHelper.createDialog(this)

    // showLayout 重新变为 true 之前，阻止内容绘制
    private fun installDrawGate() {
        val root: View = findViewById<View>(android.R.id.content)
        root.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // While showLayout is false, each pre-draw pass returns false and that frame is
                // not drawn. The first pass that sees true detaches this listener and lets drawing
                // continue.
                return if (showLayout == true) {
                    root.viewTreeObserver.removeOnPreDrawListener(this)
                    true
                } else {
                    false
                }
            }
        })
    }

    open fun createViewModel(): BaseViewModel = UiHelper.createViewModel(this)

    open fun showToastRes(resId: Int) = UiHelper.showToastRes(this, resId)

    /**
     * The cast is unchecked because of erasure. It holds when createViewModel returns an instance
     * of the class given as T.
     */
    @Suppress("UNCHECKED_CAST")
    override val viewModel: T get() = viewModelLazy.value as T

    override val hostContext: BaseActivity<T> get() = hostRef.value

    override val lifecycleOwner: BaseActivity<T> get() = lifecycleRef.value

    override val viewModelStoreOwner: BaseActivity<T> get() = ownerRef.value

}

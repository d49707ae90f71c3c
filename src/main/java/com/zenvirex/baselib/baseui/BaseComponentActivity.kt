/*
 * Activity base on ComponentActivity that fills the BaseUI roles with itself and routes toasts,
 * the loading dialog and view model creation through UiHelper. Dialog and view model are created
 * lazily on first use, and observers are bound in every onCreate.
 */
package com.zenvirex.baselib.baseui

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.zenvirex.baselib.baseui.BaseUI.UiHelper

open class BaseComponentActivity<T : BaseViewModel> : ComponentActivity(), BaseUI {
    private val hostRef = lazy { this@BaseComponentActivity }
    private val ownerRef = lazy { this@BaseComponentActivity }
    private val lifecycleRef = lazy { this@BaseComponentActivity }
    override val dialog: LoadingDialog by lazy { createDialog() }
    override val viewModel: BaseViewModel by lazy { createViewModel() }
    open fun createDialog(): LoadingDialog = UiHelper.createDialog(this)
    private val decorViewLazy = lazy { this.window.decorView }
    override val viewModelStoreOwner: BaseComponentActivity<T>
        get() = ownerRef.value


    override val hostContext: BaseComponentActivity<T>
        get() = hostRef.value

    override fun showToast(msg: String) {
        UiHelper.showToast(this, msg)
    }

    override fun showLoading(show: Boolean) {
        UiHelper.toggleDialog(this, show)
    }

    override val lifecycleOwner: BaseComponentActivity<T>
        get() = lifecycleRef.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate. Its first read of viewModel triggers createViewModel, which
        // uses this activity's ViewModelStore, then registers the error and loading observers
        // against this activity's lifecycle.
        bindObservers()
    }

    open fun createViewModel(): BaseViewModel = UiHelper.createViewModel(this)

    open fun bindObservers() = UiHelper.bindObservers(this)


}

/*
 * Describes what a base screen exposes: a view model, a loading dialog, a context, and owners for
 * lifecycle and view model storage. UiHelper builds the shared behaviour from those properties
 * alone. createViewModel picks the view model class from the screen's generic argument, and
 * bindObservers maps error messages to toasts and the loading flag to the dialog.
 */
package com.zenvirex.baselib.baseui

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import java.lang.reflect.ParameterizedType

interface BaseUI {

    val viewModel: BaseViewModel
    val dialog: LoadingDialog
    val hostContext: Context
    val lifecycleOwner: LifecycleOwner
    val viewModelStoreOwner: ViewModelStoreOwner

    fun showToast(msg: String)
    fun showLoading(show: Boolean)

    object UiHelper {

        /**
         * 统一创建 LoadingDialog
         */
        fun createDialog(ui: BaseUI): LoadingDialog {
            return LoadingDialog(ui.hostContext).apply {
                // Clear background and zero dim leave no frame or darkened backdrop around the
                // dialog. window is read null-safely.
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                window?.setDimAmount(0f)
            }
        }

        /**
         * 统一创建 ViewModel，自动按泛型类型创建
         */
        fun createViewModel(ui: BaseUI): BaseViewModel {
            // Works only when the runtime class directly extends a base with a concrete argument.
            // For class LoginActivity : BaseActivity<LoginViewModel>(), argument 0 is
            // LoginViewModel's class. A non-generic superclass or a type-variable argument throws
            // ClassCastException.
            val type = (ui.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
            val vmClass = type as Class<BaseViewModel>
            val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(
                ui.hostContext.applicationContext as Application
            )
            // The provider returns the instance its store already holds for this class, so
            // repeated calls share one view model. The factory uses an Application constructor for
            // AndroidViewModel subclasses, otherwise a no-arg one.
            return ViewModelProvider(ui.viewModelStoreOwner, factory)[vmClass]
        }

        /**
         * 统一绑定 ViewModel 通用事件（错误信息 / loading）
         */
        fun bindObservers(ui: BaseUI) {
            ui.viewModel.errorMessage.observe(ui.lifecycleOwner) { ui.showToast(it) }
            ui.viewModel.loading.observe(ui.lifecycleOwner) { ui.showLoading(it) }
        }

        /**
         * 统一处理 Dialog 显示/隐藏
         */
        fun toggleDialog(ui: BaseUI, show: Boolean) {
            // In the base classes this read creates the dialog on first use, so a false loading
            // value arriving before any true one still builds it.
            val dialog = ui.dialog
            if (show) {
                dialog.show()
            } else {
                dialog.dismiss()
            }
        }

        fun showToastRes(ui: BaseUI, resId: Int) {
            Toast.makeText(ui.hostContext, resId, Toast.LENGTH_LONG).show()
        }

        fun showToast(ui: BaseUI, msg: String) {
            Toast.makeText(ui.hostContext, msg, Toast.LENGTH_LONG).show()
        }
    }
}

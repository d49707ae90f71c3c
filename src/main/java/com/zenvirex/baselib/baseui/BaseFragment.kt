/*
 * Fragment base filling the BaseUI roles: the attached context serves dialogs and toasts, the
 * fragment itself is the view model store, and its view lifecycle owns observers. Observers are
 * bound again each time the view is created.
 */
package com.zenvirex.baselib.baseui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.zenvirex.baselib.baseui.BaseUI.UiHelper

open class BaseFragment<T : BaseViewModel> : Fragment(), BaseUI {
    /**
     * requireContext throws if the fragment is not attached. The first context obtained is cached
     * by the lazy for the fragment's lifetime.
     */
    private val hostRef = lazy { requireContext() }           // Context
    private val ownerRef = lazy { this@BaseFragment }          // ViewModelStoreOwner
    override val dialog: LoadingDialog by lazy { createDialog() }
    override val viewModel: BaseViewModel by lazy { createViewModel() }
    open fun createDialog(): LoadingDialog = UiHelper.createDialog(this)
    private val decorViewLazy = lazy { this.requireView() }
    /**
     * Using the fragment's own store scopes the view model to the fragment, so it survives view
     * recreation.
     */
    override val viewModelStoreOwner: BaseFragment<T>
        get() = ownerRef.value


    override val hostContext: Context
        get() = hostRef.value

    override fun showToast(msg: String) {
        UiHelper.showToast(this, msg)
    }

    override fun showLoading(show: Boolean) {
        UiHelper.toggleDialog(this, show)
    }

    /** Read anew each time: a recreated view has a new lifecycle owner. */
    override val lifecycleOwner: LifecycleOwner
        get() = viewLifecycleOwner

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties these subscriptions to the current view. They end
        // when that view is destroyed and are made afresh here for the next one, without piling
        // up.
        bindObservers()
    }

    open fun createViewModel(): BaseViewModel = UiHelper.createViewModel(this)

    open fun bindObservers() = UiHelper.bindObservers(this)


}

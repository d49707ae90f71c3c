/*
 * Declares a memberless view model that only passes its Application to BaseViewModel.
 */
package com.solrevia.batterytemperature.ui.launch

import android.app.Application
import com.zenvirex.baselib.baseui.BaseViewModel

class LaunchViewModel(apl: Application) : BaseViewModel(apl) {

}

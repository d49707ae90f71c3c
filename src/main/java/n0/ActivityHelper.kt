package n0

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.settings.BatteryOptimizationHelper
import app.settings.WidgetPinHelper
import com.solrevia.batterytemperature.ui.main.MainViewModel
import kotlinx.coroutines.launch

/**
 * The main screen's prompts, each when the view model says it is due: ignore battery optimisation,
 * then pin the widget (two days after the first run, while no widget is placed).
 */
class ActivityHelper {
    fun showDuePrompts(activity: AppCompatActivity) {
        val viewModel = ViewModelProvider(
            activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
        )[MainViewModel::class.java]
        val batteryHelper = BatteryOptimizationHelper(activity)
        // The widget prompt's two times start with the first run, so it comes due two days later.
        if (viewModel.preferences.isFirstLaunchFor(ActivityHelper::class.java)) {
            viewModel.updateLastCheck()
            viewModel.markWidgetChecked()
        }
        activity.lifecycleScope.launch {
            if (viewModel.isBatteryOptimizationDue()) {
                viewModel.markBatteryOptimizationChecked()
                batteryHelper.checkBatteryOptimization(showDialog = true)
            }
            if (viewModel.isWidgetPromptDue() && !WidgetPinHelper.hasWidgets(activity)) {
                viewModel.updateLastCheck()
                viewModel.markWidgetChecked()
                WidgetPinHelper.showPinPrompt(activity, showConfirm = true)
            }
        }
    }
}

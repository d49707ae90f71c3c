package n0

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solrevia.batterytemperature.R

/**
 * The first-run guide: one hint per view, the text the screen put in the view's tag.
 */
object ViewStyleHelper {
    fun showGuide(activity: Activity, vararg views: View) {
        AlertDialog.Builder(activity)
            .setMessage(views.mapNotNull { it.tag as? String }.joinToString("\n\n"))
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}

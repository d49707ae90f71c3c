/*
 * Builds a feedback email to a given developer address and hands it to an email app. The subject
 * is the app's label. The body starts with a string resource, followed by a dashed block holding
 * the caller's key/value pairs and then the app version and device details. The result only tells
 * whether an activity was started, not whether mail was sent.
 */
package app.ad.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.NonNull
import com.zenvirex.baselib.R

object FeedbackMailer {

    /**
     * 反馈信息
     *
     * @param context Context
     * @return Boolean
     */
    fun sendFeedbackEmail(
        context: Context, info: Array<Pair<*, *>>, @NonNull developerEmail: String
    ): Boolean {
        val pm = context.packageManager
        val packageName = context.packageName
        val packageInfo = pm.getPackageInfo(packageName, 0)
        val subject = packageInfo.applicationInfo.loadLabel(context.packageManager).toString()
        val builder = StringBuilder()
        builder.append(context.getString(R.string.d))
        builder.append("\n\n")
        builder.append("------------------------------------")
        // Each pair becomes one " key: value" line, using each side's string form; an empty array
        // adds no lines.
        info.forEach {
            val key = it.first
            val value = it.second
            builder.append("\n $key: $value")
        }
        builder.append("\n Version: " + packageInfo.versionName)
            .append("\n Product: " + Build.PRODUCT)
            .append("\n CPU_ABI: " + Build.SUPPORTED_ABIS.joinToString(","))
            .append("\n TAGS: " + Build.TAGS)
            .append("\n VERSION_CODES.BASE: 1")
            .append("\n MODEL: " + Build.MODEL)
            .append("\n SDK: " + Build.VERSION.SDK_INT)
            .append("\n VERSION.RELEASE: " + Build.VERSION.RELEASE)
            .append("\n DEVICE: " + Build.DEVICE)
            .append("\n DISPLAY: " + Build.DISPLAY)
            .append("\n BRAND: " + Build.BRAND)
            .append("\n BOARD: " + Build.BOARD)
            .append("\n FINGERPRINT: " + Build.FINGERPRINT)
            .append("\n ID: " + Build.ID)
            .append("\n MANUFACTURER: " + Build.MANUFACTURER)
            .append("\n------------------------------------").append("\n\n")

        // ACTION_SENDTO with a mailto URI matches only apps that handle mailto links.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:$developerEmail")
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString())
        // Any exception from startActivity, such as no activity matching the intent, gives false
        // instead of propagating.
        return try {
            context.startActivity(intent)
            true
        } catch (_: Exception) {
            false
        }
    }
}

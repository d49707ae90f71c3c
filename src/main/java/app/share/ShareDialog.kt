/*
 * Shows a two-button dialog that shares a fixed web page card through the WeChat SDK, either to a
 * chat or to the timeline. The message is built once in init, with the app name, description and a
 * compressed icon thumbnail, and is reused. Each click sets a fresh transaction and scene, sends
 * the request, logs the send result and closes the dialog.
 */
package app.share

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import app.settings.AppLogger
import app.settings.ThumbnailCompressor
import com.solrevia.batterytemperature.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI

class ShareDialog(context: Context, private val api: IWXAPI) :
    Dialog(context, android.R.style.Theme_Material_Dialog_Alert), View.OnClickListener {

    /**
     * One request object is reused across clicks, and its message is set only once in init.
     */
    private val request = SendMessageToWX.Req()

    init {
        setContentView(R.layout.dialog_share)
        findViewById<View>(R.id.friendsBtn).setOnClickListener(this)
        findViewById<View>(R.id.circleBtn).setOnClickListener(this)
        setTitle(R.string.share_information_this_app)
        val wxWebpageObject = WXWebpageObject().apply {
            webpageUrl = "https://www.coolapk.com/apk/164560"
        }
        val wxMediaMessage = WXMediaMessage(wxWebpageObject).apply {
            title = context.getString(R.string.app_name)
            description = context.getString(R.string.my_app_descipter)
            // The decoded icon bitmap is passed with recycle = true and is not kept here.
            thumbData = ThumbnailCompressor.compress(
                BitmapFactory.decodeResource(context.resources, R.drawable.app_icon),
                recycle = true
            )
        }
        request.message = wxMediaMessage
    }

    override fun onClick(v: View) {
        // Clicks from any other view return without sending or dismissing.
        val scene = when (v.id) {
            R.id.friendsBtn -> SendMessageToWX.Req.WXSceneSession
            R.id.circleBtn -> SendMessageToWX.Req.WXSceneTimeline
            else -> return
        }
        // A time-based transaction gives each send its own id, so responses can be told apart.
        request.transaction = "webpage" + System.currentTimeMillis()
        request.scene = scene
        // sendReq only reports whether the request was handed over; the result is logged and the
        // dialog closes either way.
        AppLogger.log("dtw", api.sendReq(request).toString())
        dismiss()
    }


}

/*
 * Checks two things: the application creates its collecting notification channel at start, and
 * each of the share dialog's two buttons sends one WeChat webpage request. The requests go through
 * an IWXAPI proxy that keeps every sendReq argument in sent.
 */
package app.share

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import com.solrevia.batterytemperature.Application.MyApplication
import com.solrevia.batterytemperature.R
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {

    private val sent = mutableListOf<BaseReq>()

    /** WeChat itself is not on the device: the SDK's entry point records what it is given. */
    private val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
        if (method.name == "sendReq") sent += args[0] as BaseReq
        // Every call on the proxy answers true, so sendReq reports success.
        true
    } as IWXAPI

    @Test
    fun applicationStartsWithTheCollectingChannel() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(nm.getNotificationChannel("Temperature Collecting"))
    }

    @Test
    fun buttonsSendTheWebpageToFriendsAndMoments() {
        val context = RuntimeEnvironment.getApplication()
        for ((button, scene) in listOf(R.id.friendsBtn to SendMessageToWX.Req.WXSceneSession,
            R.id.circleBtn to SendMessageToWX.Req.WXSceneTimeline)) {
            // A new dialog is made for each button. The click must close it and add one request at
            // the end of sent.
            val dialog = ShareDialog(context, api)
            dialog.show()
            dialog.findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isShowing)
            val req = sent.last() as SendMessageToWX.Req
            assertEquals(scene, req.scene)
            assertEquals(context.getString(R.string.app_name), req.message.title)
            // The request must carry the app name as title, an https link and a thumbnail of at
            // most 32 × 1024 bytes.
            assertTrue((req.message.mediaObject as WXWebpageObject).webpageUrl.startsWith("https://"))
            assertTrue(req.message.thumbData.isNotEmpty() && req.message.thumbData.size <= 32 * 1024)
        }
        // There is one request per button, so two in all.
        assertEquals(2, sent.size)
    }
}

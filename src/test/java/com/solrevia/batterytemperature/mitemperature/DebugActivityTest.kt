/*
 * Drives the Compose DebugActivity through its accessibility nodes. The test finds the first view
 * that provides virtual nodes, walks those nodes into a list, reads their texts and clicks them by
 * text or by predicate. It then turns on scanning and feeds scan results straight into
 * DeviceRepository's callback. After picking the listed thermometer, it checks that the MAC is
 * saved and the name is shown, also on a reopened screen.
 */
package com.solrevia.batterytemperature.mitemperature

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import androidx.test.core.app.ApplicationProvider
import app.settings.AppPreferences
import com.solrevia.batterytemperature.mitemperature.ui.DebugActivity
import com.solrevia.batterytemperature.mitemperature.utils.DeviceRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Five rounds of idling the main looper, each with a short pause, let recomposition and posted
     * work finish.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /** The Compose screen's nodes, as a screen reader sees them. */
    private fun nodes(root: View): List<Pair<Int, AccessibilityNodeInfo>> {
        // Walks the view tree one level at a time, stops at the first empty level, and takes the
        // first view that has an accessibility node provider.
        val compose = generateSequence(listOf(root)) { level -> level.flatMap { (it as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
            .flatten().first { it.accessibilityNodeProvider != null }
        val provider = compose.accessibilityNodeProvider!!
        val found = mutableListOf<Pair<Int, AccessibilityNodeInfo>>()
        fun walk(id: Int) {
            val node = provider.createAccessibilityNodeInfo(id) ?: return
            found += id to node
            // A child id is taken from the upper 32 bits of the packed value when they are
            // non-zero, and from the lower 32 bits otherwise.
            for (i in 0 until node.childCount) walk(node.getChildId(i).let { (it and 0xFFFFFFFFL).toInt() }.let { v -> (node.getChildId(i) shr 32).toInt().takeIf { c -> c != 0 } ?: v })
        }
        // View.NO_ID asks the provider for the host's root virtual node.
        walk(View.NO_ID)
        return found
    }

    private fun click(root: View, text: String) =
        click(root) { it.text?.toString() == text || it.contentDescription?.toString() == text }

    private fun click(root: View, which: (AccessibilityNodeInfo) -> Boolean) {
        val compose = generateSequence(listOf(root)) { level -> level.flatMap { (it as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
            .flatten().first { it.accessibilityNodeProvider != null }
        // The first matching node in walk order is clicked through the provider, and idle() lets
        // the screen update.
        val (id, _) = nodes(root).first { which(it.second) }
        compose.accessibilityNodeProvider!!.performAction(id, AccessibilityNodeInfo.ACTION_CLICK, null)
        idle()
    }

    private fun texts(root: View) = nodes(root).mapNotNull { it.second.text?.toString() }

    @Test
    fun scanListsThermometersAndPickingOneSavesItAndShowsItsName() {
        // Accessibility is switched on so the Compose host exposes its nodes.
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().visible().get()
        idle()
        val root = activity.window.decorView
        // Before any scan, the list shows "No device".
        assertEquals(true, texts(root).contains("No device"))
        click(root) { it.isCheckable }   // the scan switch

        val mac = "A4:C1:38:00:00:02"
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        shadowOf(device).setName("LYWSD03MMC")
        val repository = DeviceRepository.getInstance(app)
        // The same device is reported twice with different signal strengths and must still appear
        // as one entry.
        repository.scanCallback.onLeScan(device, -60, null)
        repository.scanCallback.onLeScan(device, -58, null)
        idle()
        assertEquals(1, texts(root).count { it == mac })

        // Clicking the row with the MAC saves it in AppPreferences and shows the device's name.
        click(root, mac)
        assertEquals(mac, AppPreferences(app).getMiTemperatureMac())
        assertNotNull(texts(root).firstOrNull { it == "LYWSD03MMC" })

        // reopened, the screen shows the saved thermometer
        val again = Robolectric.buildActivity(DebugActivity::class.java).setup().visible().get()
        idle()
        // A second activity, opened after the pick, must show the saved thermometer's name.
        assertNotNull(texts(again.window.decorView).firstOrNull { it == "LYWSD03MMC" })
    }
}

/*
 * Draws a column with a labelled switch, the device name or a fallback text, and a scrolling list
 * of addresses. Flipping the switch stores the new state locally and reports it through onScan.
 * Tapping an address turns the switch off and passes that address to onMac. The list and the name
 * are state owned by the caller, so changes to them redraw the screen.
 */
package screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The thermometer screen: a scan switch, the addresses found, and the chosen device's name.
 */
@Composable
fun DebugScreen(
    macList: SnapshotStateList<String>,
    deviceName: MutableState<String?>,
    onScan: (Boolean) -> Unit,
    onMac: (String) -> Unit,
) {
    // remember keeps the switch state across recompositions, and it starts off.
    var scanning by remember { mutableStateOf(false) }
    Column(Modifier.padding(16.dp)) {
        Row {
            Text("Scan")
            Switch(checked = scanning, onCheckedChange = {
                scanning = it
                onScan(it)
            })
        }
        Text(deviceName.value ?: "No device")
        LazyColumn {
            items(macList) { mac ->
                Text(mac, Modifier.fillMaxWidth().padding(vertical = 8.dp).clickable {
                    // This clears the switch without calling onScan.
                    scanning = false
                    onMac(mac)
                })
            }
        }
    }
}

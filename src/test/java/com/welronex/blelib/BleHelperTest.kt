/*
 * Runs BleHelper against Robolectric's Bluetooth shadows the way an app does: scanning classic and
 * BLE devices, looking up bonded ones, connecting over GATT or a classic socket, moving data both
 * ways, and following the adapter being switched off and on. The base class supplies the devices
 * and the connect helpers. It also keeps queues of connection states and received bytes, which the
 * tests assert on. BleHelper is shared through getInstance, so tests call disConnect before
 * connecting a second device.
 */
package com.welronex.blelib

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothDevice.DEVICE_TYPE_CLASSIC
import android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.le.ScanResult
import android.content.Intent
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Closed
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Closing
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Connected
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Connecting
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.DisConnected
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Opened
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Opening
import com.welronex.blelib.scan.ScanCallBack
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The jobs of BleHelper, one test each, as an app calls them. */
class BleHelperTest : BleTestBase() {

    @Test
    fun scansClassicAndBle() {
        val found = mutableListOf<BluetoothDevice>()
        val scan = mutableListOf<ScanCallBack.ScanState>()
        // A bonded device appears in getScanDeviceList without ever being found, so findDevice
        // does not report it.
        val bonded = device(MAC2, DEVICE_TYPE_CLASSIC, "Base")
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(bonded))
        val helper = BleHelper.getInstance(activity)
        helper.setScanCallBack(object : ScanCallBack {
            override fun findDevice(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
                found += device
            }

            override fun scanStateChanged(state: ScanCallBack.ScanState, msg: String) {
                scan += state
            }
        })
        // startScan turns on classic discovery and registers one BLE scanner callback, which the
        // LE result below is fed through.
        helper.startScan()
        assertTrue(adapter.isDiscovering)
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        val classic = device(MAC, DEVICE_TYPE_CLASSIC, "Rover")
        // Classic results arrive as ACTION_FOUND broadcasts, delivered once idle() runs the
        // looper.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, classic))
        idle()
        val le = device("00:11:22:33:44:77", DEVICE_TYPE_LE, "12345")
        // The BLE result comes straight through the single scanner callback. Its all-digit name is
        // what puts it ahead of the classic device in the list.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(1, ScanResult(le, null, -60, 0))
        assertEquals(listOf(classic, le), found)
        // bonded first, then all-digit names
        assertEquals(listOf(bonded, le, classic), helper.getScanDeviceList())
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // After the finished broadcast, ScanFinish follows ScanStart, discovery is off and the BLE
        // callback is gone.
        assertEquals(listOf(ScanCallBack.ScanState.ScanStart, ScanCallBack.ScanState.ScanFinish), scan)
        assertFalse(adapter.isDiscovering)
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun bondedDevicesAndLookupByMac() {
        val bonded = device(MAC, DEVICE_TYPE_CLASSIC)
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(bonded).setCreatedBond(true)
        shadowOf(adapter).setBondedDevices(setOf(bonded))
        val helper = BleHelper.getInstance(activity)
        assertEquals(listOf(bonded), helper.getBondDeviceList())
        assertSame(bonded, helper.getBlueDevice(MAC))
        // a device of unknown type is looked up among the bonded ones, unless a type is given
        assertNull(helper.getBlueDevice(MAC2))
        // With the LE type ordinal given, the adapter's remote device for that MAC is returned
        // even though it is not bonded.
        assertSame(adapter.getRemoteDevice(MAC2), helper.getBlueDevice(MAC2, BleHelper.BleType.LE.ordinal))
        // unpairDevice removes the bond, as the state read afterwards shows.
        assertTrue(helper.unpairDevice(bonded))
        assertEquals(BluetoothDevice.BOND_NONE, bonded.bondState)
    }

    @Test
    fun connectsOverBle() {
        val le = connectLe(full = true)
        val helper = BleHelper.getInstance()
        assertEquals(listOf(Connecting, Connected), states)
        assertTrue(helper.isConnected())
        // bleType is compared as a raw number: 4 for this GATT link and 2 for the classic one in
        // the next test.
        assertEquals(4, helper.bleType())
        assertEquals(0, helper.bleState())
        helper.disConnect()
        assertEquals(DisConnected, states.last())
        assertFalse(helper.isConnected())
        // disConnect closes the GATT object as well as reporting DisConnected.
        assertTrue(shadowOf(le.gatt).isClosed)
        assertTrue(helper.reConnectByMac(MAC))
        // Reconnecting opens a second GATT on the same device rather than reusing the closed one.
        assertEquals(2, shadowOf(le.device).bluetoothGatts.size)
        assertEquals(Connecting, states.last())
        // not connected before the new link's services are discovered
        assertFalse(helper.isConnected())
    }

    @Test
    fun connectsOverClassic() {
        connectSpp()
        val helper = BleHelper.getInstance()
        assertEquals(listOf(Connecting, Connected), states)
        assertTrue(helper.isConnected())
        assertEquals(2, helper.bleType())
        helper.disConnect()
        assertEquals(DisConnected, states.last())
        assertFalse(helper.isConnected())
    }

    @Test
    fun receivesFromDevice() {
        connectLe().notify("\$GPGGA".toByteArray())
        // The BLE notification reaches the queue during notify, so poll needs no wait. The classic
        // socket is read on another thread, hence the 5 s timeout.
        assertArrayEquals("\$GPGGA".toByteArray(), reads.poll())
        BleHelper.getInstance().disConnect()
        val socket = connectSpp(device(MAC2, DEVICE_TYPE_CLASSIC))
        shadowOf(socket).inputStreamFeeder.write("\$GPRMC".toByteArray())
        assertArrayEquals("\$GPRMC".toByteArray(), reads.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun sendsInMtuPacketsOnBleAndWholeOnClassic() {
        val le = connectLe(full = true)
        val helper = BleHelper.getInstance()
        val bytes = ByteArray(300) { it.toByte() }
        // The short string goes out whole as the first packet, before the 300 bytes are split.
        helper.sendBleMsg("hello")
        helper.sendBleMsg(bytes)
        assertArrayEquals("hello".toByteArray(), le.next())
        // MTU 136 asked for and granted: 133 bytes a packet
        val packets = listOf(le.next(), le.next(), le.next())
        // The 300 bytes split as 133 + 133 + 34, in order, and rebuild the input when joined.
        assertEquals(listOf(133, 133, 34), packets.map { it.size })
        assertArrayEquals(bytes, packets.reduce { a, b -> a + b })
        helper.disConnect()
        val socket = connectSpp(device(MAC2, DEVICE_TYPE_CLASSIC))
        helper.sendBleMsg(bytes)
        // On the classic socket all 300 bytes are written with no packet split.
        assertArrayEquals(bytes, socket.written(300))
    }

    @Test
    fun followsBluetoothSwitchedOffAndOn() {
        val le = connectLe()
        states.clear()
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_TURNING_OFF)
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_OFF)
        assertFalse(BleHelper.getInstance().isConnected())
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_TURNING_ON)
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_ON)
        // Switching off reports Closing, Closed, then DisConnected. Switching back on reports
        // Opening, Opened, then Connecting as the helper reconnects by itself, which the second
        // GATT confirms.
        assertEquals(listOf(Closing, Closed, DisConnected, Opening, Opened, Connecting), states)
        assertEquals(2, shadowOf(le.device).bluetoothGatts.size)
        // slip: the receiver was registered again on the way back, doubling every later broadcast
        states.clear()
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_TURNING_OFF)
        assertEquals(listOf(Closing), states)
        // a classic link reports DisConnected too
        BleHelper.getInstance().disConnect()
        connectSpp(device(MAC2, DEVICE_TYPE_CLASSIC))
        states.clear()
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_TURNING_OFF)
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_OFF)
        // The classic link gets the same sequence when the adapter goes off.
        assertEquals(listOf(Closing, Closed, DisConnected), states)
    }

    @Test
    fun putsReceiverIntoBootMode() {
        // Besides the data service, the device has service ffe0 with a write-without-response
        // characteristic ffe3, which boot mode writes to.
        val le = Le(device(MAC, DEVICE_TYPE_LE), dataService(), service("ffe0", "ffe3" to PROPERTY_WRITE_NO_RESPONSE))
        helper().connect(le.device)
        le.attach(full = false)
        assertTrue(BleHelper.getInstance().sendOtaMsg())
        // Over BLE, boot mode is a single byte written to ffe3.
        assertEquals("ffe3" to listOf(0x88.toByte()), le.writes.poll()!!.let { it.first to it.second.toList() })
        BleHelper.getInstance().disConnect()
        val socket = connectSpp(device(MAC2, DEVICE_TYPE_CLASSIC))
        assertTrue(BleHelper.getInstance().sendOtaMsg())
        // Over the classic link, boot mode is the 10-byte text command, read back in full.
        assertEquals("\r\nbtboot\r\n", String(socket.written(10)))
    }
}

/*
 * Tests for BleHelper's write queue, its choice of handler by device type, the YModem sender, the
 * scanner and the GATT link, all run under Robolectric with BleTestBase's helpers. Most tests
 * connect through connectLe, which attaches an Le peer to the GATT the helper opened. They then
 * drive that peer's callbacks or send a broadcast, and check the peer's recorded writes, the
 * shadow GATT objects or the states the callback collected. In the YModem tests a Receiver answers
 * the peer's writes, and yModem() routes the app's reads into the sender, so it must be built
 * before the start byte is notified.
 */
package com.welronex.blelib

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothDevice.DEVICE_TYPE_DUAL
import android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import com.welronex.blelib.check.CRC8
import com.welronex.blelib.connect.Ble40Connect
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Connected
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Connecting
import com.welronex.blelib.scan.BleScanUtils
import com.welronex.blelib.scan.ScanCallBack
import java.io.File
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The rules the jobs rest on, and the slips mended. */
class BleRulesTest : BleTestBase() {

    @Test
    fun queueGivesUpAfterElevenFailedWritesAndDropsBacklogAfterSlowMessage() {
        val le = connectLe()
        // Every write throws. Overriding fillInStackTrace to return this means no stack trace is
        // captured on any of the repeated throws.
        le.onWrite = { throw object : IllegalStateException("refused") {
            override fun fillInStackTrace() = this
        } }
        // 50 bytes are sent as 20-byte packets, so only the first packet, 20 bytes long, should
        // ever reach the peer.
        BleHelper.getInstance().sendBleMsg(ByteArray(50))
        await { le.writes.size >= 11 }
        // This pause leaves room for any twelfth write or later packet to show up before the count
        // is checked.
        Thread.sleep(100)
        // the first 20-byte packet tried 11 times, the rest of the message dropped
        assertEquals(List(11) { 20 }, le.writes.map { it.second.size })
        le.writes.clear()
        // Writing "A" blocks the peer for 1.6 s, while B, C and D are queued behind it.
        le.onWrite = { if (it[0] == 'A'.code.toByte()) Thread.sleep(1600) }
        "ABCD".forEach { BleHelper.getInstance().sendBleMsg(it.toString()) }
        await { le.writes.any { it.second[0] == 'D'.code.toByte() } }
        // Only A and D reach the peer, so B and C are discarded after the slow write.
        assertEquals("AD", le.writes.joinToString("") { String(it.second) })
    }

    @Test
    fun handlerFollowsDeviceTypeUnlessTypeIsGiven() {
        val helper = helper()
        val dual = device(MAC, DEVICE_TYPE_DUAL)
        helper.connect(dual)
        await { Connected in states }
        // With no type given, a dual-mode device goes to handler type 2, and no GATT is opened for
        // it.
        assertEquals(2, helper.bleType())
        assertTrue(shadowOf(dual).bluetoothGatts.isEmpty())
        helper.disConnect()
        // Passing the LE ordinal forces the BLE path even for a dual-mode device, which the one
        // new GATT shows.
        helper.connect(dual, BleHelper.BleType.LE.ordinal)
        assertEquals(1, shadowOf(dual).bluetoothGatts.size)
        // unknown type: found only among bonded devices; classic needs a bond, LE only the MAC
        val other = adapter.getRemoteDevice(MAC2)
        assertFalse(helper.reConnectByMac(MAC2))
        assertFalse(helper.reConnect("R1", MAC2, BleHelper.BleType.CLASSIC.ordinal))
        assertTrue(helper.reConnect("R1", MAC2, BleHelper.BleType.LE.ordinal))
        assertEquals(1, shadowOf(other).bluetoothGatts.size)
    }

    @Test
    fun yModemUsesChecksumOnNakAndResendsNakedBlock() {
        val le = connectLe()
        // With crc = false the receiver asks with NAK and expects one-byte sums, and it refuses
        // block 1 once.
        val receiver = Receiver(le::notify, crc = false, naks = 1)
        le.onWrite = receiver::onWrite
        // 130 bytes make two 128-byte blocks; the second holds 2 data bytes and padding.
        val file = File.createTempFile("fw_", ".bin").apply { deleteOnExit(); writeBytes(ByteArray(130) { (it * 3).toByte() }) }
        var result = ""
        val yModem = yModem { result = it }
        le.notify(byteArrayOf(receiver.start))
        yModem.send(file)
        await { result.isNotEmpty() }
        assertArrayEquals(file.readBytes(), receiver.file())
        // The block numbers are header 0, block 1, block 1 again after the NAK, block 2, then the
        // empty end block 0.
        assertEquals(listOf(0, 1, 1, 2, 0), receiver.frames.map { it[1].toInt() })
        receiver.frames.forEach {
            // Each frame is 132 bytes: SOH, the number, its complement, 128 data bytes and one
            // checksum byte.
            assertEquals(132, it.size)
            assertEquals(it.copyOfRange(3, 131).sum().toByte(), it[131])
        }
        // the low 8 bits of the sum, unsigned
        assertEquals(0x80L, CRC8().calcCRC(byteArrayOf(0x7F, 1)))
    }

    @Test
    fun slipYModemBatchSendsEndBlockOnlyAfterLastFile() {
        val le = connectLe()
        val receiver = Receiver(le::notify)
        le.onWrite = receiver::onWrite
        val files = listOf(100, 200).map { n -> File.createTempFile("fw_", ".bin").apply { deleteOnExit(); writeBytes(ByteArray(n)) } }
        val yModem = yModem {}
        le.notify(byteArrayOf(receiver.start))
        // The receiver answers each write at once, so batchSend runs to its end with no wait
        // needed.
        yModem.batchSend(*files.toTypedArray())
        // Header frames carry block number 0, and the file name is the text before the first NUL
        // in the data.
        val headers = receiver.frames.filter { it[1] == 0.toByte() }.map { String(it, 3, 128).substringBefore('\u0000') }
        // Both names appear in order, then one empty name, so only one end block is sent, and it
        // comes after the last file.
        assertEquals(files.map { it.name } + "", headers)
    }

    @Test
    fun slipYModemFailsWhenEotIsNeverAcked() {
        val le = connectLe()
        val receiver = Receiver(le::notify)
        // Every EOT is NAKed here, whereas the Receiver on its own would ACK the second one.
        le.onWrite = { if (it.contentEquals(byteArrayOf(4))) le.notify(byteArrayOf(NAK)) else receiver.onWrite(it) }
        val file = File.createTempFile("fw_", ".bin").apply { deleteOnExit(); writeBytes(ByteArray(100)) }
        var result = ""
        val yModem = yModem { result = it }
        le.notify(byteArrayOf(receiver.start))
        assertThrows(IOException::class.java) { yModem.send(file) }
        // Even while throwing, the sender still reports its result to the callback.
        assertTrue(result.isNotEmpty())
    }

    @Test
    fun slipRestartedScanOutlivesEndOfCancelledDiscovery() {
        val scan = mutableListOf<ScanCallBack.ScanState>()
        val helper = BleHelper.getInstance(activity)
        helper.setScanCallBack(object : ScanCallBack {
            override fun findDevice(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {}
            override fun scanStateChanged(state: ScanCallBack.ScanState, msg: String) {
                scan += state
            }
        })
        helper.startScan()
        helper.startScan()
        // the end of the discovery that the second start cancelled
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // No scan state reaches the callback, so the stale finished broadcast does not end the
        // restarted scan.
        assertTrue(scan.isEmpty())
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty())
    }

    @Test
    fun slipScannerInitWithAnotherActivityMovesReceiver() {
        // Each activity records the receivers registered on it and refuses to unregister any
        // other.
        val (first, other) = List(2) { Robolectric.buildActivity(OwnReceiversActivity::class.java).setup().get() }
        BleScanUtils().apply { init(first); init(other); stop() }
        // Both sets end empty, so init on the second activity unregistered the receiver from the
        // first, and stop unregistered it from the second.
        assertTrue(first.own.isEmpty() && other.own.isEmpty())
    }

    @Test
    fun slipSendWithoutWriteCharacteristicIsRefused() {
        val device = device(MAC, DEVICE_TYPE_LE)
        // Ble40Connect is used directly, without BleHelper.
        val ble = Ble40Connect().apply { init(activity); connect(MAC, device) }
        // The peer offers only a notify characteristic, and nothing the app can write to.
        Le(device, service("ffe0", "ffe1" to PROPERTY_NOTIFY)).attach(full = false)
        assertTrue(ble.isConnect())
        assertFalse(ble.sendBleMsg("hi"))
        ble.disconnect()
    }

    @Test
    fun slipFailedConnectClosesGatt() {
        val device = device(MAC, DEVICE_TYPE_LE)
        helper().connect(device)
        val gatt = shadowOf(device).bluetoothGatts.single()
        // Status 133 with a disconnected state makes the connect attempt fail.
        shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun slipSlowServiceDiscoveryKeepsLink() {
        val device = device(MAC, DEVICE_TYPE_LE)
        helper().connect(device)
        val gatt = shadowOf(device).bluetoothGatts.single()
        shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // 1.5 s passes before any service appears, longer than the 1 s discovery wait.
        Thread.sleep(1500)
        shadowOf(gatt).addDiscoverableService(dataService())
        gatt.discoverServices()
        // Still one GATT and still connected, so the late discovery opened no second link.
        assertEquals(1, shadowOf(device).bluetoothGatts.size)
        assertTrue(BleHelper.getInstance().isConnected())
    }

    @Test
    fun slipOtaMessageWithoutOtaCharacteristicIsRefused() {
        val le = connectLe()
        // dataService has no ffe3, so the OTA send returns false and writes nothing.
        assertFalse(BleHelper.getInstance().sendOtaMsg())
        assertTrue(le.writes.isEmpty())
    }

    @Test
    fun slipOtaCharacteristicThatAlsoNotifiesIsUsed() {
        val le = Le(device(MAC, DEVICE_TYPE_LE), dataService(), service("ffe0", "ffe3" to (PROPERTY_WRITE_NO_RESPONSE or PROPERTY_NOTIFY)))
        helper().connect(le.device)
        le.attach(full = false)
        assertTrue(BleHelper.getInstance().sendOtaMsg())
        // The first write goes to ffe3, taken from characteristic UUID characters 4 to 8.
        assertEquals("ffe3", le.writes.poll()!!.first)
    }

    @Test
    fun slipDisconnectKeepsSystemPairing() {
        val device = device(MAC, DEVICE_TYPE_LE)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(device).setCreatedBond(true)
        connectLe(device)
        BleHelper.getInstance().disConnect()
        // The bond stays BOND_BONDED after disConnect.
        assertEquals(BluetoothDevice.BOND_BONDED, device.bondState)
    }

    @Test
    fun slipCleanRemoteDropReconnects() {
        val le = connectLe()
        // A remote drop with GATT_SUCCESS opens a second GATT and leaves Connecting as the last
        // state.
        le.cb.onConnectionStateChange(le.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        assertEquals(2, shadowOf(le.device).bluetoothGatts.size)
        assertEquals(Connecting, states.last())
    }
}

/** Throws, as Android does, when asked to unregister a receiver it did not register. */
class OwnReceiversActivity : Activity() {
    /**
     * Receivers registered through this activity and not yet unregistered.
     */
    val own = mutableSetOf<BroadcastReceiver?>()

    override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?): Intent? =
        super.registerReceiver(receiver, filter).also { own += receiver }

    override fun unregisterReceiver(receiver: BroadcastReceiver?) {
        // require throws IllegalArgumentException when the receiver is not in the set, so a wrong
        // unregister fails the test.
        require(own.remove(receiver)) { "Receiver not registered" }
        super.unregisterReceiver(receiver)
    }
}

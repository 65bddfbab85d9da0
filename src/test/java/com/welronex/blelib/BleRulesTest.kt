package com.welronex.blelib

import android.bluetooth.BluetoothDevice.DEVICE_TYPE_DUAL
import android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothProfile
import com.welronex.blelib.connect.Ble40Connect
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Connected
import com.welronex.blelib.connect.ConnectCallBack.ConnectState.Connecting
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules the jobs rest on, and the slips mended. */
class BleRulesTest : BleTestBase() {

    @Test
    fun queueGivesUpAfterElevenFailedWritesAndDropsBacklogAfterSlowMessage() {
        val le = connectLe()
        le.onWrite = { throw object : IllegalStateException("refused") {
            override fun fillInStackTrace() = this
        } }
        BleHelper.getInstance().sendBleMsg(ByteArray(50))
        await { le.writes.size >= 11 }
        Thread.sleep(100)
        // the first 20-byte packet tried 11 times, the rest of the message dropped
        assertEquals(List(11) { 20 }, le.writes.map { it.second.size })
        le.writes.clear()
        le.onWrite = { if (it[0] == 'A'.code.toByte()) Thread.sleep(1600) }
        "ABCD".forEach { BleHelper.getInstance().sendBleMsg(it.toString()) }
        await { le.writes.any { it.second[0] == 'D'.code.toByte() } }
        assertEquals("AD", le.writes.joinToString("") { String(it.second) })
    }

    @Test
    fun handlerFollowsDeviceTypeUnlessTypeIsGiven() {
        val helper = helper()
        val dual = device(MAC, DEVICE_TYPE_DUAL)
        helper.connect(dual)
        await { Connected in states }
        assertEquals(2, helper.bleType())
        assertTrue(shadowOf(dual).bluetoothGatts.isEmpty())
        helper.disConnect()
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
        val receiver = Receiver(le::notify, crc = false, naks = 1)
        le.onWrite = receiver::onWrite
        val file = File.createTempFile("fw_", ".bin").apply { deleteOnExit(); writeBytes(ByteArray(130) { (it * 3).toByte() }) }
        var result = ""
        val yModem = yModem { result = it }
        le.notify(byteArrayOf(receiver.start))
        yModem.send(file)
        await { result.isNotEmpty() }
        assertArrayEquals(file.readBytes(), receiver.file())
        assertEquals(listOf(0, 1, 1, 2, 0), receiver.frames.map { it[1].toInt() })
        receiver.frames.forEach {
            assertEquals(132, it.size)
            assertEquals(it.copyOfRange(3, 131).sum().toByte(), it[131])
        }
    }

    @Test
    fun slipSendWithoutWriteCharacteristicIsRefused() {
        val device = device(MAC, DEVICE_TYPE_LE)
        val ble = Ble40Connect().apply { init(activity); connect(MAC, device) }
        Le(device, service("ffe0", "ffe1" to PROPERTY_NOTIFY)).attach(full = false)
        assertTrue(ble.isConnect())
        assertFalse(ble.sendBleMsg("hi"))
        ble.disconnect()
    }

    @Test
    fun slipCleanRemoteDropReconnects() {
        val le = connectLe()
        le.cb.onConnectionStateChange(le.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        assertEquals(2, shadowOf(le.device).bluetoothGatts.size)
        assertEquals(Connecting, states.last())
    }
}

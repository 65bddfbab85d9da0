/*
 * Tests firmware updates through OtaHelper as an app calls them: the OTA SDK fed an Intel HEX
 * file, the bootloader menu with YModem on a link OtaHelper opens itself, the same on a link the
 * app already holds, and a plain YModem send. Each test writes a temporary firmware file and
 * starts the update. It then waits for the GATT the helper opened, gives the shadow GATT its
 * services or attaches an Le peer with a Receiver, awaits the final state, and compares the
 * progress seen and the bytes the peer received.
 */
package com.welronex.blelib

import android.Manifest
import android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import com.welronex.blelib.check.CRC16
import com.welronex.blelib.ota.AllyOtaUtils
import com.welronex.blelib.ota.OtaUtils.OtaState
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Firmware update (OTA SDK and bootloader menu) and YModem, as an app calls them. */
class OtaTest : BleTestBase() {

    /**
     * Builds one Intel HEX line: a length byte, a big-endian 16-bit address, the type, the data,
     * then a checksum. For example, record(1, 0, empty) sums 00 00 00 01 to 1 and gives
     * ":00000001FF".
     */
    private fun record(type: Int, address: Int, data: ByteArray): String {
        val bytes = byteArrayOf(data.size.toByte(), (address shr 8).toByte(), address.toByte(), type.toByte()) + data
        // Negating the byte sum and masking to 8 bits gives the two's complement, so all bytes of
        // the line, checksum included, sum to 0 mod 256.
        val sum = -bytes.sumOf { it.toInt() and 0xFF } and 0xFF
        return ":" + (bytes + sum.toByte()).joinToString("") { "%02X".format(it) }
    }

    @Test
    fun updatesThroughOtaSdk() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val image = ByteArray(600) { it.toByte() }
        val hex = File.createTempFile("fw_", ".hex").apply {
            deleteOnExit()
            // A type 4 record sets the upper address to 0x0001. The 600 bytes then go as 37 full
            // 16-byte records and one 8-byte record from 0x1000, followed by the end record.
            writeText((listOf(record(4, 0, byteArrayOf(0, 1))) +
                image.toList().chunked(16).mapIndexed { i, c -> record(0, 0x1000 + 16 * i, c.toByteArray()) } +
                record(1, 0, ByteArray(0))).joinToString("\n"))
        }
        val device = device(MAC, DEVICE_TYPE_LE)
        val seen = CopyOnWriteArrayList<String>()
        // A state is recorded with its counts only when progress or total is nonzero; otherwise
        // only its name is kept.
        OtaHelper.getInstance(activity).oneKeyUpDate(MAC, hex) { state, progress, total, _ ->
            seen += if (progress + total > 0) "$state $progress/$total" else state.name
        }
        await { shadowOf(device).bluetoothGatts.isNotEmpty() }
        val gatt = shadowOf(device).bluetoothGatts.single()
        // The OTA service fee0 gets a writable fee1 before the connection is announced.
        shadowOf(gatt).addDiscoverableService(service("fee0", "fee1" to PROPERTY_WRITE))
        shadowOf(gatt).notifyConnection(MAC)
        await { OtaState.UpdateFinish.name in seen }
        // Progress advances in 256-byte steps capped at 600, and the program finish step is
        // reported as 100/100.
        assertEquals(
            listOf("EraseStart", "EraseFinish", "SendProgramStart",
                "SendProgramProgress 256/600", "SendProgramProgress 512/600", "SendProgramProgress 600/600",
                "SendProgramFinish 100/100", "VerifyStart",
                "VerifyProgress 256/600", "VerifyProgress 512/600", "VerifyProgress 600/600",
                "VerifyFinish", "UpdateFinish"), seen)
        OtaHelper.getInstance().destroy(MAC)
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun updatesThroughBootloaderMenuWithYModem() {
        val fw = File.createTempFile("fw_", ".bin").apply { deleteOnExit(); writeBytes(ByteArray(300) { (it * 7).toByte() }) }
        val device = device(MAC, DEVICE_TYPE_LE)
        val seen = CopyOnWriteArrayList<AllyOtaUtils.OtaState>()
        OtaHelper.getInstance(activity).oneKeyAllyUpDate(MAC, fw.path) { state, _, _ -> seen += state }
        await { shadowOf(device).bluetoothGatts.isNotEmpty() }
        // The peer is attached only after OtaHelper has opened its GATT; attach() with full = true
        // runs the connection, MTU and discovery steps.
        val le = Le(device, dataService())
        val receiver = Receiver(le::notify)
        le.onWrite = receiver::onWrite
        le.attach()
        await(8000) { AllyOtaUtils.OtaState.UpdateFinish in seen }
        assertArrayEquals(fw.readBytes(), receiver.file())
        // The test waits for three "3" writes after the file has been checked.
        await { receiver.texts.count { it == "3" } == 3 }
        // With the repeated "\b" writes removed, the menu sees "1", two EOTs (the first NAKed) and
        // then three "3"s.
        assertEquals(listOf("1", "\u0004", "\u0004", "3", "3", "3"), receiver.texts.filter { it != "\b" })
        assertEquals(listOf(AllyOtaUtils.OtaState.Connecting, AllyOtaUtils.OtaState.Connected), seen.take(2))
        OtaHelper.getInstance().destroyAlly()
        assertTrue(shadowOf(le.gatt).isClosed)
    }

    /** The app connected the device with its own callback; the bootloader's answers reach the update. */
    @Test
    fun updatesDeviceTheAppConnected() {
        val fw = File.createTempFile("fw_", ".bin").apply { deleteOnExit(); writeBytes(ByteArray(300) { (it * 5).toByte() }) }
        // Here the app's own connection, made through BleHelper, is the one the update has to use.
        val le = connectLe(full = true)
        val receiver = Receiver(le::notify)
        le.onWrite = receiver::onWrite
        val seen = CopyOnWriteArrayList<AllyOtaUtils.OtaState>()
        OtaHelper.getInstance(activity).oneKeyAllyUpDate(MAC, fw.path) { state, _, _ -> seen += state }
        await(8000) { AllyOtaUtils.OtaState.UpdateFinish in seen }
        assertArrayEquals(fw.readBytes(), receiver.file())
    }

    @Test
    fun sendsFileWithYModem() {
        val le = connectLe()
        val receiver = Receiver(le::notify)
        le.onWrite = receiver::onWrite
        // 200 bytes make two data blocks: 128 bytes, then 72 bytes followed by padding.
        val file = File.createTempFile("fw_", ".bin").apply { deleteOnExit(); writeBytes(ByteArray(200) { it.toByte() }) }
        var result = ""
        val yModem = yModem { result = it }
        le.notify(byteArrayOf(receiver.start))
        yModem.send(file)
        await { result.isNotEmpty() }
        assertEquals("success", result)
        assertArrayEquals(file.readBytes(), receiver.file())
        // header, 2 data blocks (the last padded with 0x1A), end block; CRC16 big-endian
        assertEquals(4, receiver.frames.size)
        val block = receiver.frames[2]
        // Padding starts at data index 72, which is frame offset 75.
        assertEquals(0x1A.toByte(), block[3 + 72])
        val crc = CRC16().calcCRC(block.copyOfRange(3, 131))
        // The CRC's high byte comes first, at offset 131.
        assertEquals(crc, ((block[131].toInt() and 0xFF) shl 8 or (block[132].toInt() and 0xFF)).toLong())
        // 0x31C3 is the standard CRC-16/XMODEM check value for "123456789".
        assertEquals(0x31C3L, CRC16().calcCRC("123456789".toByteArray()))
    }
}

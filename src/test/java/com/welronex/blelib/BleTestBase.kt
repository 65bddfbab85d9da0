package com.welronex.blelib

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.welronex.blelib.check.CRC16
import com.welronex.blelib.connect.ConnectCallBack
import com.welronex.blelib.modem.SendFileCallBack
import com.welronex.blelib.modem.YModem
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared setup: the app's activity, the phone's adapter, and a receiver on BLE or SPP. */
@RunWith(RobolectricTestRunner::class)
abstract class BleTestBase {
    companion object {
        const val MAC = "00:11:22:33:44:55"
        const val MAC2 = "00:11:22:33:44:66"
        /**
         * Expands a 16-bit UUID into the Bluetooth base UUID: "fff1" gives
         * 0000fff1-0000-1000-8000-00805f9b34fb.
         */
        fun uuid(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
        val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    val app = RuntimeEnvironment.getApplication()
    lateinit var activity: Activity
    /**
     * A getter, so each access reads the adapter of the current test's environment.
     */
    val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

    /** Link and switch states, in order, and the data the app read. */
    val states = CopyOnWriteArrayList<ConnectCallBack.ConnectState>()
    val reads = LinkedBlockingQueue<ByteArray>()
    /**
     * Replaced by yModem(), which routes link data to the sender instead of this queue.
     */
    var onRead: (ByteArray) -> Unit = { reads += it }
    val callBack = object : ConnectCallBack {
        override fun connectStateChanged(state: ConnectCallBack.ConnectState, msg: String) {
            states += state
        }

        override fun readValue(bytes: ByteArray, bleType: Int) {
            onRead(bytes)
        }

        override fun bleStateChanged(state: ConnectCallBack.ConnectState, isNeedDeal: Boolean) {
            states += state
        }
    }

    @Before
    fun setUpBle() {
        // Utils needs the application before any library code that uses it runs.
        Utils.init(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(adapter).setEnabled(true)
    }

    @After
    fun tearDownBle() {
        // runCatching, so a failing disconnect does not stop the singletons from being closed.
        runCatching { BleHelper.getInstance().disConnect() }
        // Closing both singletons keeps one test's links and callbacks out of the next.
        BleHelper.close()
        OtaHelper.close()
    }

    fun device(mac: String, type: Int, name: String = "R1"): BluetoothDevice =
        adapter.getRemoteDevice(mac).also {
            shadowOf(it).setType(type)
            shadowOf(it).setName(name)
        }

    fun helper(): BleHelper = BleHelper.getInstance(activity).apply { setConCallBack(callBack) }

    /**
     * Runs tasks queued on the main looper, where broadcasts and posted callbacks are delivered.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun broadcast(action: String, state: Int? = null) {
        app.sendBroadcast(Intent(action).apply { state?.let { putExtra(BluetoothAdapter.EXTRA_STATE, it) } })
        idle()
    }

    /** Polls cond, running the main looper, for up to [ms]. */
    fun await(ms: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            idle()
            // Fails with the states seen so far, to show where the link stopped.
            check(System.currentTimeMillis() < end) { "timed out; states $states" }
            Thread.sleep(5)
        }
    }

    fun service(short: String, vararg chars: Pair<String, Int>) =
        BluetoothGattService(uuid(short), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            chars.forEach { addCharacteristic(BluetoothGattCharacteristic(uuid(it.first), it.second, 0)) }
        }

    /**
     * Le.notify looks up fff0/fff1, so every Le that notifies needs this service.
     */
    fun dataService() = service("fff0", "fff1" to PROPERTY_NOTIFY, "fff2" to PROPERTY_WRITE_NO_RESPONSE)

    /**
     * The receiver's side of a BLE link made to [device]: records each write, answers through
     * [onWrite], notifies on fff1. The GATT callback is driven by hand, as the phone would.
     */
    inner class Le(val device: BluetoothDevice, vararg val services: BluetoothGattService) {
        lateinit var gatt: BluetoothGatt
        lateinit var cb: BluetoothGattCallback
        val writes = LinkedBlockingQueue<Pair<String, ByteArray>>()
        var onWrite: (ByteArray) -> Unit = {}

        /** Takes the link's GATT; [full] runs connection, MTU and the 1 s discovery wait first. */
        fun attach(full: Boolean = true): Le {
            // The newest GATT, from the latest connect.
            gatt = shadowOf(device).bluetoothGatts.last()
            cb = shadowOf(gatt).gattCallback
            // The wrapper forwards only MTU, discovery and write. Connection changes and
            // notifications are sent to cb directly.
            shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
                override fun onMtuChanged(g: BluetoothGatt?, mtu: Int, status: Int) = cb.onMtuChanged(g, mtu, status)
                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = cb.onServicesDiscovered(g, status)
                override fun onCharacteristicWrite(g: BluetoothGatt?, c: BluetoothGattCharacteristic, status: Int) {
                    // Copied, because the characteristic's value is replaced by the next write.
                    c.value?.let {
                        // Characters 4 to 8 of the UUID: "0000fff2-..." gives "fff2".
                        writes += c.uuid.toString().substring(4, 8) to it.copyOf()
                        onWrite(it)
                    }
                    cb.onCharacteristicWrite(g, c, status)
                }
            })
            // Without full, the app's own connect path has to bring up the link.
            if (full) cb.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
            services.forEach { shadowOf(gatt).addDiscoverableService(it) }
            gatt.discoverServices()
            return this
        }

        // The menu thread and the test thread both notify through one characteristic. Setting its
        // value and firing the callback must not interleave.
        @Synchronized
        fun notify(bytes: ByteArray) {
            val c = gatt.getService(uuid("fff0")).getCharacteristic(uuid("fff1"))
            c.value = bytes
            cb.onCharacteristicChanged(gatt, c)
        }

        // Waits up to 5 s. On timeout, !! throws.
        fun next(): ByteArray = writes.poll(5, java.util.concurrent.TimeUnit.SECONDS)!!.second
    }

    /** Connects [device] through BleHelper as the app does, over BLE or SPP. */
    fun connectLe(device: BluetoothDevice = device(MAC, BluetoothDevice.DEVICE_TYPE_LE), full: Boolean = false): Le {
        helper().connect(device)
        return Le(device, dataService()).attach(full)
    }

    fun connectSpp(device: BluetoothDevice = device(MAC, BluetoothDevice.DEVICE_TYPE_CLASSIC)): BluetoothSocket {
        // Cleared so the wait sees this link's Connected, not an earlier one.
        states.clear()
        helper().connect(device)
        await { ConnectCallBack.ConnectState.Connected in states }
        return device.createRfcommSocketToServiceRecord(SPP)
    }

    /** Reads [n] bytes the app wrote to the classic socket. */
    fun BluetoothSocket.written(n: Int): ByteArray {
        val sink = shadowOf(this).outputStreamSink
        await { sink.available() >= n }
        return ByteArray(n).also { sink.read(it) }
    }

    /** A YModem sender fed by the app's link callback; [onDone] gets its result. */
    fun yModem(onDone: (String) -> Unit) = YModem(object : SendFileCallBack {
        override fun success(msg: String) = onDone(msg)
        override fun failure(msg: String) = onDone(msg)
        override fun progress(current: Long, total: Long, msg: String?) {}
    }).also { y -> onRead = { y.setBytesData(it) } }

    /**
     * The receiver's boot menu and YModem side. It answers each write at once, asks for the file
     * on "1" with [start] ('C' for CRC16, NAK for checksums) every 100 ms until a block comes, NAKs
     * a block whose number or check is wrong, NAKs block 1 [naks] times, and NAKs the first EOT.
     * As a batch receiver, it asks again with [start] after a file's header and after its EOT.
     */
    inner class Receiver(val reply: (ByteArray) -> Unit, val crc: Boolean = true, var naks: Int = 0) {
        val frames = CopyOnWriteArrayList<ByteArray>()
        val texts = CopyOnWriteArrayList<String>()
        private var buf = ByteArray(0)
        private var calling = false
        private var eots = 0
        @Volatile private var heard = false
        val start: Byte = if (crc) 'C'.code.toByte() else NAK

        fun onWrite(bytes: ByteArray) {
            // A block can arrive split across writes, so bytes collect until a full frame: 3
            // header bytes, 128 data bytes, then a 2-byte CRC or a 1-byte sum (133 or 132 in all).
            buf += bytes
            val frame = buf
            // Seeing the first block stops the start loop below.
            heard = heard || frame[0] == SOH
            if (frame[0] == SOH && frame.size < 131 + (if (crc) 2 else 1)) return
            buf = ByteArray(0)
            if (frame[0] == SOH) {
                frames += frame
                val data = frame.copyOfRange(3, 131)
                val check = if (crc) CRC16().calcCRC(data).let { byteArrayOf((it shr 8).toByte(), it.toByte()) }
                    else byteArrayOf(data.sum().toByte())
                reply(
                    when {
                        // The number and its complement sum to -1 as signed bytes: 1 + (-2) = -1.
                        frame[1] + frame[2] != -1 || !check.contentEquals(frame.copyOfRange(131, frame.size)) -> byteArrayOf(NAK)
                        // Postfix decrement: with naks = 1, the first block 1 is NAKed and the
                        // second is ACKed.
                        frame[1] == 1.toByte() && naks-- > 0 -> byteArrayOf(NAK)
                        // A named header gets start after ACK, asking for the file. The empty end
                        // block gets ACK alone.
                        frame[1] == 0.toByte() && frame[3] != 0.toByte() -> byteArrayOf(ACK, start)
                        else -> byteArrayOf(ACK)
                    }
                )
                return
            }
            val text = String(frame)
            texts += text
            // "\b" and "1" are answered only before the file request starts. The first EOT is
            // NAKed; later ones get ACK and start for the next file.
            when (text) {
                "\b" -> if (!calling) reply("Download Image To BLE Internal Flash\r\n".toByteArray())
                "1" -> if (!calling) {
                    calling = true
                    // Repeats start every 100 ms until the first block is heard.
                    thread {
                        while (!heard) {
                            reply(byteArrayOf(start))
                            Thread.sleep(100)
                        }
                    }
                }
                "\u0004" -> reply(if (eots++ == 0) byteArrayOf(NAK) else byteArrayOf(ACK, start))
            }
        }

        /** The file from the header's length and the data blocks, each block once. */
        fun file(): ByteArray {
            val size = String(frames[0], 3, 128).substringAfter('\u0000').substringBefore(' ').toInt()
            // Drops the header, the end blocks and resent copies.
            val data = frames.drop(1).filter { it[1] != 0.toByte() }.distinctBy { it[1] }
            // Trims the 0x1A padding of the last block to the header's size.
            return data.fold(ByteArray(0)) { all, f -> all + f.copyOfRange(3, 131) }.copyOf(size)
        }
    }
}

/**
 * The XMODEM/YMODEM start-of-block, ACK and NAK bytes.
 */
const val SOH: Byte = 1
const val ACK: Byte = 6
const val NAK: Byte = 0x15

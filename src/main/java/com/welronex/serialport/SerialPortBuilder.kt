package com.welronex.serialport

import java.io.File
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption

/**
 * A serial port at [devicePath] (e.g. /dev/ttyS1), opened for reading and writing. Received bytes
 * are read on a thread of the port's own and handed to the [SerialPortListener] as they come. The
 * line settings (baud rate, raw mode) are the device's own; this class does not change them.
 */
class SerialPortBuilder(private val devicePath: String) {

    companion object {
        const val ERROR_OPEN = 1
        const val ERROR_WRITE = 2
    }

    private var listener: SerialPortListener? = null

    /**
     * FileChannels rather than streams: closing one wakes the read that blocks on the reader
     * thread, so close() ends that thread at once. Reading and writing each get a channel of
     * their own, since one channel lets only one of them run at a time.
     */
    @Volatile
    private var channel: FileChannel? = null
    private var output: FileChannel? = null

    fun setSerialPortListener(listener: SerialPortListener?): SerialPortBuilder {
        this.listener = listener
        return this
    }

    /**
     * Extra open flags of the device. Only 0 is supported: the device is always opened plainly
     * for reading and writing.
     */
    fun flags(flags: Int): SerialPortBuilder = this

    fun isOpen(): Boolean = channel?.isOpen == true

    fun open(): Boolean {
        if (isOpen()) return true
        val path = File(devicePath).toPath()
        val opened = try {
            // The write channel opens first; if the read one then fails, the catch closes it
            // again.
            output = FileChannel.open(path, StandardOpenOption.WRITE)
            FileChannel.open(path, StandardOpenOption.READ)
        } catch (e: Exception) {
            output?.let { closeQuietly(it) }
            output = null
            listener?.failure(ERROR_OPEN, e.message)
            listener?.open(devicePath, false)
            return false
        }
        // Set before the reader starts, so the identity check in readLoop matches this port and no
        // later one.
        channel = opened
        listener?.open(devicePath, true)
        Thread({ readLoop(opened) }, "SerialPort-$devicePath").start()
        return true
    }

    /**
     * Reads until the port is closed here or the device goes away; in the second case the
     * listener hears close() as well.
     */
    private fun readLoop(port: FileChannel) {
        val buffer = ByteBuffer.allocate(4096)
        try {
            while (port.isOpen) {
                buffer.clear()
                val size = port.read(buffer)
                // -1 is end of stream: the device went away.
                if (size < 0) break
                if (size > 0) {
                    // Copied, since the next read reuses the buffer.
                    listener?.onDataReceived(devicePath, buffer.array().copyOf(size), size)
                }
            }
        } catch (e: Exception) {
            // closed by close(), or the device is gone
        }
        // Skipped when close() took the port first, so the listener hears close() once.
        if (channel === port) {
            channel = null
            closeQuietly(port)
            output?.let { closeQuietly(it) }
            listener?.close(devicePath, true)
        }
    }

    /**
     * Closes the port; with [isNotify] the listener hears close() for it.
     */
    fun close(isNotify: Boolean) {
        val port = channel ?: return
        // Cleared before closing, so the reader thread leaves the notifying to this method.
        channel = null
        // `and`, not `&&`: output is closed even if the read channel fails to close.
        val isSuccess = closeQuietly(port) and (output?.let { closeQuietly(it) } ?: true)
        if (isNotify) {
            listener?.close(devicePath, isSuccess)
        }
    }

    private fun closeQuietly(port: FileChannel): Boolean = try {
        port.close()
        true
    } catch (e: Exception) {
        false
    }

    fun sendMessage(msg: String): Boolean {
        val port = output?.takeIf { isOpen() } ?: return false
        return try {
            val buffer = ByteBuffer.wrap(msg.toByteArray())
            // A write may take only part of the buffer; loop until all of it is sent.
            while (buffer.hasRemaining()) {
                port.write(buffer)
            }
            true
        } catch (e: Exception) {
            listener?.failure(ERROR_WRITE, e.message)
            false
        }
    }
}

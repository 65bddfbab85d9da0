package com.welronex.model.lslib.crash

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Keeps the app alive on uncaught exceptions. A crash on another thread is reported and that
 * thread ends; a crash on the main thread is reported and the main loop is started again, so the
 * app goes on. Crashes of the main thread that follow each other closely are counted, and the
 * last of a run of [MAX_REPEATED_CRASHES] is reported as a possible black screen.
 */
object CockroachX {

    // Crashes this close to the previous one (ms) count as repeated
    private const val REPEATED_CRASH_INTERVAL = 1000L

    // Repeated crashes that mean the page cannot recover
    private const val MAX_REPEATED_CRASHES = 3

    private var exceptionHandler: ExceptionHandler? = null
    private var sysExceptionHandler: Thread.UncaughtExceptionHandler? = null
    private var isInstalled = false
    private var isSafeMode = false
    private var lastCrashTime = 0L
    private var repeatedCrashes = 0

    @Synchronized
    fun install(context: Context, exceptionHandler: ExceptionHandler) {
        // A second install is ignored, so sysExceptionHandler keeps the handler that was set
        // before the first one.
        if (isInstalled) return
        isInstalled = true
        this.exceptionHandler = exceptionHandler
        sysExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            if (thread === Looper.getMainLooper().thread) {
                // The main loop has ended with this exception; it is started again here.
                onMainThreadCrash(throwable)
            } else {
                // The exception ends here; the saved default handler is never called for other
                // threads.
                this.exceptionHandler?.onUncaughtExceptionHappened(thread, throwable)
            }
        }
    }

    /**
     * Gives the default handler back; a main loop in safe mode is ended by a QuitCockroachException.
     */
    @Synchronized
    fun uninstall() {
        if (!isInstalled) return
        isInstalled = false
        Thread.setDefaultUncaughtExceptionHandler(sysExceptionHandler)
        if (isSafeMode) {
            isSafeMode = false
            // Posted rather than thrown here, so the Looper.loop() in safeMode catches it on the
            // main thread and returns. isSafeMode is already false, so the loop is not started
            // again.
            Handler(Looper.getMainLooper()).post { throw QuitCockroachException("Quit CockroachX") }
        }
    }

    private fun onMainThreadCrash(throwable: Throwable) {
        val now = System.currentTimeMillis()
        // For example, crashes at 0, 400 and 900 ms count 1, 2 and 3. A crash 1000 ms or more
        // after the last one counts as 1 again.
        repeatedCrashes = if (now - lastCrashTime < REPEATED_CRASH_INTERVAL) repeatedCrashes + 1 else 1
        lastCrashTime = now
        if (repeatedCrashes >= MAX_REPEATED_CRASHES) {
            // Reset so that the next run of three is reported again.
            repeatedCrashes = 0
            exceptionHandler?.onMayBeBlackScreen(throwable)
        } else {
            exceptionHandler?.onBandageExceptionHappened(throwable)
        }
        // The platform calls this handler on the main thread itself, the only thread that can run
        // its loop again.
        if (!isSafeMode && Looper.myLooper() === Looper.getMainLooper()) {
            isSafeMode = true
            exceptionHandler?.onEnterSafeMode()
            safeMode()
        }
    }

    /**
     * Runs the main loop again after each crash, until uninstall.
     */
    private fun safeMode() {
        while (isSafeMode) {
            try {
                Looper.loop()
            } catch (e: Throwable) {
                if (e is QuitCockroachException) return
                onMainThreadCrash(e)
            }
        }
    }
}

package com.welronex.model.lslib.crash

/**
 * Callbacks of CockroachX.
 */
abstract class ExceptionHandler {

    /**
     * A thread other than the main one ended with this exception.
     */
    abstract fun onUncaughtExceptionHappened(thread: Thread, throwable: Throwable)

    /**
     * The main thread crashed for the first time: from now on its loop is restarted after every
     * crash (safe mode).
     */
    abstract fun onEnterSafeMode()

    /**
     * A crash on the main thread was caught; the main loop goes on.
     */
    abstract fun onBandageExceptionHappened(throwable: Throwable)

    /**
     * The main thread failed again and again in a short time: the page likely cannot draw any
     * more, so the app should restart or give up.
     */
    abstract fun onMayBeBlackScreen(e: Throwable)
}

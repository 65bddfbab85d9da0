package com.welronex.model.lslib.notch

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager

/**
 * 刘海屏信息: whether the screen has a notch (display cutout), and its rectangles in window
 * coordinates.
 */
class NotchScreenInfo(val hasNotch: Boolean, val notchRects: List<Rect>)

/**
 * Receives the notch information of an activity's window.
 */
fun interface NotchScreenCallback {
    fun onResult(info: NotchScreenInfo)
}

/**
 * 刘海屏管理, on the platform's DisplayCutout (Android 9 and later; earlier screens report no
 * notch).
 */
class NotchScreenManager private constructor() {

    companion object {
        /**
         * Created on the first getInstance; the lock keeps it to one instance across threads.
         */
        private val manager: NotchScreenManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NotchScreenManager() }

        fun getInstance(): NotchScreenManager = manager
    }

    /**
     * Lets the activity's window lay out into the notch area on the short edges.
     */
    fun setDisplayInNotch(activity: Activity) {
        // layoutInDisplayCutoutMode exists from Android 9 (P); on earlier versions the window is
        // left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val window = activity.window
        val params = window.attributes
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // The changed mode only takes effect when the attributes are assigned back to the window.
        window.attributes = params
    }

    /**
     * The cutout is only known once the window is attached, so the callback runs from a call
     * posted to the decor view.
     */
    fun getNotchInfo(activity: Activity, callback: NotchScreenCallback) {
        val decorView = activity.window.decorView
        decorView.post {
            val rects = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // rootWindowInsets is null while the view is not attached, and displayCutout is
                // null on a screen without a notch. Both give an empty list, so hasNotch is false.
                decorView.rootWindowInsets?.displayCutout?.boundingRects ?: emptyList()
            } else emptyList()
            callback.onResult(NotchScreenInfo(rects.isNotEmpty(), rects))
        }
    }
}

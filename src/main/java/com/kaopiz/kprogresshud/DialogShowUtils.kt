package com.kaopiz.kprogresshud

import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Showing a dialog over a full-screen page without bringing back the system bars: the window is
 * made not focusable while it is shown, the navigation bar is hidden on it, and focus is given
 * back afterwards so it takes input again.
 */
object DialogShowUtils {

    /**
     * Keep this paired with clearFocusNotAle. Otherwise the window stays unable to take input.
     */
    fun focusNotAle(window: Window?) {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
    }

    @Suppress("DEPRECATION")
    fun hideNavigationBar(window: Window?) {
        // This replaces the decor view's earlier visibility flags rather than adding to them. With
        // STICKY, a swipe shows the bars only briefly.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun clearFocusNotAle(window: Window?) {
        // With a null window, nothing happens.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}

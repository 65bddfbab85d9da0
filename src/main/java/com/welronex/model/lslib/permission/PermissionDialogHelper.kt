/*
 * Shows non-cancelable alert dialogs on the top activity during permission requests: one passes
 * the user's choice back to a PermissionUtils rationale request, the other offers the app details
 * settings screen. Both hand the dialog window to DialogShowUtils once before show() and twice
 * after.
 */
package com.welronex.model.lslib.permission

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.welronex.model.lslib.R
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PermissionUtils
import com.kaopiz.kprogresshud.DialogShowUtils

object PermissionDialogHelper {

    fun showRationaleDialog(
        shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest,
        @StringRes msg: Int = R.string.permission_rationale_app_message
    ) {

        // The dialog attaches to whichever activity ActivityUtils reports on top, not to one the
        // caller supplies.
        val activity = ActivityUtils.getTopActivity()
        // Non-cancelable, so back presses and outside touches do not dismiss it; the user closes
        // it with OK, which answers again(true), or cancel, which answers again(false).
        val dialog = AlertDialog.Builder(activity)
            .setTitle(android.R.string.dialog_alert_title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                shouldRequest.again(
                    true
                )
            }
            .setNegativeButton(android.R.string.cancel) { dialog, which ->
                shouldRequest.again(
                    false
                )
            }
            .setCancelable(false)
            .create()
        DialogShowUtils.focusNotAle(dialog.window)
        dialog.show()
        DialogShowUtils.hideNavigationBar(dialog.window)
        DialogShowUtils.clearFocusNotAle(dialog.window)

    }

    /**
     * 当永久拒绝时，打开应用设置页面
     */
    fun showOpenAppSettingDialog(
        cancel: (() -> Unit)? = null,
        @StringRes msg: Int = R.string.permission_denied_forever_app_message
    ) {
        val activity = ActivityUtils.getTopActivity()
        // OK opens the app details settings; cancel runs the optional callback, and when none is
        // given the caller hears nothing.
        val dialog =
            AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(msg)
                .setPositiveButton(
                    android.R.string.ok
                ) { _, _ -> PermissionUtils.launchAppDetailsSettings() }
                .setNegativeButton(android.R.string.cancel) { dialog, which ->
                    cancel?.invoke()
                }
                .setCancelable(false)
                .create()
        DialogShowUtils.focusNotAle(dialog.window)
        dialog.show()
        DialogShowUtils.hideNavigationBar(dialog.window)
        DialogShowUtils.clearFocusNotAle(dialog.window)
    }
}

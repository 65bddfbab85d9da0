/*
 * Wraps blankj PermissionUtils requests behind two listener interfaces and picks rationale and
 * permanent-denial messages for the storage, phone, location, camera and microphone groups. A
 * request goes from PermissionUtils to the rationale dialog in PermissionDialogHelper, then to a
 * FullCallback that reports granted or denied. When any permission is denied forever, a settings
 * dialog is shown first. The group helpers all funnel into requestSingle, while request accepts
 * any permissions and uses the default messages.
 */
package com.welronex.model.lslib.permission

import android.content.Context
import androidx.annotation.StringRes
import androidx.core.app.NotificationManagerCompat
import com.welronex.model.lslib.R
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils

object PermissionHelper {

    interface OnPermissionGrantedListener {
        fun onPermissionGranted()
    }

    interface OnPermissionDeniedListener {
        fun onPermissionDenied()
    }

    /**
     * Takes a PermissionConstants group name, which PermissionUtils expands into its member
     * permissions, plus the rationale text and the text for the settings dialog.
     */
    private fun requestSingle(
        grantedListener: OnPermissionGrantedListener,
        deniedListener: OnPermissionDeniedListener,
        permissions: String,
        @StringRes shouldMsg: Int,
        @StringRes deniedMsg: Int
    ) {
        PermissionUtils.permission(permissions)
            .rationale { activity, shouldRequest ->
                PermissionDialogHelper.showRationaleDialog(shouldRequest, shouldMsg)
            }
            .callback(object : PermissionUtils.FullCallback {
                // The granted list is only logged; the listener is called with no arguments.
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    LogUtils.d(permissionsGranted)
                    grantedListener.onPermissionGranted()
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>,
                ) {
                    LogUtils.d(permissionsDeniedForever, permissionsDenied)
                    // A forever-denied permission takes precedence over an ordinary denial. The
                    // denied listener is not called now, only if the user cancels the settings
                    // dialog; choosing OK opens settings and reports nothing.
                    if (permissionsDeniedForever.isNotEmpty()) {
                        PermissionDialogHelper.showOpenAppSettingDialog(
                            cancel = { deniedListener.onPermissionDenied() },
                            deniedMsg
                        )
                        return
                    }
                    // Reached only when the forever-denied list is empty, so the denial is
                    // reported directly.
                    deniedListener.onPermissionDenied()
                }

            })
            .request()

    }

    fun requestStorage(
        listener: OnPermissionGrantedListener,
        deniedListener: OnPermissionDeniedListener
    ) {
        requestSingle(
            listener,
            deniedListener,
            PermissionConstants.STORAGE,
            R.string.permission_storage_rationale_message,
            R.string.permission_storage_denied_forever_message
        )
    }

    /**
     * Same flow as requestSingle but with the default dialog texts. Its forever-denied branch
     * shows the settings dialog with no cancel callback, so deniedListener is not called on that
     * path.
     */
    fun request(
        grantedListener: OnPermissionGrantedListener,
        deniedListener: OnPermissionDeniedListener,
        vararg permissions: String
    ) {
        PermissionUtils.permission(*permissions)
            .rationale { activity, shouldRequest -> PermissionDialogHelper.showRationaleDialog(shouldRequest) }
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    LogUtils.d(permissionsGranted)
                    grantedListener.onPermissionGranted()
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>,
                ) {
                    LogUtils.d(permissionsDeniedForever, permissionsDenied)
                    if (permissionsDeniedForever.isNotEmpty()) {
                        PermissionDialogHelper.showOpenAppSettingDialog()
                        return
                    }
                    deniedListener.onPermissionDenied()
                }

            })
            .request()
    }

    /**
     * Like the other group helpers, this only selects the group constant and its two message
     * resources for requestSingle.
     */
    fun requestPhone(
        listener: OnPermissionGrantedListener,
        deniedListener: OnPermissionDeniedListener
    ) {
        requestSingle(
            listener,
            deniedListener,
            PermissionConstants.PHONE,
            R.string.permission_phone_rationale_message,
            R.string.permission_phone_denied_forever_message
        )
    }


    fun requestLocation(
        listener: OnPermissionGrantedListener,
        deniedListener: OnPermissionDeniedListener
    ) {
        requestSingle(
            listener,
            deniedListener,
            PermissionConstants.LOCATION,
            R.string.permission_location_rationale_message,
            R.string.permission_location_denied_forever_message
        )
    }

    fun requestCamera(
        listener: OnPermissionGrantedListener,
        deniedListener: OnPermissionDeniedListener
    ) {
        requestSingle(
            listener,
            deniedListener,
            PermissionConstants.CAMERA,
            R.string.permission_camera_rationale_message,
            R.string.permission_camera_denied_forever_message
        )
    }

    fun requestNotification(
        context: Context
    ) {
        NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Returns true only if PermissionUtils reports the given permission as granted; it never
     * prompts the user.
     */
    fun hasPermission(
       permissions: String
    ): Boolean {
        return PermissionUtils.isGranted(permissions)
    }

    /**
     * Uses the MICROPHONE group for audio recording, paired with the microphone rationale and
     * denial messages.
     */
    fun requestRecordAudio(
        listener: OnPermissionGrantedListener,
        deniedListener: OnPermissionDeniedListener
    ) {
        requestSingle(
            listener,
            deniedListener,
            PermissionConstants.MICROPHONE,
            R.string.permission_microphone_rationale_message,
            R.string.permission_microphone_denied_forever_message
        )
    }
}

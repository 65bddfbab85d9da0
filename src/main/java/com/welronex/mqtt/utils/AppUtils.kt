package com.welronex.mqtt.utils

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * The application context that MqttUtils builds its MqttAndroidClient with, taken from utilcode's
 * Utils as the other packages do.
 */
object AppUtils {
    val app: Application
        get() = Utils.getApp()
}

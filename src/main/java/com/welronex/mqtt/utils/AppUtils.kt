package com.welronex.mqtt.utils

import android.content.Context

/**
 * Holds the application context that MqttUtils builds its MqttAndroidClient with; the app sets
 * [app] (an application context) before MqttUtils.create.
 */
object AppUtils {
    lateinit var app: Context
}

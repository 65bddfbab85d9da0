package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

/**
 * Version information read from a full URL; missing keys keep empty or zero defaults.
 */
data class VersionInfo(
    @SerializedName("versionCode")
    var versionCode: Int = 0,
    @SerializedName("versionName")
    var versionName: String = "",
    @SerializedName("url")
    var url: String = ""
)

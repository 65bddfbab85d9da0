package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the capitalised JSON keys; every field except data falls back to an empty string when
 * absent.
 */
data class AliCardInfoData(
    @SerializedName("Data")
    var `data`: Data,
    @SerializedName("ErrorMessage")
    var errorMessage: String = "",
    @SerializedName("Code")
    var code: String = "",
    @SerializedName("Success")
    var success: String = "",
    @SerializedName("LocalizedMessage")
    var localizedMessage: String = ""
)

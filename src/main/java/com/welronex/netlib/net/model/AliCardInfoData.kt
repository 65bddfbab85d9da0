package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the capitalised JSON keys; when absent, data falls back to an empty Data and every
 * other field to an empty string.
 */
data class AliCardInfoData(
    @SerializedName("Data")
    var `data`: Data = Data(),
    @SerializedName("ErrorMessage")
    var errorMessage: String = "",
    @SerializedName("Code")
    var code: String = "",
    @SerializedName("Success")
    var success: String = "",
    @SerializedName("LocalizedMessage")
    var localizedMessage: String = ""
)

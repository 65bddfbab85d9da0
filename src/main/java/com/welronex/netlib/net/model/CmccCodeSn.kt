/*
 * Response with code and message; data is nullable and has no default, so it may be null.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

data class CmccCodeSn(
    @SerializedName("code")
    var code: Int = 0,
    @SerializedName("message")
    var message: String = "",
    @SerializedName("data")
    var data: CmccInfo?
)

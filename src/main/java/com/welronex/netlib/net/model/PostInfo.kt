/*
 * Gson model whose Kotlin names differ from its JSON keys. For example, receiver_sn maps to
 * deviceSn and the capitalised Status key maps to state.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

/**
 * Without arguments, state starts true and the coordinates start at 0.0.
 */
data class PostInfo (
    @SerializedName("sn")
    var snNumber: String = "",
    @SerializedName("receiver_sn")
    var deviceSn: String = "",
    @SerializedName("diff_account_id")
    var diffId: Int = 0,
    @SerializedName("Status")
    var state: Boolean = true,
    @SerializedName("lat")
    var latitude: Double = 0.0,
    @SerializedName("lng")
    var longitude: Double = 0.0
) {

}

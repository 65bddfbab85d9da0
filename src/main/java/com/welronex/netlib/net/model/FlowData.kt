/*
 * Gson model pairing an sn with its expiry and time values, both kept as unparsed strings.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

data class FlowData(
    @SerializedName("sn")
    var sn: String = "",
    @SerializedName("expired_at")
    var expiredAt: String = "",
    @SerializedName("time_at")
    var timeAt: String = ""
)

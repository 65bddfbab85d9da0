/*
 * Maps the snake_case keys device_id and diff_account_id; keys missing from the JSON keep the
 * defaults, an empty string and 0.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

data class CmccInfo(
    @SerializedName("device_id")
    var deviceId: String = "",
    @SerializedName("diff_account_id")
    var diffAccountId: Int = 0
)

/*
 * Carries APN status fields parsed by Gson from capitalised JSON keys; any key missing from the
 * JSON leaves an empty string.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

data class ApnData(
    @SerializedName("OsStatus")
    var osStatus: String="",
    @SerializedName("Status")
    var status: String="",
    @SerializedName("Vendor")
    var vendor: String="",
    @SerializedName("Iccid")
    var iccid: String="",
    @SerializedName("ApnName")
    var apnName: String="",
)

package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

/**
 * Key and secret of a device's QX account; a non-empty code is the device id the account is bound to.
 */
data class QxAsAk(
    @SerializedName("code")
    var code: String = "",
    @SerializedName("aKey")
    var aKey: String = "",
    @SerializedName("aSecret")
    var aSecret: String = "",
    @SerializedName("dataType")
    var dataType: String = ""
)

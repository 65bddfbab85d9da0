/*
 * Reads the JSON key CmccCode; diffId maps by its field name and defaults to 0.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

data class CmccCode(
    @SerializedName("CmccCode")
    var cmccCode: String = "",
    var diffId: Int = 0
)

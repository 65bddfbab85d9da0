/*
 * Gson model that maps the ListPsimCards JSON array to a list of ApnData entries.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("ListPsimCards")
    var listPSimCards: ArrayList<ApnData> = ArrayList()
)

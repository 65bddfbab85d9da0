/*
 * Name, Lat and Lon come from JSON; distance maps by its field name and defaults to 0.0.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

data class BaseStation(
    @SerializedName("Name")
    var name: String =  "",
    @SerializedName("Lat")
    var lat: Double=0.0,
    @SerializedName("Lon")
    var lon: Double=0.0,
    var distance: Double=0.0
)

/*
 * Gson model mapping snake_case JSON keys to a farmer's personal details, group membership and
 * vehicle data. Every field is a String, including numeric-looking ones such as car_power and
 * created_at.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, so keys
 * missing from the JSON keep empty strings.
 */
data class FarmInfo(
    @SerializedName("farmer")
    var farmer: String = "",
    @SerializedName("sex")
    var sex: String = "",
    @SerializedName("driver_license")
    var driverLicense: String = "",
    @SerializedName("belong_id")
    var belongId: String = "",
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("belong_name")
    var belongName: String = "",
    @SerializedName("car_number")
    var carNumber: String = "",
    @SerializedName("car_brand")
    var carBrand: String = "",
    @SerializedName("car_model")
    var carModel: String = "",
    @SerializedName("car_power")
    var carPower: String = "",
    @SerializedName("uid")
    var uid: String = "",
    @SerializedName("third")
    var third: String = "",
    @SerializedName("created_at")
    var createdAt: String = ""
)

/*
 * Mutable record of one navigation sample with the same groups of values as InsData, plus a scalar
 * speed, isInit, ppsValid and rtkValid flags, satellite count and fix quality. Acceleration, gyro
 * and steeringAngleZ are Float here rather than Double. satelliteCount and fixQuality start at -1,
 * canUse starts false, and the other numbers start at 0.
 */
package com.welronex.parse.data.bytes

class NaviData(
    var time: String = "",
    /*latitude*/
    var latitude: Double = 0.0,
    /*longitude*/
    var longitude: Double = 0.0,
    /*altitude*/
    var altitude: Double = 0.0,
    /*north_speed*/
    var northSpeed: Float = 0f,
    /*east_speed*/
    var eastSpeed: Float = 0f,
    /*down_speed*/
    var downSpeed: Float = 0f,
    /*speed*/
    var speed: Float = 0f,
    /*roll_angle*/
    var rollAngle: Double = 0.0,
    /*pitch_angle*/
    var pitchAngle: Double = 0.0,
    /*heading_angle*/
    var heading: Double = 0.0,
    /*steering_angle*/
    var steeringAngle: Double = 0.0,
    /*accelerateSpeedX*/
    var accelerateSpeedX: Float = 0f,
    /*accelerateSpeedY*/
    var accelerateSpeedY: Float = 0f,
    /*accelerateSpeedZ*/
    var accelerateSpeedZ: Float = 0f,
    /*gyroX*/
    var gyroX: Float = 0f,
    /*gyroY*/
    var gyroY: Float = 0f,
    /*gyroZ*/
    var gyroZ: Float = 0f,
    /*steeringAngleZ*/
    var steeringAngleZ: Float = 0f,
    /*status*/
    var status: Int = 0,
    /*isInit*/
    var isInit: Int = 0,
    /*ppsValid*/
    var ppsValid: Int = 0,
    /*rtkValid*/
    var rtkValid: Int = 0,
    /* 卫星数 */
    var satelliteCount: Int = -1,
    /* 服务质量 */
    var fixQuality: Int = -1,
    /**
     * 是否完成初始化赋值
     */
    var canUse: Boolean = false
) {
    /**
     * Uses the InsData label-value layout with no separators and appends satelliteCount and
     * fixQuality; speed, isInit, ppsValid, rtkValid and canUse do not appear in the output.
     */
    override fun toString(): String {
        return "time$time" + "latitude" + latitude + "longitude" + longitude + "altitude" + altitude + "northSpeed" + northSpeed + "eastSpeed" + eastSpeed + "downSpeed" + downSpeed + "rollAngle" + rollAngle + "pitchAngle" + pitchAngle + "heading" + heading + "steeringAngle" + steeringAngle + "accelerateSpeedX" + accelerateSpeedX + "accelerateSpeedY" + accelerateSpeedY + "accelerateSpeedZ" + accelerateSpeedZ + "gyroX" + gyroX + "gyroY" + gyroY + "gyroZ" + gyroZ + "steeringAngleZ" + steeringAngleZ + "status" + status + "satelliteCount" + satelliteCount + "fixQuality" + fixQuality
    }
}

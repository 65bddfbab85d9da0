/*
 * Mutable record of one inertial navigation sample: time text, position, north/east/down speeds,
 * attitude, steering angles, acceleration and gyro values plus a status code. Every number
 * defaults to zero and time to an empty string. toString joins each field label directly to its
 * value.
 */
package com.welronex.parse.data.bytes

class InsData(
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
    /*roll_angle*/
    var rollAngle: Double = 0.0,
    /*pitch_angle*/
    var pitchAngle: Double = 0.0,
    /*heading_angle*/
    var heading: Double = 0.0,
    /*steering_angle*/
    var steeringAngle: Double = 0.0,
    /*accelerateSpeedX*/
    var accelerateSpeedX: Double = 0.0,
    /*accelerateSpeedY*/
    var accelerateSpeedY: Double = 0.0,
    /*accelerateSpeedZ*/
    var accelerateSpeedZ: Double = 0.0,
    /*gyroX*/
    var gyroX: Double = 0.0,
    /*gyroY*/
    var gyroY: Double = 0.0,
    /*gyroZ*/
    var gyroZ: Double = 0.0,
    /*steeringAngleZ*/
    var steeringAngleZ: Double = 0.0,
    /*status*/
    var status: Int = 0
) {
    /**
     * Labels and values are joined with no separator, so with time "12" and other defaults the
     * output begins "time12latitude0.0longitude0.0altitude0.0northSpeed0.0"; the Float speed
     * fields print in the same form as the Double fields.
     */
    override fun toString(): String {
        return "time$time" + "latitude" + latitude + "longitude" + longitude + "altitude" + altitude + "northSpeed" + northSpeed + "eastSpeed" + eastSpeed + "downSpeed" + downSpeed + "rollAngle" + rollAngle + "pitchAngle" + pitchAngle + "heading" + heading + "steeringAngle" + steeringAngle + "accelerateSpeedX" + accelerateSpeedX + "accelerateSpeedY" + accelerateSpeedY + "accelerateSpeedZ" + accelerateSpeedZ + "gyroX" + gyroX + "gyroY" + gyroY + "gyroZ" + gyroZ + "steeringAngleZ" + steeringAngleZ + "status" + status
    }
}

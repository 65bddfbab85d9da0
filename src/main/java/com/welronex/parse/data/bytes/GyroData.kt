/*
 * Single process-wide holder for gyro readings (angles, accelerations, angular speeds and magnetic
 * field), shared by every caller; canUse starts false and type at -1.
 */
package com.welronex.parse.data.bytes

object GyroData {
    var rollAngle = 0.0
    var pitchAngle = 0.0
    var driftAngle = 0.0
    var accelerateSpeedX = 0.0
    var accelerateSpeedY = 0.0
    var accelerateSpeedZ = 0.0
    var angularSpeedX = 0.0
    var angularSpeedY = 0.0
    var angularSpeedZ = 0.0
    var canUse = false
    var magneticFieldX: Short = 0
    var magneticFieldY: Short = 0
    var magneticFieldZ: Short = 0
    var type = -1
}

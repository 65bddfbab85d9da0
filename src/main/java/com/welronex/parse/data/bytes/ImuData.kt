package com.welronex.parse.data.bytes

/**
 * 惯导姿态数据：横滚、俯仰、航向（°）及 Z 轴角速度
 */
class ImuData(
    var roll: Double = 0.0,
    var pitch: Double = 0.0,
    var yaw: Double = 0.0,
    var gyroZM: Double = 0.0,
    // 陀螺仪状态是否正常
    var goryOk: Boolean = false,
    // 是否可用
    var canUse: Boolean = false
)

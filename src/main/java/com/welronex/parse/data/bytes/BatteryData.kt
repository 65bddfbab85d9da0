/*
 * Mutable battery reading; both percentage fields start at -1 and charge at 0.
 */
package com.welronex.parse.data.bytes

class BatteryData(
    var voltage: Double = 0.0,
    var persent: Int = -1,
    var charge: Int = 0,
    var oldPersent: Int = -1
)

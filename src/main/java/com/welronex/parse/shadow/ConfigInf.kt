/*
 * Holds the projection origin, false offsets and other parameters that Utm's conversions read.
 */
package com.welronex.parse.shadow

/**
*blh转换为x,y的参数
 **/
class ConfigInf {
    var averageLatitude=0.0
    var centralLatitude=0.0
    var centralMeridian=0.0
    var northwardNumber=0.0
    var eastwardNumber=500000.0
    var lengthRatio=1.0
}

/*
 * Holds the shared names and defaults used across the library: the folder names that
 * PathConfig.Directory appends under the project folder, the gateway host, the default click
 * interval in milliseconds, and the 375 x 667 design size used for screen scaling.
 */
package com.welronex.model.lslib.constants

class Constants {
    /**
     * moduleName is the only mutable entry. PathConfig reads it when it builds its folders, so set
     * it before PathConfig.Directory is first accessed.
     */
    companion object {
        // 项目名称
        const val projectName = "WelroNex"

        // 当前模块名称
        var moduleName = ""

        // 固件目录名
        const val firmwareName = "firmware"

        // 日志目录名
        const val logName = "log"

        // 错误记录目录名
        const val crashName = "crash"

        // 临时目录名
        const val tempName = "temp"

        // apk目录名
        const val apkName = "apk"

        // 文件目录名
        const val fileName = "file"

        // GPS目录名
        const val gpsName = "gps"

        // 数据目录名
        const val dataName = "data"

        // 任务目录名
        const val jobName = "job"

        // 插件目录
        const val pluginName = "plugin"

        // 网关地址
        const val defaultHost = "http://gateway.example/"

        // 缺省点击事件间隔时间
        const val defaultClickDuration = 300L

        // 设计稿换算基准尺寸
        // 宽度
        const val screenWidth = 375

        // 高度
        const val screenHeight = 667
    }
}

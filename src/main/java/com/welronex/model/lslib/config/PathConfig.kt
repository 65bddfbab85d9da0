/*
 * Builds the app's folder layout on external storage and exposes the platform's standard external
 * and app-specific media paths through PathUtils. Directory composes every subfolder from
 * rootPath, which joins the storage root, Constants.projectName and, when set,
 * Constants.moduleName. Each folder path is passed through getFilePathWithCreate.
 * Constants.moduleName must be assigned before Directory is first touched, because its values are
 * computed only once at that point.
 */
package com.welronex.model.lslib.config

import com.welronex.model.lslib.constants.Constants
import com.welronex.model.lslib.extension.getFilePathWithCreate
import com.blankj.utilcode.util.PathUtils
import java.io.File

object PathConfig {

    // 获取外部存储的路径
    fun getExternalStoragePath(): String {
        return PathUtils.getExternalStoragePath()
    }

    // 获取外部存储Pictures路径
    fun getExternalPicturesPath(): String {
        return PathUtils.getExternalPicturesPath()
    }

    // 获取外部存储Movies路径
    fun getExternalMoviesPath(): String {
        return PathUtils.getExternalMoviesPath()
    }

    // 获取外部存储Documents路径
    fun getExternalDocumentsPath(): String {
        return PathUtils.getExternalDocumentsPath()
    }

    // 获取外部存储Picture专属的路径
    fun getExternalAppPicturesPath(): String {
        return PathUtils.getExternalAppPicturesPath()
    }

    // 获取外部存储Movies专属的路径
    fun getExternalAppMoviesPath(): String {
        return PathUtils.getExternalAppMoviesPath()
    }

    // 获取外部存储Documents专属的路径
    fun getExternalAppDocumentsPath(): String {
        return PathUtils.getExternalAppDocumentsPath()
    }

    /**
     * Every val here is evaluated once, when Directory is first accessed. pluginPath is a var, so
     * callers can redirect it afterwards.
     */
    object Directory {

        // apk目录
        val apkPath =
            getFilePathWithCreate("${rootPath}${File.separator}${Constants.apkName}${File.separator}")

        // 固件目录
        val firmwarePath = getFilePathWithCreate(rootPath + File.separator + Constants.firmwareName + File.separator)

        // 日志目录
        val logPath = getFilePathWithCreate(rootPath + File.separator + Constants.logName + File.separator)

        // 错误记录目录
        val crashPath =
            getFilePathWithCreate(rootPath + File.separator + Constants.crashName + File.separator)

        // 临时目录
        val tempPath =
            getFilePathWithCreate(rootPath + File.separator + Constants.tempName + File.separator)

        // 文件目录
        val filePath =
            getFilePathWithCreate(rootPath + File.separator + Constants.fileName + File.separator)

        // gps目录
        val gpsPath =
            getFilePathWithCreate(rootPath + File.separator + Constants.gpsName + File.separator)

        // 数据目录
        val dataPath =
            getFilePathWithCreate(rootPath + File.separator + Constants.dataName + File.separator)

        // 任务目录
        val jobPath =
            getFilePathWithCreate(rootPath + File.separator + Constants.jobName + File.separator)

        // 插件目录
        var pluginPath =
            getFilePathWithCreate(rootPath + File.separator + Constants.pluginName + File.separator)

        /**
         * Falls back to the device root path when external storage reports an empty path.
         */
        private val sdPath: String
            get() {
                return when (PathUtils.getExternalStoragePath().isEmpty()) {
                    true -> PathUtils.getRootPath()
                    false -> PathUtils.getExternalStoragePath()
                }
            }

        /**
         * This getter has no backing field, so declaring it after the vals that use it causes no
         * initialisation-order problem. It is recomputed on every read. With an empty moduleName
         * the result is sdPath/WelroNex; with moduleName "x" it is sdPath/WelroNex/x.
         */
        private val rootPath: String
            get() {
                return when (Constants.moduleName.isEmpty()) {
                    true -> getFilePathWithCreate(sdPath + File.separator + Constants.projectName)
                    false -> getFilePathWithCreate(sdPath + File.separator + Constants.projectName + File.separator + Constants.moduleName)
                }
            }
    }
}

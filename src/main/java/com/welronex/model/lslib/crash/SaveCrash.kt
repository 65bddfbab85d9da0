/*
 * Records uncaught exceptions as text files in a crash folder through a lazily created singleton.
 * init must run first, because it sets the folder, the retention count and the app version.
 * saveException then runs three steps in order: it prunes the oldest files beyond the limit,
 * gathers version and Build fields into a shared map, and writes that map plus the stack traces to
 * a timestamped file. The final upload step only logs the file name.
 */
package com.welronex.model.lslib.crash

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.welronex.model.lslib.config.PathConfig
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 崩溃信息记录
 */
class SaveCrash private constructor() {

    private val TAG = javaClass.simpleName // 打印Tag
    /**
     * Stays null until init runs.
     */
    private var crashFilePath: String? = null // 记录文件夹
    private val infos = HashMap<String, String>() // 用来存储设备信息和异常信息
    /**
     * Number of existing files kept when pruning; init overrides it only with a positive value.
     */
    private var crashFileSize: Int = 10 // 记录文件最大数量
    private var versionName: String = "unknown" // 版本名称
    private var versionCode: Int = -1 // 版本号
    /**
     * SimpleDateFormat is not thread-safe, and this single instance is shared by the singleton.
     * The pattern resolves to milliseconds, so two crashes within the same second get two files.
     */
    private val format = SimpleDateFormat("MM-dd HH-mm-ss-SSS", Locale.getDefault()) // 记录文件名的时间格式

    companion object {
        // SYNCHRONIZED ensures that concurrent first calls create a single instance.
        val instance: SaveCrash by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SaveCrash() }
    }

    /**
     * 初始化崩溃记录配置
     */
    fun init(context: Context) {
        init(context, "", 0)
    }

    /**
     * 初始化崩溃记录配置
     */
    fun init(context: Context, crashFilePath: String?) {
        init(context, crashFilePath, 0)
    }

    /**
     * 初始化崩溃记录配置
     */
    fun init(context: Context, crashFilePath: String? = "", crashFileSize: Int = 0) {
        Log.i(TAG, "init()")
        this.crashFilePath = when (crashFilePath.isNullOrEmpty()) {
            true -> PathConfig.Directory.crashPath
            false -> crashFilePath
        }
        if (crashFileSize > 0) this.crashFileSize = crashFileSize
        Log.i(TAG, "Path: ${this.crashFilePath}; File Max Size: ${this.crashFileSize}")
        try {
            val pm: PackageManager = context.packageManager
            // Version lookup failures are printed and swallowed, leaving the version as "unknown"
            // / -1.
            val packageInfo: PackageInfo? = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            if (packageInfo != null) {
                versionName = packageInfo.versionName ?: versionName
                versionCode = packageInfo.versionCode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 保存错误信息到文件中
     */
    fun saveException(ex: Throwable?): Boolean {
        Log.i(TAG, "saveException()")
        // A null throwable returns false and writes nothing.
        ex ?: return false
        // Pruning runs before the new file is written, so after a save the folder can hold
        // crashFileSize + 1 files.
        clearUselessReport()
        collectDeviceInfo()
        sendCrashFile2Server(saveCrashInfo2File(ex)) //此处可上传服务器
        return true
    }

    /**
     * 清理无用的崩溃信息记录文件
     */
    private fun clearUselessReport() {
        Log.i(TAG, "clearUselessReport()")
        val files: MutableList<File>? = FileUtils.listFilesInDir(crashFilePath)
        if (files.isNullOrEmpty()) return
        // With 13 files and a limit of 10, the list is sorted oldest first and indices 0 to 2 are
        // deleted.
        if (files.size > crashFileSize) {
            files.sortWith(Comparator { file, file1 ->
                FileUtils.getFileLastModified(file).compareTo(FileUtils.getFileLastModified(file1))
            })
            for (i in 0 until (files.size - crashFileSize)) FileUtils.delete(files[i])
        }
    }

    /**
     * 收集设备参数信息
     */
    private fun collectDeviceInfo() {
        Log.i(TAG, "collectDeviceInfo()")
        // 获取项目详细信息
        infos["versionName"] = versionName // 版本名称
        infos["versionCode"] = "$versionCode" // 版本号
        // 获取手机硬件信息
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                // infos persists between calls, so each key is overwritten with its latest value.
                infos[field.name] = field.get(null).toString()
                Log.d(TAG, field.name + " : " + field.get(null))
            } catch (e: Exception) {
                Log.e(TAG, "an error occured when collect crash info$e")
            }
        }
    }

    /**
     * 保存错误信息到文件中
     */
    private fun saveCrashInfo2File(ex: Throwable): String? {
        Log.i(TAG, "saveCrashInfo2File()")
        val sb = StringBuffer()
        // HashMap gives no fixed key order, so the line order can differ between files.
        for ((key, value) in infos) sb.append("$key=$value\n")

        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        // Also prints each nested cause on its own, after the main trace.
        var cause = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        sb.append(writer.toString())
        try {
            val timestamp = System.currentTimeMillis()
            val time = format.format(Date(timestamp))
            // The name follows the "MM-dd HH-mm-ss-SSS" pattern plus ".txt", inside crashFilePath.
            val fileName = "$crashFilePath${File.separator}$time.txt"
            if (FileUtils.createOrExistsDir(crashFilePath)) {
                FileOutputStream(fileName).use { fos ->
                    fos.write(sb.toString().toByteArray())
                }
            }
            return fileName
        } catch (e: Exception) {
            Log.e(TAG, "an error occured while writing file..." + e)
        }
        // Null is returned only when formatting or writing throws.
        return null
    }

    /**
     * 此处可上传服务器
     */
    private fun sendCrashFile2Server(crashFile: String?) {
        // Receives null when writing the file failed.
        Log.i(TAG, "sendCrashFile2Server()" + crashFile)
    }
}

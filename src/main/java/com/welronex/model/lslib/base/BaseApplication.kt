/*
 * Abstract application that publishes itself in a static field and, in onCreate, runs project
 * settings, optional logging, optional crash capture and download setup, in that order. Subclasses
 * must supply a module name and may override hooks for orientation, font scale and which
 * facilities to enable. attachBaseContext runs before onCreate; it installs MultiDex and calls
 * Reflection.unseal. Crash capture saves each uncaught exception through SaveCrash and installs a
 * CockroachX handler. On a suspected black screen, that handler relaunches the app and hands the
 * error to the previous default handler.
 */
package com.welronex.model.lslib.base

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.multidex.MultiDex
import com.welronex.model.lslib.config.PathConfig
import com.welronex.model.lslib.constants.Constants
import com.welronex.model.lslib.crash.CockroachX
import com.welronex.model.lslib.crash.ExceptionHandler
import com.welronex.model.lslib.crash.SaveCrash
import com.welronex.model.lslib.enum_.App
import com.welronex.model.lslib.sp.AppSp
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.file.CustomProcessFileStrategy
import me.weishu.reflection.Reflection
import java.util.ArrayList

abstract class BaseApplication : Application() {

    companion object {
        /**
         * Set at the very start of onCreate; reading it before Application.onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: Application
    }

    private val appSp: AppSp by lazy {
        AppSp()
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned before every init step, so those steps and everything after them can read app.
        app = this

        initProject()

        if (isInitLog()) {
            initLog()
        }

        if (isInitCrash()) {
            initCrash()
        }

        initDownLoad()
    }

    protected open fun getOrientation(): App.ScreenOrientation {
        return App.ScreenOrientation.LANDSCAPE
    }

    abstract fun getModuleName(): String

    /**
     * The default of 0f is stored unchanged into appSp.fontScale.
     */
    protected open fun getFontScale(): Float {
        return 0f
    }

    private fun initProject() {

        // An empty module name leaves Constants.moduleName at its existing value.
        if (getModuleName().isNotEmpty()) {
            Constants.moduleName = getModuleName()
        }

        // Stored as the enum ordinal, so reordering the App.ScreenOrientation constants changes
        // what saved values mean.
        appSp.orientation = getOrientation().ordinal
        appSp.fontScale = getFontScale()
    }

    // can be overridden
    protected open fun isInitCrash(): Boolean {
        return true
    }

    protected open fun isInitLog(): Boolean {
        return true
    }

    /**
     * With this default of false both the log switch and the console switch are off, so initLog
     * runs but LogUtils prints nothing.
     */
    protected open fun isNeedLog(): Boolean {
        return false
    }

    protected open fun isNeedLogToFile(): Boolean {
        return false
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes in secondary dex files are loadable by the
        // time onCreate runs.
        MultiDex.install(this)
        Reflection.unseal(base)
    }

    private fun initLog() {
        // The finished configuration's toString is itself logged at info level, so it only appears
        // when the log switch is on.
        LogUtils.i(
            LogUtils.getConfig()
                .setLogSwitch(isNeedLog())// 设置 log 总开关，默认开
                .setConsoleSwitch(isNeedLog())// 设置是否输出到控制台开关，默认开
                .setGlobalTag("WelroNex")// 设置 log 全局标签，默认为空
                // 当全局标签不为空时，我们输出的 log 全部为该 tag，
                // 为空时，如果传入的 tag 为空那就显示类名，否则显示 tag
                .setLogHeadSwitch(false)// 设置 log 头信息开关，默认为开
                .setLog2FileSwitch(isNeedLogToFile())// 打印 log 时是否存到文件的开关，默认关
                .setDir(PathConfig.Directory.logPath)// 当自定义路径为空时，写入应用的/cache/log/目录中
                .setFilePrefix("log")// 当文件前缀为空时，默认为"util"，即写入文件为"util-yyyy-MM-dd.txt"
                .setBorderSwitch(false)// 输出日志是否带边框开关，默认开
                .setSingleTagSwitch(true)// 一条日志仅输出一条，默认开，为美化 AS 3.1 的 Logcat
                .setConsoleFilter(Log.VERBOSE)// log 的控制台过滤器，和 logcat 过滤器同理，默认 Verbose
                .setFileFilter(Log.VERBOSE)// log 文件过滤器，和 logcat 过滤器同理，默认 Verbose
                .setStackDeep(1)// log 栈深度，默认为 1
                .setStackOffset(0)// 设置栈偏移，比如二次封装的话就需要设置，默认为 0
                .setSaveDays(3)// 设置日志可保留天数，默认为 -1 表示无限时长
                // 新增 ArrayList 格式化器，默认已支持 Array, Throwable, Bundle, Intent 的格式化输出
                .addFormatter(object : LogUtils.IFormatter<ArrayList<*>>() {
                    override fun format(arrayList: ArrayList<*>): String {
                        return "LogUtils Formatter ArrayList { $arrayList }"
                    }
                })
                .setFileWriter(null)// 设置自定义日志写入逻辑
                .toString()
        )
    }

    private fun initCrash() {
        SaveCrash.instance.init(this, PathConfig.Directory.crashPath)
        // Read before CockroachX installs its own handler, so onMayBeBlackScreen can still pass
        // the error to the previous one.
        val sysExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

        CockroachX.install(this, object : ExceptionHandler() {



            /**
             * Crash时回调,可以使用任意非Android UI操作
             */
            override fun onUncaughtExceptionHappened(thread: Thread, throwable: Throwable) {
                LogUtils.e(
                    "AndroidRuntime", "捕获异常--->onUncaughtExceptionHappened:$thread<---",
                    throwable
                )

                // Every uncaught exception is written through SaveCrash into the crash directory
                // configured just above.
                SaveCrash.instance.saveException(throwable)


                Handler(Looper.getMainLooper()).post {

                }
            }

            /**
             * 发现了致命的bug,ExceptionHandler会屏蔽本次crash,此处可以通过抛出异常的方式来击杀进程,以免处于各种未检查的状态下运行出现各种异常,并从之前备份的Bundle恢复
             * <p/>
             * 注意此时已经OOM了,谨慎分配内存...
             */
            override fun onEnterSafeMode() {

            }

            override fun onBandageExceptionHappened(throwable: Throwable) {
                // Exceptions of this kind are only printed and logged as warnings; nothing is
                // saved or rethrown.
                throwable.printStackTrace()//打印警告级别log，该throwable可能是最开始的bug导致的，无需关心
                LogUtils.w("AndroidRuntime", "--->onBandageExceptionHappened:<---")
            }

            /**
             * 第N次Crash仍然没有逃出升天,那就放行吧,其实The world is still beautiful.
             * <p/>
             */
            override fun onMayBeBlackScreen(e: Throwable) {
                val thread = Looper.getMainLooper().thread
                LogUtils.e("AndroidRuntime", "--->onUncaughtExceptionHappened:$thread<---", e)
                // The app is relaunched first; the previous handler then gets a synthetic
                // RuntimeException on the main thread, and when none existed only the relaunch
                // happens.
                AppUtils.relaunchApp(true)
                sysExceptionHandler?.uncaughtException(thread, RuntimeException("black screen"))
            }
        })
    }

    private fun initDownLoad() {
        // Replaces OkDownload's singleton with one using CustomProcessFileStrategy; this has to
        // happen before anything first obtains OkDownload.with().
        val builder = OkDownload.Builder(this)
        builder.processFileStrategy(CustomProcessFileStrategy())
        OkDownload.setSingletonInstance(builder.build())
    }
}

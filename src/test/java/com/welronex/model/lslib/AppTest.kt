/*
 * Robolectric tests of the library's application setup, run with TestApp as the application. They
 * check the module name, AppSp defaults, the log tag, the OkDownload file strategy and the crash
 * folder written on startup, the PathConfig folders, SaveCrash report writing and pruning, and how
 * CockroachX treats worker crashes and repeated main-thread crashes. The crash tests throw real
 * uncaught exceptions on threads and read back the files or callbacks these produce.
 */
package com.welronex.model.lslib

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.blankj.utilcode.util.LogUtils
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.file.CustomProcessFileStrategy
import com.welronex.model.lslib.config.PathConfig
import com.welronex.model.lslib.constants.Constants
import com.welronex.model.lslib.crash.CockroachX
import com.welronex.model.lslib.crash.ExceptionHandler
import com.welronex.model.lslib.crash.SaveCrash
import com.welronex.model.lslib.enum_.App
import com.welronex.model.lslib.sp.AppSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The cast fails if the configured application is not TestApp.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TestApp

    /**
     * A missing folder, where listFiles returns null, counts as empty.
     */
    private fun crashFiles() = File(PathConfig.Directory.crashPath).listFiles()?.toList() ?: emptyList()

    @Test
    fun applicationStartSetsUpModuleSettingsLogCrashAndDownload() {
        assertEquals("Test", Constants.moduleName)
        assertEquals(App.ScreenOrientation.PORTRAIT.ordinal, AppSp().orientation)
        assertEquals(1.5f, AppSp().fontScale)
        assertEquals("WelroNex", LogUtils.getConfig().globalTag)
        assertTrue(OkDownload.with().processFileStrategy() is CustomProcessFileStrategy)
        // A crash on another thread is written by SaveCrash into the app's crash folder.
        crashFiles().forEach { it.delete() }
        // join returns only after the thread has ended, by which time its uncaught-exception
        // handler has run.
        Thread { throw IllegalStateException("worker crash") }.apply { start(); join() }
        assertTrue(crashFiles().single().readText().contains("worker crash"))
    }

    @Test
    fun pathConfigMakesEachFolderUnderTheModule() {
        val firmware = File(PathConfig.Directory.firmwarePath)
        assertTrue(firmware.isDirectory)
        assertTrue(firmware.path.endsWith("WelroNex/Test/firmware"))
    }

    @Test
    fun saveCrashWritesReportsAndPrunesTheOldest() {
        val dir = tmp.newFolder()
        (1..3).forEach { File(dir, "old$it.txt").apply { writeText("x"); setLastModified(it * 1000L) } }
        SaveCrash.instance.init(app, dir.path, 2)
        // A null throwable writes nothing and reports false.
        assertFalse(SaveCrash.instance.saveException(null))
        assertTrue(SaveCrash.instance.saveException(RuntimeException("top", IllegalArgumentException("cause"))))
        val names = dir.list()!!.sorted()
        // Three old files plus one report make four. Only three remain, and the oldest, old1, is
        // the one removed.
        assertEquals(3, names.size)
        assertFalse("old1.txt" in names)
        val report = dir.listFiles()!!.single { !it.name.startsWith("old") }.readText()
        // The report holds version information and the message of both the exception and its
        // cause.
        assertTrue(report.contains("versionName=") && report.contains("top") && report.contains("cause"))
    }

    @Test
    fun cockroachBandagesMainThreadCrashesUntilTheyRepeat() {
        val calls = mutableListOf<String>()
        // Uninstalling first removes any handler left from an earlier test.
        CockroachX.uninstall()
        CockroachX.install(app, object : ExceptionHandler() {
            override fun onUncaughtExceptionHappened(thread: Thread, throwable: Throwable) { calls += "uncaught:${throwable.message}" }
            override fun onEnterSafeMode() { calls += "safe" }
            override fun onBandageExceptionHappened(throwable: Throwable) { calls += "bandage:${throwable.message}" }
            override fun onMayBeBlackScreen(e: Throwable) { calls += "black:${e.message}" }
        })
        // A worker-thread crash reaches onUncaughtExceptionHappened.
        Thread { throw RuntimeException("worker") }.apply { start(); join() }
        // Main-thread crashes, handed over as the platform does when the main loop ends; the loop
        // itself cannot be run again under Robolectric, so they are sent from another thread.
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        val main = Looper.getMainLooper().thread
        // Three crashes in a row: the first two are bandaged and the third is reported through
        // onMayBeBlackScreen.
        Thread { (1..3).forEach { handler.uncaughtException(main, RuntimeException("$it")) } }.apply { start(); join() }
        // Uninstalled before the assertion, so a failure does not leave the handler installed.
        CockroachX.uninstall()
        assertEquals(listOf("uncaught:worker", "bandage:1", "bandage:2", "black:3"), calls)
    }
}

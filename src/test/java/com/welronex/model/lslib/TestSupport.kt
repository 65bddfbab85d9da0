package com.welronex.model.lslib

import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.Utils
import com.liulishuo.okdownload.OkDownload
import com.welronex.model.lslib.base.BaseApplication
import com.welronex.model.lslib.base.vm.BaseViewModel
import com.welronex.model.lslib.enum_.App
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The app of every test in this package (robolectric.properties). */
class TestApp : BaseApplication() {
    override fun getModuleName() = "Test"
    override fun getOrientation() = App.ScreenOrientation.PORTRAIT
    override fun getFontScale() = 1.5f

    override fun onCreate() {
        // OkDownload takes its singleton once per class loader; each test makes a new app.
        OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // utilcode starts from its manifest provider on a device.
        Utils.init(this)
        // Emulated external storage, so that PathConfig's folders stay in the test's temp folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Last, so BaseApplication.onCreate runs with OkDownload reset, utilcode set up and
        // storage mounted.
        super.onCreate()
    }
}

class TextVm : BaseViewModel<String>()

/**
 * A binding with only a root, for base classes that want one without a generated class.
 */
fun bindingOf(root: View) = object : ViewBinding {
    override fun getRoot() = root
}

/** Runs main-looper work until [done] holds, for work that finishes on other threads. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // Checked before the timeout, so a condition that holds at the last moment still passes.
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Gives other threads time to post their results.
        Thread.sleep(10)
    }
}

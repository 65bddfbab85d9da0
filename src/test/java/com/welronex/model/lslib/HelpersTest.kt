/*
 * Robolectric tests of lslib helpers and extensions. They cover BaseModel's toString, Check XOR
 * sums, language storage and locale wrapping, and PermissionHelper flows driven through the shadow
 * package manager and UtilsTransActivity. They also cover MIME lookup, chunked logging, the
 * startActivity extensions and value conversions. Activities are built with
 * Robolectric.buildActivity, and the main looper is idled by hand after clicks and screen starts
 * so that posted work runs before the assertions.
 */
package com.welronex.model.lslib

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.UtilsTransActivity
import com.welronex.model.lslib.base.BaseModel
import com.welronex.model.lslib.check.Check
import com.welronex.model.lslib.enum_.Language
import com.welronex.model.lslib.extension.apiTime2MessageTime
import com.welronex.model.lslib.extension.apiTime2YMDPattern2
import com.welronex.model.lslib.extension.appendEnd
import com.welronex.model.lslib.extension.getArrayWithDefault
import com.welronex.model.lslib.extension.getBundle
import com.welronex.model.lslib.extension.getColorById
import com.welronex.model.lslib.extension.getDateMinSecond
import com.welronex.model.lslib.extension.getStringWithDefault
import com.welronex.model.lslib.extension.getYear
import com.welronex.model.lslib.extension.isEn
import com.welronex.model.lslib.extension.isZh
import com.welronex.model.lslib.extension.join
import com.welronex.model.lslib.extension.setMarginTop
import com.welronex.model.lslib.extension.startActivity
import com.welronex.model.lslib.extension.startActivityForResult
import com.welronex.model.lslib.extension.string2Millis
import com.welronex.model.lslib.extension.toDoubleAlly
import com.welronex.model.lslib.extension.toHexString
import com.welronex.model.lslib.extension.toIntAlly
import com.welronex.model.lslib.helper.LanguageHelper
import com.welronex.model.lslib.log.LogWrapper
import com.welronex.model.lslib.model.LocalModel
import com.welronex.model.lslib.permission.PermissionHelper
import com.welronex.model.lslib.utils.LanguageUtils
import com.welronex.model.lslib.utils.MediaTypeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Locale

/**
 * BaseModel.toString reads these two fields in declaration order.
 */
class Point : BaseModel() {
    val x = 1
    val name = "a"
}

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun baseModelPrintsItsOwnFields() {
        assertEquals("Point{x=1,name=a}", Point().toString())
    }

    @Test
    fun xorCheckWithAndWithoutTheLastElement() {
        // 1^2^3 is 0; without the last element, 1^2 is 3. For bytes, 0x81^0x01 is 0x80, returned
        // as 128 rather than a negative byte.
        assertEquals(0, Check.xorCheck(intArrayOf(1, 2, 3)))
        assertEquals(3, Check.xorCheck(intArrayOf(1, 2, 3), isNeedLast = false))
        assertEquals(0x80, Check.xorCheck(byteArrayOf(0x81.toByte(), 0x01)))
    }

    @Test
    fun languageHelperStoresLanguageAndLocale() {
        LanguageHelper.changeLanguage(Language.Uighur)
        assertEquals(Language.Uighur, LanguageHelper.getCurrentLanguage())
        LanguageHelper.changeLanguage(Language.System)
        assertEquals(Language.System, LanguageHelper.getCurrentLanguage())
        LanguageHelper.setLocal(LocalModel("fr", "FR", "x"))
        assertEquals(LocalModel("fr", "FR", "x"), LanguageHelper.getLocal())
        assertEquals(Resources.getSystem().configuration.locales[0], LanguageUtils.getSystemLanguage())
        // Wraps a blank configuration context with the given locale.
        fun context(locale: Locale) = LanguageHelper.wrapLocale(app.createConfigurationContext(Configuration()), locale)
        assertTrue(context(Locale.ENGLISH).isEn)
        assertTrue(context(Locale.CHINA).isZh && !context(Locale.CHINA).isEn)
    }

    @Test
    fun permissionsGrantedDeniedForeverAndAfterRationale() {
        val calls = mutableListOf<String>()
        val granted = object : PermissionHelper.OnPermissionGrantedListener { override fun onPermissionGranted() { calls += "granted" } }
        val denied = object : PermissionHelper.OnPermissionDeniedListener { override fun onPermissionDenied() { calls += "denied" } }
        val pm = shadowOf(app.packageManager)
        // Lists both permissions as requested by the app's package.
        pm.getInternalMutablePackageInfo(app.packageName).requestedPermissions =
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        host()
        fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
        fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The request screen the helper starts, where the user says no.
        fun requestScreen() = Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
        // Answers with a single PERMISSION_DENIED result.
        fun UtilsTransActivity.answerNo() =
            onRequestPermissionsResult(1, arrayOf(""), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Idles after the click so the button's listener work finishes.
        fun click(button: Int) {
            dialog().getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(PermissionHelper.hasPermission(Manifest.permission.CAMERA))
        // Already granted, so the granted callback runs at once and no request screen starts.
        PermissionHelper.requestCamera(granted, denied)
        assertEquals(listOf("granted"), calls)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // Denied with no rationale to show is denied forever: the settings dialog, cancelled.
        PermissionHelper.requestCamera(granted, denied)
        requestScreen().answerNo()
        // With no rationale to show, the dialog carries the camera's denied-forever text.
        assertEquals(app.getString(R.string.permission_camera_denied_forever_message), message())
        click(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf("granted", "denied"), calls)
        // The rationale first, with the microphone's own text; asked again, then denied.
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        PermissionHelper.requestRecordAudio(granted, denied)
        val screen = requestScreen()
        assertEquals(app.getString(R.string.permission_microphone_rationale_message), message())
        // The positive button asks again; the screen then answers no.
        click(AlertDialog.BUTTON_POSITIVE)
        screen.answerNo()
        assertEquals(listOf("granted", "denied", "denied"), calls)
    }

    @Test
    fun mimeTypesAndLongLogChunks() {
        assertEquals("image/png", MediaTypeUtils.getMIMEType(File("A.PNG")))
        assertEquals("*/*", MediaTypeUtils.getMIMEType(File("README")))
        LogWrapper.all("Net", "x".repeat(5000))
        // 5000 characters are logged in three pieces: 1998 + 1998 + 1004 = 5000.
        assertEquals(listOf(1998, 1998, 1004), ShadowLog.getLogsForTag("Net").map { it.msg.length })
    }

    @Test
    fun startActivityCarriesExtrasAndAnimations() {
        val activity = host()
        // Registering the activity lets the start resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, MvvmActivity::class.java))
        activity.startActivity<MvvmActivity>("k" to "v", "n" to 3)
        // The start shows up as a started-for-result entry, whose options carry the enter
        // animation.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MvvmActivity::class.java.name, started.intent.component!!.className)
        assertEquals("v", started.intent.getStringExtra("k"))
        assertEquals(3, started.intent.getIntExtra("n", 0))
        assertEquals(R.anim.slide_in_left, started.options.getInt("android:activity.animEnterRes"))
        // With the caller's intent the params still go in as extras.
        activity.startActivity(Intent(app, MvvmActivity::class.java), "k" to "w")
        assertEquals("w", shadowOf(activity).nextStartedActivity.getStringExtra("k"))
        activity.startActivityForResult(Intent(app, MvvmActivity::class.java), 5, "k" to "x")
        assertEquals("x", shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra("k"))
    }

    @Test
    fun extensionsConvertValues() {
        // A Bundle is built from the pair array.
        val intent = Intent().putExtras(arrayOf("list" to arrayListOf(1, 2), "s" to "x").getBundle())
        assertEquals("", intent.getStringWithDefault("missing"))
        assertEquals(arrayListOf(1, 2), intent.getArrayWithDefault<Int>("list"))
        // "s" holds a String, so reading it as a list gives an empty one.
        assertTrue(intent.getArrayWithDefault<Int>("s").isEmpty())
        // "3.7" gives 3, and unparseable "x" gives 0.
        assertEquals(3, "3.7".toIntAlly())
        assertEquals(0, "x".toIntAlly())
        // "1.005" at two decimals gives 1.01.
        assertEquals(1.01, "1.005".toDoubleAlly(2), 0.0)
        assertEquals("2024-03-05", "2024-03-05 10:20:30".apiTime2YMDPattern2())
        assertEquals("2024年03月05日 10:20", "2024-03-05 10:20:30".apiTime2MessageTime())
        assertEquals("2024", "2024-03-05".string2Millis("yyyy-MM-dd").getYear())
        // From 10:20:30 this gives the minutes and seconds, "20:30".
        assertEquals("20:30", "2024-03-05 10:20:30".string2Millis("yyyy-MM-dd HH:mm:ss").getDateMinSecond())
        val view = View(app).apply { layoutParams = FrameLayout.LayoutParams(1, 1).apply { topMargin = 5 } }
        // The rect's top, 7, is added to the existing margin of 5, giving 12.
        view.setMarginTop(Rect(0, 0, 0, 7))
        assertEquals(12, (view.layoutParams as FrameLayout.LayoutParams).topMargin)
        assertEquals(0xA01B9F00.toInt(), app.getColorById(R.color.ColorA01B9F00))
        // 0x01 joined with 0x0a gives 01 0a; appendEnd adds 0a 0d, giving "010a0a0d".
        assertEquals("010a0a0d", byteArrayOf(1).join(byteArrayOf(0x0a)).appendEnd().toHexString())
    }
}

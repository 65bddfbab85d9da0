/*
 * Gives the library's base pages, popup and custom view small subclasses that log each hook they
 * are called with into a calls list, then drives them under Robolectric. The tests check the order
 * of those hooks and their side effects: fullscreen flag, requested orientation, notch margin,
 * applied language, popup size, click debouncing and the progress dialogs. Activities get an extra
 * "k" = "v" and fragments the same as arguments, which each initData records as "data:v".
 * Fragments are added to a plain AppCompatActivity host. Where a step lands on the main looper,
 * the test idles the looper before asserting.
 */
package com.welronex.model.lslib

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.BarUtils
import com.welronex.model.lslib.base.BaseActivity
import com.welronex.model.lslib.base.BaseFragment
import com.welronex.model.lslib.base.BasePopWindow
import com.welronex.model.lslib.base.BaseView
import com.welronex.model.lslib.base.BindBaseActivity
import com.welronex.model.lslib.base.BindBaseFragment
import com.welronex.model.lslib.enum_.Language
import com.welronex.model.lslib.helper.LanguageHelper
import com.welronex.model.lslib.model.LocalModel
import com.welronex.model.lslib.utils.ProgressUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What a page saw, in order. */
interface Recorder {
    /**
     * Hooks in the order they ran, as short tags such as "data:v" or "click".
     */
    val calls: MutableList<String>
}

class MvvmActivity : BaseActivity<TextVm>(), Recorder {
    override val calls = mutableListOf<String>()
    override fun initData(bundle: Bundle) { calls += "data:${bundle.getString("k")}" }
    override fun bindLayout() = android.R.layout.simple_list_item_1
    override fun initView(savedInstanceState: Bundle?, contentView: View?) { calls += "view:${contentView != null}" }
    /**
     * text1 is the text view of simple_list_item_1, found once the layout is set, and is the only
     * view handed in for click handling.
     */
    override fun getClickViews() = arrayOf<View>(findViewById<View>(android.R.id.text1)!!)
    /**
     * Setting the view model's event is expected to come back through refreshView as
     * "refresh:event".
     */
    override fun doBusiness() { viewModel.defaultEvent.value = "event" }
    override fun refreshView(data: Any) { calls += "refresh:$data" }
    override fun onViewClick(view: View) { calls += "click" }
}

class MvvmFragment : BaseFragment<TextVm>(), Recorder {
    override val calls = mutableListOf<String>()
    override fun initData(bundle: Bundle) { calls += "data:${bundle.getString("k")}" }
    override fun bindLayout() = android.R.layout.simple_list_item_1
    override fun initView(savedInstanceState: Bundle?, contentView: View?) { calls += "view:${contentView != null}" }
    override fun doBusiness() { viewModel.defaultEvent.value = "event" }
    override fun refreshView(data: Any) { calls += "refresh:$data" }
}

class BindActivity : BindBaseActivity(), Recorder {
    /**
     * Shared by every instance; bindActivity sets it before building the activity so isNeedIdle
     * answers as the test wants.
     */
    companion object { var idle = false }
    override val calls = mutableListOf<String>()
    val frame by lazy { FrameLayout(this) }
    /**
     * Reading notch first adds it to frame with FrameLayout params, which are margin params, so
     * the test can read its top margin.
     */
    val notch by lazy { View(this).also { frame.addView(it, FrameLayout.LayoutParams(10, 10)) } }
    /**
     * The first getBinding call wraps frame and makes it the content view.
     */
    private val views by lazy { bindingOf(frame).also { setContentView(frame) } }
    override val viewModel = TextVm()
    override fun getBinding() = views
    override fun getNotChView() = notch
    override fun isNeedIdle() = idle
    override fun initData(bundle: Bundle) { calls += "data:${bundle.getString("k")}" }
    override fun initView(savedInstanceState: Bundle?) { calls += "view" }
    override fun doBusiness() { viewModel.defaultEvent.value = "event" }
    override fun refreshView(data: Any) { calls += "refresh:$data" }
}

class BindFragment : BindBaseFragment(), Recorder {
    override val calls = mutableListOf<String>()
    /**
     * The binding's root is a fresh FrameLayout made with the fragment's context.
     */
    private val views by lazy { bindingOf(FrameLayout(requireContext())) }
    override fun getBinding() = views
    override fun initData(bundle: Bundle) { calls += "data:${bundle.getString("k")}" }
    override fun initView(savedInstanceState: Bundle?) { calls += "view" }
    override fun doBusiness() { calls += "business" }
}

class TestPopup(context: Context) : BasePopWindow(context) {
    val calls = mutableListOf<String>()
    /**
     * A blank content view is set at construction; getBinding wraps whatever contentView holds.
     */
    init { setContentView(View(context)) }
    override fun getBinding() = bindingOf(contentView)
    override fun getViewLayoutId() = androidx.appcompat.R.layout.abc_search_dropdown_item_icons_2line
    override fun initView() { calls += "view" }
    override fun doBusiness() { calls += "business" }
}

class TestView(context: Context, attrs: AttributeSet?) : BaseView(context, attrs) {
    val calls = mutableListOf<String>()
    val button = Button(context).also { addView(it) }
    /**
     * Asks for android:text alone, so index 0 of the typed array is that attribute, read by
     * initView.
     */
    override fun getStyleableRes() = intArrayOf(android.R.attr.text)
    override fun getBinding() = bindingOf(this)
    /**
     * The button is the view whose clicks go through the base view's click handling.
     */
    override val clickViews get() = arrayOf<View>(button)
    override fun initView() { calls += "text:${typeArray!!.getString(0)}" }
    override fun onViewClick(view: View) { calls += "click" }
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible.
     */
    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Arguments are set before the add; commitNow runs the transaction at once and the idle
     * flushes main-looper work, so the calls list is complete on return.
     */
    private fun <T : Recorder> addTo(host: AppCompatActivity, fragment: androidx.fragment.app.Fragment): T {
        fragment.arguments = bundleOf("k" to "v")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("UNCHECKED_CAST")
        return fragment as T
    }

    private fun bindActivity(language: Language, idle: Boolean = false): BindActivity {
        // The language is changed before the activity is built, so the new activity's resources
        // are made with it.
        LanguageHelper.changeLanguage(language)
        BindActivity.idle = idle
        val controller = Robolectric.buildActivity(BindActivity::class.java, Intent().putExtra("k", "v"))
        // With idle on, only create() runs, so steps the base class defers to the main looper stay
        // pending until the test idles it.
        return (if (idle) controller.create() else controller.setup()).get()
    }

    @Test
    fun mvvmActivityRunsItsStepsAndDebouncesClicks() {
        val activity = Robolectric.buildActivity(MvvmActivity::class.java, Intent().putExtra("k", "v")).setup().get()
        val text = activity.findViewById<View>(android.R.id.text1)!!
        text.performClick()
        text.performClick()
        // Two clicks in a row log one "click", so the second falls inside the debounce.
        assertEquals(listOf("data:v", "view:true", "refresh:event", "click"), activity.calls)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun mvvmFragmentRunsItsSteps() {
        val fragment = addTo<MvvmFragment>(host(), MvvmFragment())
        assertEquals(listOf("data:v", "view:true", "refresh:event"), fragment.calls)
    }

    @Test
    fun bindActivityTakesOrientationNotchAndProgress() {
        val activity = bindActivity(Language.System)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("data:v", "view", "refresh:event"), activity.calls)
        // Portrait comes from TestApp's orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // The notch view's top margin is expected to equal the status bar height.
        assertEquals(BarUtils.getStatusBarHeight(), (activity.notch.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        activity.showProgress()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        activity.dismissProgress()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun bindActivityDefersItsStepsUntilIdleWhenAsked() {
        val activity = bindActivity(Language.System, idle = true)
        // Right after create only initData has run.
        assertEquals(listOf("data:v"), activity.calls)
        shadowOf(Looper.getMainLooper()).idle()
        // Idling the looper runs initView; no refresh is expected yet.
        assertEquals(listOf("data:v", "view"), activity.calls)
    }

    @Test
    fun bindActivityAppliesTheChosenLanguage() {
        fun language(activity: BindActivity) = activity.resources.configuration.locales[0].language
        // Language.Uighur is expected to give the "ug" language code.
        assertEquals("ug", language(bindActivity(Language.Uighur)))
        LanguageHelper.setLocal(LocalModel("fr", "FR"))
        // ConfigSelf takes the locale stored by setLocal, here fr-FR.
        assertEquals("fr", language(bindActivity(Language.ConfigSelf)))
        val system = android.content.res.Resources.getSystem().configuration.locales[0].language
        // System follows the system resources' first locale.
        assertEquals(system, language(bindActivity(Language.System)))
    }

    @Test
    fun bindFragmentRunsItsSteps() {
        val fragment = addTo<BindFragment>(host(), BindFragment())
        assertEquals(listOf("data:v", "view", "business"), fragment.calls)
    }

    @Test
    fun popupTakesItsSizeFromItsLayoutRoot() {
        val popup = TestPopup(host())
        popup.create()
        popup.showPopupWindow()
        shadowOf(Looper.getMainLooper()).idle()
        // The expected height is 58 dp turned into pixels with the display density.
        val height = (58 * popup.context.resources.displayMetrics.density).toInt()
        assertEquals(listOf("view", "business"), popup.calls)
        // The content view's width is expected to be MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.contentView.layoutParams.width)
        assertEquals(height, popup.height)
        popup.dismiss()
    }

    @Test
    fun baseViewReadsItsAttributesAndDebouncesClicks() {
        // Builds an attribute set with android:text "hello", which initView logs as "text:hello".
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "hello").build()
        val view = TestView(host(), attrs)
        view.create()
        view.button.performClick()
        view.button.performClick()
        assertEquals(listOf("text:hello", "click"), view.calls)
    }

    @Test
    fun progressShowsLabelProgressAndLottieView() {
        val activity = host()
        val progress = ProgressUtils.instance
        progress.showBarProgressWithText(activity, "Loading")
        // updateProgress(40) is expected to reach the dialog's single ProgressBar.
        progress.updateProgress(40)
        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        assertEquals(40, root.findAll(ProgressBar::class.java).single().progress)
        assertTrue(root.findAll(TextView::class.java).any { it.text == "Loading" })
        progress.dismissProgress()
        assertFalse(dialog.isShowing)

        // Custom mode is expected to show a Lottie view; ProgressUtils.instance is shared, so the
        // mode is set back to false afterwards.
        progress.setIsCustom(true)
        progress.showNormalProgress(activity)
        val lottie = ShadowDialog.getLatestDialog().window!!.decorView.findAll(LottieAnimationView::class.java).single()
        progress.dismissProgress()
        progress.setIsCustom(false)
        // The animation's composition loads off the main thread, so the test waits for it.
        idleUntil { lottie.composition != null }

        // Taken away by the back key on one screen, shown on the next: a HUD of the new screen,
        // which cancelProgress takes off.
        progress.showProgressBar(activity, true, 100)
        // Dismisses the dialog the way the back key would.
        ShadowDialog.getLatestDialog().onBackPressed()
        val next = host()
        progress.showCircleProgressWithText(next, "Wait")
        val hud = ShadowDialog.getLatestDialog()
        // The HUD's base context is expected to be the new host, not the first one.
        assertTrue(hud.isShowing && (hud.context as ContextWrapper).baseContext === next)
        progress.cancelProgress()
        assertFalse(hud.isShowing)
    }

    /**
     * Depth-first search that includes this view itself, then each child's subtree in child order.
     */
    private fun <T : View> View.findAll(type: Class<T>): List<T> =
        (if (type.isInstance(this)) listOf(type.cast(this)!!) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).findAll(type) } } ?: emptyList())
}

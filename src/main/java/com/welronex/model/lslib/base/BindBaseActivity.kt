/*
 * Base activity that applies the stored orientation, locale and font scale, sets up the system
 * bars and notch padding, and then runs the subclass hooks in a fixed order from onCreate.
 * Orientation is requested before super.onCreate, and the locale is applied in attachBaseContext
 * before that. The view, view model, click and keyboard setup can be held back until the main
 * looper is first idle. A single shared observer, mOnChanged, receives every LiveData event and
 * forwards it to refreshView. Observers registered with observeForever are removed again in
 * onDestroy.
 */
package com.welronex.model.lslib.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.welronex.model.lslib.base.inf.IBindBaseView
import com.welronex.model.lslib.base.vm.BaseViewModel
import com.welronex.model.lslib.constants.Constants
import com.welronex.model.lslib.enum_.App
import com.welronex.model.lslib.enum_.Language
import com.welronex.model.lslib.extension.setMarginTop
import com.welronex.model.lslib.extension.topEqualsStatusBarHeight
import com.welronex.model.lslib.helper.LanguageHelper
import com.welronex.model.lslib.model.LocalModel
import com.welronex.model.lslib.notch.NotchScreenManager
import com.welronex.model.lslib.sp.AppSp
import com.welronex.model.lslib.sp.LanguageSp
import com.welronex.model.lslib.utils.LanguageUtils
import com.welronex.model.lslib.utils.ProgressUtils
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType
import java.util.Locale

/**
 * Subclasses provide the binding and override the open hooks to opt into full screen, idle-time
 * setup, keyboard callbacks, screen adaptation and notch handling.
 */
@Suppress("UNCHECKED_CAST")
abstract class BindBaseActivity : AppCompatActivity(), IBindBaseView {

    private val notchScreenManager = NotchScreenManager.getInstance()

    protected val TAG = javaClass.simpleName

    /**
     * One listener is shared by every debounced click view, so all clicks arrive at onViewClick.
     */
    private val mClickListener = View.OnClickListener { onViewClick(it) }

    /**
     * Null values are dropped here, so refreshView is only called with non-null data.
     */
    private val mOnChanged = Observer<Any> {
        refreshView(it ?: return@Observer)
    }

    /**
     * Stays null unless a subclass overrides it, and in that case all view model and lifecycle
     * LiveData wiring is skipped.
     */
    open val viewModel: BaseViewModel<*>? = null

    private val appSp = AppSp()

    private val languageSp = LanguageSp()


    protected abstract fun getBinding(): ViewBinding


    /**
     * Final so that subclasses cannot reorder these steps and must use the hooks instead.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        initOrientation()
        super.onCreate(savedInstanceState)
        // initData is only called when the launching intent carries extras.
        if (intent.extras != null)
            initData(intent.extras!!)
        getBinding().root
        dealViewNotChView()
        if (isNeedFullScreen()) {
            setFullScreen()
        } else {
            setNormalScreen()
        }
        initStatusBar()

        // With isNeedIdle true, everything in this block runs later than onCreate, once the
        // message queue first goes idle.
        isNeedIdleHandler(isNeedIdle()) {
            initView(savedInstanceState)
            initViewModel()
            initClickView(getClickViews())
            if (isNeedKeyBoardListener()) {
                initKeyBoardListener()
            }
            doBusiness()
        }
    }

    private fun isNeedIdleHandler(isNeed: Boolean, callBack: (() -> Unit)?) {
        if (isNeed) {
            // Returning false removes the idle handler after it runs, so the callback fires only
            // once.
            Looper.myQueue().addIdleHandler {
                callBack?.invoke()
                false
            }
        } else {
            callBack?.invoke()
        }
    }


    // Instantiates the view model class given as the first type argument of the subclass's superclass.
    fun <VM : BaseViewModel<*>> createViewModel(): VM {
        // The cast only works when the subclass's direct superclass is parameterized and its first
        // type argument is a class with a public no-argument constructor.
        return (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0].let {
            val vm = (it as Class<*>).getConstructor().newInstance() as BaseViewModel<*>
            // ViewModelProvider.get returns any instance already stored for this class, so the
            // freshly built vm is only kept when the store has none.
            ViewModelProvider(this, BaseViewModel.createViewModelFactory(vm)).get(vm.javaClass)
        } as VM
    }

    private fun initViewModel() {
        if (null == viewModel) {
            return
        } else {
            // Registering the view model as a lifecycle observer lets it follow this activity's
            // lifecycle until onDestroy removes it.
            lifecycle.addObserver(viewModel!!)
            initInternalObserver()
        }
    }

    private fun initInternalObserver() {
        if (null != viewModel) {
            // These observers are lifecycle-bound and stop delivering once the activity is
            // destroyed.
            viewModel!!.defaultEvent.observe(this, mOnChanged)

            getLiveData().forEach {
                it.observe(this, mOnChanged)
            }
        }

        // Forever observers are not tied to the lifecycle, which is why onDestroy has to detach
        // them by hand.
        getForeverLiveData().forEach {
            it.observeForever(mOnChanged)
        }
    }

    open fun getForeverLiveData(): Array<LiveData<*>> = arrayOf()

    open fun getLiveData(): Array<LiveData<*>> = arrayOf()

    private fun initClickView(views: Array<View>) {
        ClickUtils.applySingleDebouncing(views, Constants.defaultClickDuration, mClickListener)
    }

    /**
     * Views added here later share the same debounce interval and listener as those from
     * getClickViews.
     */
    fun addClickView(views: Array<View>) {
        ClickUtils.applySingleDebouncing(views, Constants.defaultClickDuration, mClickListener)
    }

    open fun getClickViews(): Array<View> = arrayOf()

    private fun initOrientation() {
        requestedOrientation = getOrientation()
    }

    /**
     * Compares the stored value with the ordinal of LANDSCAPE, so any other stored value results
     * in portrait.
     */
    protected fun getOrientation() =
        if (appSp.getOrientation() == App.ScreenOrientation.LANDSCAPE.ordinal) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    open fun isNeedKeyBoardListener() = false

    private fun initKeyBoardListener() {
        KeyboardUtils.registerSoftInputChangedListener(this) {
            when {
                // A reported height above the navigation bar height counts as the keyboard
                // showing. A height equal to or below it, including 0, counts as hidden.
                it > BarUtils.getNavBarHeight() -> keyboardIsShow()
                it <= BarUtils.getNavBarHeight() -> {
                    keyboardIsHide()
                    // After a 200 ms wait, the main dispatcher hides the navigation bar again if
                    // it became visible while the keyboard was open.
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(200)
                        CoroutineScope(Dispatchers.Main).launch {
                            if (BarUtils.isNavBarVisible(this@BindBaseActivity)) {
                                setNavBarVisible(false)
                            }
                        }
                    }

                }
            }
        }
    }

    open fun keyboardIsShow() {}

    open fun keyboardIsHide() {}

    private fun setStatusBarVisible(isVisible: Boolean) {
        BarUtils.setStatusBarVisibility(this, isVisible)
    }

    fun setNavBarVisible(isVisible: Boolean) {
        BarUtils.setNavBarVisibility(this, isVisible)
    }

    private fun initStatusBar() {
        if (isNeedImmersion()) {
            // On API 23 and above the status bar is made fully transparent. Below that it gets a
            // black tint at alpha 100 out of 255.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BarUtils.setStatusBarColor(this, Color.argb(0, 0, 0, 0))
            } else {
                BarUtils.setStatusBarColor(this, Color.argb(100, 0, 0, 0))
            }
        }
        // Light mode is applied whether or not immersion is enabled.
        BarUtils.setStatusBarLightMode(this, isLightModel())
    }

    override fun getResources(): Resources {
        return super.getResources().let { res: Resources ->
            val config: Configuration = res.configuration
            // When setResource does not apply its own scale, any system font scale is forced back
            // to 1. For example, a scale of 1.3 becomes 1.0.
            if (!setResource(res, config) && config.fontScale != 1f) {
                config.fontScale = 1f
                res.updateConfiguration(config, res.displayMetrics);
            }
            // The value of this if/else, the adapted or un-adapted Resources, becomes the result
            // of let and so of getResources.
            if (isNeedAdapterScreen()) {
                if (ScreenUtils.isPortrait())
                    AdaptScreenUtils.adaptWidth(res, Constants.screenWidth)
                else
                    AdaptScreenUtils.adaptHeight(res, Constants.screenHeight)
            } else {
                AdaptScreenUtils.closeAdapt(res)
            }
        }

    }

    open fun setResource(resources: Resources, config: Configuration): Boolean {
        // Any stored scale other than 0 switches to a fixed fontScale of 0.85 and densityDpi of
        // 170. The stored number itself is not used, so a stored 1.2 still gives 0.85.
        return if (getFontScale() != -1f) {
            config.fontScale = 0.85f
            config.densityDpi = 170
            resources.updateConfiguration(config, resources.displayMetrics)
            true
        } else
            false
    }

    private fun getFontScale(): Float {
        // A stored 0 means no scale was saved and is mapped to the sentinel -1.
        return if (appSp.getFontScale() != 0f)
            appSp.getFontScale()
        else -1f
    }

    open fun isNeedAdapterScreen() = false

    open fun isNeedFullScreen() = true

    open fun isNeedIdle() = false

    override fun isLightModel() = true

    override fun isNeedImmersion() = true

    override fun attachBaseContext(newBase: Context?) {
        // The locale comes from the saved language setting: Uighur uses "ug" with China's country
        // code, ConfigSelf parses a stored LocalModel JSON, and anything else uses the system
        // language.
        val locale = when (languageSp.getCurrentLanguage()) {
            Language.Uighur.name -> {
                Locale("ug", Locale.CHINA.country)
            }
            Language.ConfigSelf.name -> {
                val localModel = GsonUtils.fromJson(languageSp.getCurrentLocal(), LocalModel::class.java)
                Locale(localModel.language, localModel.country)
            }
            else -> LanguageUtils.getSystemLanguage()

        }
        // If newBase is null, super.attachBaseContext is never called.
        if (newBase != null) {
            super.attachBaseContext(LanguageHelper.wrapLocale(newBase, locale))
        }
    }


    open fun getNotChView(): View? {
        return null
    }

    /**
     * Without a notch view the callback runs straight away. Otherwise it runs only after the notch
     * info has been delivered and the view's top margin has been adjusted.
     */
    private fun dealViewNotChView(callBack: (() -> Unit)? = null) {
        val notchView = getNotChView()
        if (null == notchView) callBack?.invoke()
        else {
            notchScreenManager.setDisplayInNotch(this)
            notchScreenManager.getNotchInfo(
                this
            ) {
                if (it.hasNotch) {
                    // The view's top margin is set once for each notch rectangle, in turn.
                    for (rect: Rect in it.notchRects) {
                        notchView.setMarginTop(rect)
                    }
                } else {
                    notchView.topEqualsStatusBarHeight()
                }
                callBack?.invoke()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the same bar visibility on every resume as onCreate does.
        if (isNeedFullScreen()) {
            setFullScreen()
        } else {
            setNormalScreen()
        }
    }

    protected fun setFullScreen() {
        setStatusBarVisible(false)
        // The navigation bar is hidden in both full and normal screen modes. Only the status bar
        // differs.
        setNavBarVisible(false)
    }

    protected fun setNormalScreen() {
        setStatusBarVisible(true)
        setNavBarVisible(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != viewModel) {
            lifecycle.removeObserver(viewModel!!)
        }

        // Must stay in step with initInternalObserver, because these observers would otherwise
        // keep a reference to this activity after it is destroyed.
        getForeverLiveData().forEach {
            it.removeObserver(mOnChanged)
        }
    }

    fun showProgress(cancelListener: (() -> Unit)? = null) {
        // The optional cancelListener is passed to ProgressUtils together with this activity.
        ProgressUtils.instance.showNormalProgress(this, cancelListener)
    }

    fun dismissProgress() {
        ProgressUtils.instance.dismissProgress()
    }
}

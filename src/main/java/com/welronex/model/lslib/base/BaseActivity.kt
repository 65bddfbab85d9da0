/*
 * Generic base activity whose final onCreate runs a fixed setup order, while subclasses plug in
 * through overridable hooks. Extras go to initData, the layout is inflated and set, and initView
 * gets the content view. Next the view model is built by createViewModel or by reflection and
 * stored through ViewModelProvider. It is then added as a lifecycle observer, and its defaultEvent
 * plus getLiveData are wired to refreshView. Orientation, debounced clicks, screen mode, the
 * status bar and doBusiness follow. getResources pins the font scale and adapts sizes for every
 * resource lookup.
 */
package com.welronex.model.lslib.base

import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.welronex.model.lslib.base.inf.IBaseView
import com.welronex.model.lslib.base.vm.BaseViewModel
import com.welronex.model.lslib.constants.Constants
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VM : BaseViewModel<*>> : AppCompatActivity(), IBaseView {

    /**
     * Assigned only in initViewModel, which runs after initData and initView; reading it in those
     * hooks throws UninitializedPropertyAccessException.
     */
    protected lateinit var viewModel: VM

    /**
     * Always landscape, and as a non-open property it cannot be overridden by subclasses.
     */
    protected val orientation: Int
        get() = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    private val mClickListener = View.OnClickListener { v -> onViewClick(v) }

    private var mContentView: View? = null
    /**
     * Shared by every observed LiveData; null values are dropped and any other value goes to
     * refreshView.
     */
    private val mOnChanged = Observer<Any?> { data ->
        if (data != null) {
            refreshView(data)
        }
    }
    protected val TAG = javaClass.simpleName

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData is skipped entirely when the intent carries no extras.
        intent.extras?.let {
            initData(it)
        }
        // A layout id of zero or less leaves mContentView null, so initView then receives null.
        setRootLayout(bindLayout())
        initView(savedInstanceState, mContentView)
        initViewModel()
        initOrientation()
        initClickView(getClickViews())

        if (isNeedFullScreen()) {
            setFullScreen()
        } else {
            setNormalScreen()
        }
        initStatusBar()
        doBusiness()
    }

    private fun initInternalObserver() {
        viewModel.defaultEvent.observe(this, mOnChanged)
        getLiveData().forEach {
            it.observe(this, mOnChanged)
        }
    }

    private fun createViewModelSelf(): VM {
        // Takes the first type argument of the direct superclass. For example, class MainActivity
        // : BaseActivity<MainVM>() yields MainVM. An intermediate generic subclass makes the cast
        // fail, and a VM without a public no-arg constructor makes getConstructor throw.
        val genericSuperclass = javaClass.genericSuperclass as ParameterizedType
        val modelClass = genericSuperclass.actualTypeArguments[0] as Class<VM>
        return modelClass.getConstructor().newInstance()
    }

    private fun initViewModel() {
        val viewModel = createViewModel() ?: createViewModelSelf()

        // The activity keeps whatever the provider returns for that class, which after recreation
        // can be a stored instance rather than the one just built.
        this.viewModel = ViewModelProvider(this, BaseViewModel.createViewModelFactory(viewModel)).get(viewModel.javaClass)

        // Registers the view model for lifecycle callbacks; onDestroy removes it again.
        lifecycle.addObserver(this.viewModel)

        initInternalObserver()
    }

    protected open fun createViewModel(): VM? {
        //返回null，由基类反射生成子类
        return null
    }

    private fun initOrientation() {
        requestedOrientation = orientation
    }

    final override fun setRootLayout(layoutId: Int) {

        if (layoutId <= 0) {
            return
        }

        // Inflated with no parent, so the root view's layout params are not resolved against a
        // parent here.
        mContentView = LayoutInflater.from(this).inflate(layoutId, null)
        setContentView(mContentView)
    }

    open fun isNeedAdapterScreen(): Boolean {
        return true
    }

    open fun isNeedFullScreen(): Boolean {
        return true
    }

    override fun isNeedImmersion(): Boolean {
        return true
    }

    override fun isLightModel(): Boolean {
        return true
    }

    private fun initClickView(views: Array<View>) {
        // Taps on these views within Constants.defaultClickDuration of each other reach
        // onViewClick only once.
        ClickUtils.applySingleDebouncing(views, Constants.defaultClickDuration, mClickListener)
    }

    fun addClickView(views: Array<View>) {
        ClickUtils.applySingleDebouncing(views, Constants.defaultClickDuration, mClickListener)
    }

    open fun getClickViews(): Array<View> {
        return arrayOf()
    }

    open fun getLiveData(): Array<LiveData<*>> {
        return emptyArray()
    }

    private fun initStatusBar() {
        //布局在状态栏下面
        if (isNeedImmersion()) {
            // On Android 6.0 and up the bar is fully transparent; below that it gets a grey tint
            // with alpha 0x64.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Android6.0以上设置底色为透明
                BarUtils.setStatusBarColor(this, Color.argb(0x00, 0x00, 0x00, 0x00))
            } else {
                //Android6.0以下设置底色为灰色
                BarUtils.setStatusBarColor(this, Color.argb(0x64, 0x00, 0x00, 0x00))
            }
        }
        BarUtils.setStatusBarLightMode(this, isLightModel())
    }

    private fun setStatusBarVisible(isVisible: Boolean) {
        BarUtils.setStatusBarVisibility(this, isVisible)
    }

    private fun setNavBarVisible(isVisible: Boolean) {
        BarUtils.setNavBarVisibility(this, isVisible)
    }

    fun getViewByLayoutId(layout: Int, rootView: ViewGroup, attachToRoot: Boolean = true): View {
        return LayoutInflater.from(this).inflate(layout, rootView, attachToRoot)
    }

    // 沉浸式
    protected fun setFullScreen() {
        setStatusBarVisible(false)
        setNavBarVisible(false)
    }

    protected fun setNormalScreen() {
        setStatusBarVisible(true)
        // The navigation bar stays hidden here as well; only the status bar differs from full
        // screen.
        setNavBarVisible(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(viewModel)
    }

    //防止修改字体大小
    override fun getResources(): Resources {
        var res = super.getResources()
        val config = res.configuration
        // Resets the configuration's fontScale to 1 whenever the system reports another value.
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                createConfigurationContext(config)
            } else {
                res.updateConfiguration(config, res.displayMetrics)
            }
        }

        // Portrait adapts by width to Constants.screenWidth and landscape by height to
        // Constants.screenHeight. Opting out closes any adaptation on these resources.
        res = if (isNeedAdapterScreen()) {
            if (ScreenUtils.isPortrait()) {
                AdaptScreenUtils.adaptWidth(res, Constants.screenWidth)
            } else {
                AdaptScreenUtils.adaptHeight(res, Constants.screenHeight)
            }
        } else {
            AdaptScreenUtils.closeAdapt(res)
        }
        return res
    }
}

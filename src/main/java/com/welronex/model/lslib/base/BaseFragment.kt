/*
 * Base fragment that routes its lifecycle callbacks into fixed hooks which subclasses fill in.
 * onCreateView inflates bindLayout(), onViewCreated passes any arguments to initData, and
 * onViewStateRestored runs initView, builds the ViewModel and its observers, then wires the click
 * views. The first resume while the fragment is visible calls doBusiness once. Values from the
 * ViewModel's default event and from every extra liveData go to refreshView, and debounced clicks
 * on registered views go to onViewClick.
 */
package com.welronex.model.lslib.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.welronex.model.lslib.base.inf.IBaseView
import com.welronex.model.lslib.base.vm.BaseViewModel
import com.welronex.model.lslib.constants.Constants
import com.welronex.model.lslib.log.LogWrapper
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import java.lang.reflect.ParameterizedType

/**
 * Fragment基类
 * 提供可重复使用的Fragment页面模板
 */
abstract class BaseFragment<VM : BaseViewModel<*>> : Fragment(), IBaseView {
    /**
     * Set only in initViewModel, which runs from onViewStateRestored; reading it before then
     * throws, because it is lateinit.
     */
    protected lateinit var viewModel: VM
    protected val TAG = javaClass.simpleName
    /**
     * Holds the root returned by setRootLayout and is what initView receives; it stays null when
     * bindLayout() returns zero or less.
     */
    protected var selfView: View? = null

    // 页面是否加载完成
    private var isLoaded = false

    // 控件点击事件监听
    private val mClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Every debounced click on a view from clickViews or addClickView ends here.
            onViewClick(view)
        }
    }

    /**
     * 公共LiveData监听
     */
    private val mOnChanged = Observer<Any> { data ->
        if (data != null) {
            // The default event and every extra liveData share this one observer, so refreshView
            // must tell payloads apart by type; null values are dropped.
            refreshView(data)
        }
    }

    override fun onResume() {
        super.onResume()
        // isLoaded makes doBusiness run once per fragment instance. A fragment resumed while
        // hidden waits for a later visible resume, and the flag is not reset when the view is
        // destroyed, so a recreated view does not trigger it again.
        if (!isLoaded && !isHidden) {
            doBusiness()
            isLoaded = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        // An override of createViewModel wins; otherwise the generic type argument is instantiated
        // by reflection.
        val model = createViewModel() ?: createViewModelSelf()
        // The model is handed to the factory, but if this fragment's ViewModelStore already holds
        // a ViewModel of that class, as after a configuration change, ViewModelProvider returns
        // the stored one instead.
        viewModel = ViewModelProvider(this, BaseViewModel.createViewModelFactory(model)).get(model.javaClass)
        // Lets the ViewModel receive this fragment's lifecycle events.
        lifecycle.addObserver(viewModel)
        initInternalObserver()
    }

    /**
     * 初始化通用的观察者
     */
    private fun initInternalObserver() {
        // Observing with viewLifecycleOwner ties these observers to the view, so they are removed
        // when it is destroyed and added again on the next onViewStateRestored.
        viewModel.getDefaultEvent().observe(viewLifecycleOwner, mOnChanged)
        val liveDataList = liveData
        for (liveData in liveDataList) {
            liveData.observe(viewLifecycleOwner, mOnChanged)
        }
    }

    /**
     * 创建关联的ViewModel
     */
    private fun createViewModelSelf(): VM {
        // 根据泛型实例化ViewModel
        val type = javaClass.genericSuperclass
        // Reads the first type argument of the direct superclass, so HomeFragment :
        // BaseFragment<HomeViewModel>() yields HomeViewModel. An intermediate generic base class,
        // or a VM without a public no-argument constructor, makes this throw; override
        // createViewModel in those cases.
        val modelClass = (type as ParameterizedType).actualTypeArguments[0] as Class<VM>
        return modelClass.getConstructor().newInstance()
    }

    /**
     * 获取子类关联的ViewModel
     *
     * @return
     */
    protected open fun createViewModel(): VM? {
        return null
    }

    /**
     * 初始化不需要重复使用的Livedata
     *
     * @return
     */
    open val liveData: Array<LiveData<*>>
        get() = arrayOf()

    /**
     * 是否需要状态栏，默认包含
     * 如需更改状态，复写此方法
     *
     * @return
     */
    override fun isNeedImmersion(): Boolean {
        return true
    }

    /**
     * 是否浅色状态栏。默认浅色
     * 如需更改状态，复写此方法
     *
     * @return
     */
    override fun isLightModel(): Boolean {
        return true
    }

    final override fun setRootLayout(layoutId: Int) {

    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the subclass layout; a null result leaves the fragment without a view.
        return setRootLayout(bindLayout(), inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            initData(arguments)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs after onViewCreated, so initData has already seen the arguments. The ViewModel is
        // built only after this call, so initView must not use viewModel.
        initView(savedInstanceState, selfView)
        //初始化ViewModel
        initViewModel()
        //初始化点击事件
        initClickView(clickViews)
    }

    private fun setRootLayout(layoutId: Int, inflater: LayoutInflater): View? {
        // Zero or a negative id means no layout was given, so the error is logged and no view is
        // created.
        if (layoutId <= 0) {
            LogWrapper.e(TAG, "LayoutId,未设置或者为空请检查")
            return null
        }
        // Inflated with no parent, so layout parameters on the XML root are not applied.
        selfView = inflater.inflate(layoutId, null)
        return selfView
    }

    /**
     * 初始化状态栏
     */
    private fun initStatusBar() {
        if (isNeedImmersion()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BarUtils.setStatusBarColor(requireActivity(), Color.argb(0, 0, 0, 0))
            } else {
                BarUtils.setStatusBarColor(requireActivity(), Color.argb(100, 0, 0, 0))
            }
        }
        BarUtils.setStatusBarLightMode(requireActivity(), isLightModel())
    }

    /**
     * 设置状态栏是否显示
     *
     * @param isVisible
     */
    private fun setStatusBarVisible(isVisible: Boolean) {
        activity?.apply {
            BarUtils.setStatusBarVisibility(this, isVisible)
        }
    }

    /**
     * 设置底部导航栏是否显示
     *
     * @param isVisible
     */
    private fun setNavBarVisible(isVisible: Boolean) {
        activity?.apply {
            BarUtils.setNavBarVisibility(this, isVisible)
        }
    }

    /**
     * 设置全屏
     */
    protected fun setFullScreen() {
        // Hides both system bars on the host activity; if the fragment is not attached, nothing
        // happens.
        setStatusBarVisible(false)
        setNavBarVisible(false)
    }

    /**
     * 设置普通屏幕
     */
    protected fun setNormalScreen() {
        setStatusBarVisible(true)
        setNavBarVisible(false)
    }


    /**
     * 返回需要添加点击的控件
     *
     * @return
     */
    open val clickViews: Array<View>
        get() = arrayOf()

    /**
     * 初始化控件点击事件，直接传递更方便，如果需要动态添加，使用addClickView
     */
    private fun initClickView(views: Array<View>) {
        // After a click is handled, each view ignores further clicks for
        // Constants.defaultClickDuration.
        ClickUtils.applySingleDebouncing(views, Constants.defaultClickDuration, mClickListener)
    }

    /**
     * 动态设置监听
     *
     * @param views
     */
    fun addClickView(views: Array<View>) {
        // For views created after setup; it uses the same listener and debounce window as
        // clickViews.
        ClickUtils.applySingleDebouncing(views, Constants.defaultClickDuration, mClickListener)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

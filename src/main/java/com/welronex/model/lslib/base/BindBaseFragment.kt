/*
 * Base fragment that builds its view from a ViewBinding and, in onViewCreated, adjusts a notch
 * view and the status bar, then runs view setup, ViewModel observation and debounced click wiring
 * either at once or when the main looper next idles. Every non-null LiveData value it observes
 * goes to refreshView, and every debounced click goes to onViewClick. doBusiness runs once, on the
 * first resume while the fragment is not hidden. onDestroy removes the ViewModel's lifecycle
 * observer and the forever observers.
 */
package com.welronex.model.lslib.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.welronex.model.lslib.base.inf.IBindBaseView
import com.welronex.model.lslib.base.vm.BaseViewModel
import com.welronex.model.lslib.constants.Constants
import com.welronex.model.lslib.extension.setMarginTop
import com.welronex.model.lslib.extension.topEqualsStatusBarHeight
import com.welronex.model.lslib.notch.NotchScreenManager
import com.welronex.model.lslib.utils.ProgressUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import java.lang.reflect.ParameterizedType

abstract class BindBaseFragment : Fragment, IBindBaseView {
    /**
     * Never reset, not even in onDestroyView, so a recreated view does not rerun doBusiness.
     */
    private var isLoaded: Boolean = false
    protected val TAG: String = javaClass.simpleName
    protected var selfView: View? = null
    private val notchScreenManager: NotchScreenManager = NotchScreenManager.getInstance()
    protected abstract fun getBinding(): ViewBinding
    /**
     * When this returns null, notch handling is skipped entirely.
     */
    open fun getNotChView():View?{
        return null
    }
    /**
     * When left null, initViewModel registers nothing, so neither getLiveData nor
     * getForeverLiveData is observed.
     */
    open val viewModel:BaseViewModel<*>? = null
    constructor():super()
    constructor(contentLayoutId: Int):super(contentLayoutId)


    open fun initViewBinding(viewBinding: ViewBinding){

    }
    private val mClickListener:View.OnClickListener = View.OnClickListener {
        onViewClick(it)
    }
    /**
     * Null emissions are dropped, so refreshView only ever receives non-null values.
     */
    private val mOnChanged:Observer<Any?> = Observer<Any?> {
        if (it != null) {
            refreshView(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // A fragment added while hidden waits for a later onResume while visible, because
        // onHiddenChanged is not overridden.
        if (!isLoaded && !isHidden) {
            doBusiness()
            isLoaded = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    private fun initViewModel(){
        viewModel?.let { lifecycle.addObserver(it) }
        if (viewModel!=null){
            initInternalObserver()
        }
    }
    fun <VM:BaseViewModel<*>>createViewModel():VM{
        // The concrete class's direct superclass must be a parameterized type whose first argument
        // is the VM class, and that class needs a public no-argument constructor. Otherwise the
        // cast or getConstructor throws.
        val modelClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        val model = modelClass.getConstructor().newInstance()
        // The provider stores the result under the model's class, so a second call in the same
        // scope returns the stored instance.
        return ViewModelProvider(this,BaseViewModel.createViewModelFactory(model)).get(model.javaClass)
    }
    private fun initInternalObserver(){
        if (viewModel != null) {
            // These observers are tied to viewLifecycleOwner and are removed when the view is
            // destroyed.
            viewModel?.defaultEvent?.observe(viewLifecycleOwner,mOnChanged)
            getLiveData().forEach{
                it.observe(viewLifecycleOwner,mOnChanged)
            }
        }
        // Forever observers outlive the view and are removed by hand in onDestroy.
        getForeverLiveData().forEach{
            it.observeForever(mOnChanged)
        }
    }
    open fun getLiveData():Array<LiveData<*>>{
        return arrayOf()
    }
    open fun getForeverLiveData():Array<LiveData<*>>{
        return arrayOf()
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewBinding =  getBinding()
        initViewBinding(viewBinding)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { initData(it) }
        getBinding().root

        dealViewNotChView()
        initStatusBar()
        // When idle is requested, the block runs once, on the first idle of the main queue,
        // because the handler returns false.
        isNeedIdleHandler(isNeedIdle()) {
            initView(savedInstanceState)
            initViewModel()
            initClickView(getClickViews())
        }
    }
    private fun isNeedIdleHandler(isNeed:Boolean,callBack:(() -> Unit)?){
        if (isNeed){
            Looper.myQueue().addIdleHandler {
                callBack?.invoke()
                false
            }
        }else{
            callBack?.invoke()
        }

    }
    private fun initClickView(views:Array<View>){
        ClickUtils.applySingleDebouncing(views,Constants.defaultClickDuration,mClickListener)
    }
    open fun getClickViews():Array<View>{
        return arrayOf()
    }
    /**
     * This uses the same listener and debounce window as getClickViews, for views that exist only
     * later.
     */
    fun addClickView(views:Array<View>){
        ClickUtils.applySingleDebouncing(views,Constants.defaultClickDuration,mClickListener)
    }

    open fun isNeedIdle():Boolean{
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.let { lifecycle.removeObserver(it) }
        getForeverLiveData().forEach{
            it.removeObserver(mOnChanged)
        }
    }
    private fun initStatusBar(){
        if (isNeedImmersion()){
            // From API 23 the status bar is fully transparent. On older versions it gets
            // translucent black (alpha 100 of 255).
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                BarUtils.setStatusBarColor(requireActivity(), Color.argb(0, 0, 0, 0))
            } else {
                BarUtils.setStatusBarColor(requireActivity(), Color.argb(100, 0, 0, 0))
            }
        }
        // Runs whether or not immersion is enabled.
        BarUtils.setStatusBarLightMode(requireActivity(),isLightModel())
    }
    private fun setStatusBarVisible(isVisible:Boolean){
        activity?.let { BarUtils.setStatusBarVisibility(it,isVisible) }
    }
    private fun setNavBarVisible(isVisible:Boolean){
        activity?.let { BarUtils.setNavBarVisibility(it,isVisible) }
    }
    protected fun setFullScreen(){
        setStatusBarVisible(false)
        setNavBarVisible(false)
    }
    protected fun setNormalScreen(){
        setStatusBarVisible(true)
        setNavBarVisible(false)
    }
    override fun isNeedImmersion():Boolean = true
    override fun isLightModel():Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered on the activity's lifecycle. When the activity's ON_CREATE is delivered,
        // which happens immediately if the activity is already created, the observer unregisters
        // itself.
        activity?.lifecycle?.addObserver(observer)
    }
    private val observer = object : LifecycleObserver{
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate(owner: LifecycleOwner){
            if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                removeObserver()
            }
        }
    }
    fun removeObserver(){
        activity?.lifecycle?.removeObserver(observer)
    }
    protected fun showProgress(block:(() -> Unit)? = null){
        activity?.let {
            ProgressUtils.instance.showNormalProgress(
                it, block
            )
        }
    }
    protected fun dismissProgress(){
        ProgressUtils.instance.dismissProgress()
    }
    private fun dealViewNotChView(callBack:(() -> Unit)? = null){//此View是一个主要的承载 View
        val notChView = getNotChView()
        if (notChView == null){
            callBack?.invoke()
            return
        }
        //设置当前 Activity 在刘海屏,非刘海屏无效设置
        notchScreenManager.setDisplayInNotch(requireActivity())
        //获取刘海屏对象信息
        notchScreenManager.getNotchInfo(requireActivity()) { info->
            if (info.hasNotch) {
                // setMarginTop is called once per notch rectangle, in list order.
                info.notchRects.forEach{rect ->
                    notChView.setMarginTop(rect)
                }
            }else{
                // Without a notch, the view's top is aligned to the status bar height.
                notChView.topEqualsStatusBarHeight()
            }
            // Runs only after the notch info has been delivered. From onViewCreated the callback
            // is null.
            callBack?.invoke()
        }

    }
}

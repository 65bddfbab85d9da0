/*
 * Base popup on BasePopupWindow that sizes itself from a layout and runs a fixed setup when
 * create() is called. The constructor measures getViewLayoutId() and applies the result as width
 * and height. create() touches the binding and then runs initView, the debounced click wiring and
 * doBusiness, in that order. Clicks go to onViewClick, and dismissing the popup hides the
 * navigation bar.
 */
package com.welronex.model.lslib.base

import android.content.Context
import android.view.View
import androidx.viewbinding.ViewBinding
import com.welronex.model.lslib.constants.Constants
import com.welronex.model.lslib.extension.getViewSize
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import razerdp.basepopup.BasePopupWindow

/**
 * PopWindow基类
 * 1.方便使用DataBinding
 * 2.减少冗余代码
 * 3.添加ClickUtils点击事件
 */
abstract class BasePopWindow(context: Context) : BasePopupWindow(context) {
    /**
     * 控件点击事件监听
     */
    private val mClickListener = View.OnClickListener { view -> onViewClick(view) }


    init {
        // Runs during construction, before subclass properties are initialized, so getViewLayoutId
        // must return a constant rather than read subclass fields.
        initViewSize()
    }

    /**
     * Must be called by the subclass or its user; the constructor does not call it.
     */
    fun create(){
        //初始化View
        getBinding().getRoot()
        //初始化基础View
        initView()
        //初始化控件点击事件
        initClickView(getClickViews())
        //初始化启动数据
        doBusiness()
    }

    /**
     * 获取Binding
     *
     * @return
     */
    protected abstract fun getBinding(): ViewBinding

    /**
     * 获取加载ViewLayout
     *
     * @return
     */
    abstract fun getViewLayoutId(): Int

    /**
     * 获取需要添加点击的控件
     *
     * @return
     */
    open fun getClickViews(): Array<View> {
        return arrayOf()
    }

    /**
     * 初始化控件点击事件，直接传递更方便，如果需要动态添加，使用addClickView
     */
    private fun initClickView(views: Array<View>) {
        ClickUtils.applySingleDebouncing(views, Constants.defaultClickDuration, mClickListener)
    }

    /**
     * 初始化View
     */
    abstract fun initView()

    /**
     * 初始化视图大小
     */
    private fun initViewSize() {
        val size = getViewSize(context, getViewLayoutId())
        // Index 0 of the measured size is taken as width and index 1 as height.
        setWidth(size[0])
        setHeight(size[1])
    }

    override fun onDismiss() {
        super.onDismiss()
        // Hides the navigation bar each time the popup closes.
        BarUtils.setNavBarVisibility(getContext(), false)
    }

    /**
     * 启动请求
     */
    open fun doBusiness() {}

    /**
     * UI点击事件
     *
     * @param view
     */
    open fun onViewClick(view: View) {}
}

/*
 * Base RelativeLayout that reads styled attributes in its constructor and runs subclass setup when
 * create() is called. Construction obtains a TypedArray for getStyleableRes() and keeps it in
 * typeArray for the subclass to read. create() touches the binding and then runs initView, applies
 * debounced clicks to clickViews and calls doBusiness, in that order. Clicks go to onViewClick.
 */
package com.welronex.model.lslib.base

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding
import com.welronex.model.lslib.constants.Constants
import com.blankj.utilcode.util.ClickUtils

/**
 * ViewBase 简化使用ViewBinding
 */
abstract class BaseView : RelativeLayout {
    protected var typeArray: TypedArray? = null

    /**
     * 控件点击事件监听
     */
    private val mClickListener = OnClickListener { view -> onViewClick(view) }

    constructor(context: Context?) : this(context, null) {}
    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        // getStyleableRes runs here, before subclass properties are initialized, so it must not
        // depend on them. With the default empty array, no attributes are read.
        typeArray = initTypeArray(attrs)
    }

    /**
     * Not called by any constructor, so the subclass or its user must call it once the view can
     * build its binding.
     */
    fun create(){
        //初始化View
        getBinding().getRoot()
        //初始化基础View
        initView()
        //初始化控件点击事件
        initClickView(clickViews)
        //初始化启动数据
        doBusiness()

    }

    /**
     * 自定义属性
     *
     * @return
     */
    open fun getStyleableRes(): IntArray {
        return intArrayOf()
    }

    /**
     * 获取Binding
     *
     * @return
     */
    protected abstract fun getBinding(): ViewBinding

    /**
     * 获取需要添加点击的控件
     *
     * @return
     */
    open val clickViews: Array<View>
        get() = arrayOf()

    /**
     * 初始化控件点击事件，直接传递更方便，如果需要动态添加，使用addClickView
     */
    private fun initClickView(views: Array<View>) {
        ClickUtils.applySingleDebouncing(views, Constants.defaultClickDuration, mClickListener)
    }

    /**
     * 动态设置监听
     *
     * @param views
     */
    fun addClickView(views: Array<View>) {
        ClickUtils.applySingleDebouncing(views, Constants.defaultClickDuration, mClickListener)
    }

    /**
     * 初始化View
     */
    abstract fun initView()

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

    private fun initTypeArray(attrs: AttributeSet?): TypedArray {
        // Resolves only the attributes listed in getStyleableRes() against attrs; with null attrs,
        // each entry takes its theme default or is absent.
        return context.obtainStyledAttributes(attrs, getStyleableRes())
    }
}

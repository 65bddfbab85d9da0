package com.welronex.model.lslib.base.inf

import android.os.Bundle
import android.view.View

/**
 * 页面模板: the steps BaseActivity and BaseFragment run, in this order: initData, bindLayout /
 * setRootLayout, initView, then doBusiness; refreshView gets the view model's events.
 */
interface IBaseView {

    /**
     * 传入的数据 (Activity extras or Fragment arguments); only called when there are some.
     */
    fun initData(bundle: Bundle) {}

    /**
     * 页面布局; zero or less means no layout is inflated.
     */
    fun bindLayout(): Int

    /**
     * Runs at the layout step together with bindLayout(), after initData() and before initView().
     */
    fun setRootLayout(layoutId: Int)

    /**
     * 初始化View; contentView is the inflated layout, null when there is none.
     */
    fun initView(savedInstanceState: Bundle?, contentView: View?)

    /**
     * 启动请求
     */
    fun doBusiness() {}

    /**
     * UI点击事件 (debounced)
     */
    fun onViewClick(view: View) {}

    /**
     * 刷新页面 with a non-null value from the view model's defaultEvent or another observed LiveData.
     */
    fun refreshView(data: Any) {}

    /**
     * 是否沉浸式状态栏
     */
    fun isNeedImmersion(): Boolean

    /**
     * 是否浅色状态栏
     */
    fun isLightModel(): Boolean
}

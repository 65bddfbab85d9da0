/*
 * Extension helpers for Android views, fragments, activities and windows, mostly thin wrappers
 * over BarUtils, ShadowUtils, ViewUtils and AlertDialog. The helpers share no state, and each one
 * can be called on its own. The only order the code needs is inside the Activity and Fragment
 * dialog helpers, where the DialogShowUtils calls wrap the moment the dialog is shown.
 */
package com.welronex.model.lslib.extension

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ShadowUtils
import com.blankj.utilcode.util.ViewUtils
import com.kaopiz.kprogresshud.DialogShowUtils

/**
 * Reports whether the text overflows its visible area and can scroll. With content height 500 and
 * visible height 300 the difference is 200, so scrollY 0 passes the second test and the result is
 * true. With a difference of 1 and scrollY 0, both tests fail and the result is false.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
fun EditText.canVerticalScroll(): Boolean {
    //滚动的距离
    val scrollY: Int = this.scrollY
    //控件内容的总高度
    val scrollRange: Int = this.layout.height
    //控件实际显示的高度
    val scrollExtent: Int =
        this.height - this.compoundPaddingTop - this.compoundPaddingBottom
    //控件内容总高度与实际显示高度的差值
    val scrollDifference = scrollRange - scrollExtent
    // If the content fits exactly, there is nothing to scroll. A negative difference, where the
    // content is shorter than the view, falls through and also yields false while scrollY is 0.
    if (scrollDifference == 0) {
        return false
    }
    return scrollY > 0 || scrollY < scrollDifference - 1
}

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun View.topEqualsStatusBarHeight() {
    // Only the bottom of the Rect carries meaning here, because setMarginTop reads only
    // rect.bottom.
    val statusRect = Rect(0,0,0,BarUtils.getStatusBarHeight())
    setMarginTop(statusRect)
}

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun View.setMarginTop(rect: Rect) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(params.leftMargin, params.topMargin + rect.bottom, params.rightMargin, params.bottomMargin)
    // Assigning the params back makes the view request a new layout with the changed margin.
    layoutParams = params
}

fun View.setHiddenFromBottom(isHide: Boolean) {
    if (isHide) {
        // Slides the view down by its own height (0 to 1.0 of itself) over 500 ms.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f
        )
        animation.duration = 500
        startAnimation(animation)
        // Visibility changes right after the animation starts, not when it ends.
        visibility = View.GONE
    } else {
        // Slides the view from one height below its place back up to its place.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        )
        animation.duration = 500
        startAnimation(animation)
        visibility = View.VISIBLE
    }
}


/**
 * With the default of false, the view is disabled. Views passed in excludes are handed to
 * ViewUtils.setViewEnabled to be left out.
 */
fun View.isEnabled(enabled: Boolean = false,vararg excludes: View) {
    ViewUtils.setViewEnabled(this,enabled, *excludes)
}


/**
 * Uses a circular shadow when isCircle is set, otherwise a rounded one with shadowRadius. The -1
 * defaults are passed to ShadowUtils unchanged.
 */
fun View.setShadowColor(@ColorInt shadowColor: Int = -1,shadowSize: Int = -1, isCircle: Boolean = false, shadowRadius: Float = -1F) {
    val config = ShadowUtils.Config()
    if(isCircle){
        config.setCircle()
    } else {
        config.setShadowRadius(shadowRadius)
    }
    config.setShadowColor(shadowColor)
    config.setShadowSize(shadowSize)
    ShadowUtils.apply(this, config)
}

/**
 * Same as the single-colour overload, but gives ShadowUtils separate normal and pressed colours
 * and sizes.
 */
fun View.setShadowColor(@ColorInt normalColor: Int = -1, @ColorInt pressedColor: Int = -1, normalSize: Int = -1, pressedSize: Int = -1, isCircle: Boolean = false, shadowRadius: Float = -1F) {
    val config = ShadowUtils.Config()
    if(isCircle){
        config.setCircle()
    } else {
        config.setShadowRadius(shadowRadius)
    }
    config.setShadowColor(normalColor,pressedColor)
    config.setShadowSize(normalSize, pressedSize)
    ShadowUtils.apply(this, config)
}


/**
 * 获取自定义View大小
 * @param context 上下文对象
 * @param layoutId View的布局layout
 * @return int[0](宽度width) int[1](高度height)
 */
fun getViewSize(context: Context, layoutId: Int): IntArray {
    try {
        //FrameLayout容器
        val rootContainer = FrameLayout(context)
        //获取到一个view和根节点的布局参数
        val lp = LayoutInflater.from(context).inflate(layoutId,rootContainer, false).layoutParams
        if (lp != null) {
            val params = if (lp is ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams(lp)
            } else {
                ViewGroup.MarginLayoutParams(lp)
            }
            //获取宽和高
            return intArrayOf(params.width, params.height)
        }
        // A root without layout params yields width 0 and height 0.
        return intArrayOf(0,0)
    } catch (e: Exception) {
        e.printStackTrace()
        // Any inflation failure is printed and also reported as width 0 and height 0.
        return intArrayOf(0,0)
    }
}


/**
 * requireContext throws if the fragment is not attached. When rootView is null, the inflated view
 * itself is returned even though attachToRoot is true.
 */
fun Fragment.getViewByLayoutId(@LayoutRes layout: Int, rootView: ViewGroup? = null, attachToRoot: Boolean = true): View = LayoutInflater.from(this.requireContext()).inflate(layout, rootView, attachToRoot)

fun Context.getViewByLayoutId(@LayoutRes layout: Int, rootView: ViewGroup? = null, attachToRoot: Boolean = true): View = LayoutInflater.from(this).inflate(layout, rootView, attachToRoot)

/**
 * The dialog cannot be dismissed with back or an outside touch, so the user must press one of the
 * two buttons.
 */
fun Context.showAlertDialog(title: String, message: String, leftBtn: String, rightBtn: String, rightBtnClick: (() -> Unit)? = null, leftBtnClick: (() -> Unit)? = null) {
    val alertDialog = AlertDialog.Builder(this).run {
        setCancelable(false)
        setTitle(title)
        setMessage(message)
        // The left (negative) button dismisses the dialog explicitly before running its callback.
        setNegativeButton(leftBtn) { dialog, _ ->
            dialog.dismiss()
            leftBtnClick?.invoke()
        }
        setPositiveButton(rightBtn) { _, _ ->
            rightBtnClick?.invoke()
        }
        this
    }
    alertDialog.show()
}

fun Activity.showAlertDialog(title: String, message: String, leftBtn: String, rightBtn: String, rightBtnClick: (() -> Unit)? = null, leftBtnClick: (() -> Unit)? = null) {
    val alertDialog = AlertDialog.Builder(this).run {
        setCancelable(false)
        setTitle(title)
        setMessage(message)
        setNegativeButton(leftBtn) { dialog, _ ->
            dialog.dismiss()
            leftBtnClick?.invoke()
        }
        setPositiveButton(rightBtn) { _, _ ->
            rightBtnClick?.invoke()
        }
        this
    }
    // The DialogShowUtils calls on the activity window surround show(): focusNotAle runs before
    // it, then hideNavigationBar and clearFocusNotAle run after it.
    DialogShowUtils.focusNotAle(window)
    alertDialog.show()
    DialogShowUtils.hideNavigationBar(window)
    DialogShowUtils.clearFocusNotAle(window)
}

fun Fragment.showAlertDialog(title: String, message: String, leftBtn: String, rightBtn: String, rightBtnClick: (() -> Unit)? = null, leftBtnClick: (() -> Unit)? = null) {
    // Nothing is shown if the fragment has no activity.
    activity?.let { activity ->
        val alertDialog = AlertDialog.Builder(activity).run {
            setCancelable(false)
            setTitle(title)
            setMessage(message)
            setNegativeButton(leftBtn) { dialog, _ ->
                dialog.dismiss()
                leftBtnClick?.invoke()
            }
            setPositiveButton(rightBtn) { _, _ ->
                rightBtnClick?.invoke()
            }
            this
        }
        DialogShowUtils.focusNotAle(activity.window)
        alertDialog.show()
        DialogShowUtils.hideNavigationBar(activity.window)
        DialogShowUtils.clearFocusNotAle(activity.window)
    }
}

fun Window.initStatusBar() {
    // From API 23 the status bar is fully transparent. Below that it is black with alpha 100 out
    // of 255.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        BarUtils.setStatusBarColor(this, Color.argb(0, 0, 0, 0))
    } else {
        BarUtils.setStatusBarColor(this, Color.argb(100, 0, 0, 0))
    }
}

fun View.initStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        BarUtils.setStatusBarColor(this, Color.argb(0, 0, 0, 0))
    } else {
        BarUtils.setStatusBarColor(this, Color.argb(100, 0, 0, 0))
    }
}

fun Activity.initStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        BarUtils.setStatusBarColor(this, Color.argb(0, 0, 0, 0))
    } else {
        BarUtils.setStatusBarColor(this, Color.argb(100, 0, 0, 0))
    }
}

/*
 * Resolves colors, drawables and resource ids, and converts between dp, sp and px, for both
 * Context and Fragment receivers. Most calls delegate to the blankj utilcode helpers ColorUtils,
 * ResourceUtils and ConvertUtils. Only getColorStateList goes through ContextCompat, using the
 * receiver itself or the fragment's context.
 */
package com.welronex.model.lslib.extension

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ResourceUtils

fun Context.getColorById(@ColorRes id: Int): Int {
    return ColorUtils.getColor(id)
}

fun Context.getDrawableById(@DrawableRes id: Int): Drawable {
    return ResourceUtils.getDrawable(id)
}

fun Context.getColorStateList(@ColorRes id: Int): ColorStateList? {
    return ContextCompat.getColorStateList(this, id)
}

fun Fragment.getColorById(@ColorRes id: Int): Int {
    return ColorUtils.getColor(id)
}

fun Fragment.getDrawableById(@DrawableRes id: Int): Drawable {
    return ResourceUtils.getDrawable(id)
}

/**
 * Returns the drawable's resource id as an Int, not a Drawable. The mipmap lookups below work the
 * same way.
 */
fun Context.getDrawableByName(name: String): Int {
    return ResourceUtils.getDrawableIdByName(name)
}

fun Fragment.getDrawableByName(name: String): Int {
    return ResourceUtils.getDrawableIdByName(name)
}

fun Context.getMipmapIdByName(name: String): Int {
    return ResourceUtils.getMipmapIdByName(name)
}

fun Fragment.getMipmapIdByName(name: String): Int {
    return ResourceUtils.getMipmapIdByName(name)
}

/**
 * requireContext throws IllegalStateException if the fragment is detached.
 */
fun Fragment.getColorStateList(@ColorRes id: Int): ColorStateList? {
    return ContextCompat.getColorStateList(this.requireContext(), id)
}

/**
 * Converts by screen density, e.g. 10f dp at density 2.0 gives 20 px. The result comes back as a
 * whole number of pixels.
 */
fun Context.dp2px(dp: Float): Int {
    return ConvertUtils.dp2px(dp)
}

fun Context.px2dp(px: Float): Int {
    return ConvertUtils.px2dp(px)
}

/**
 * The sp conversions use the scaled density, so they also follow the user's font size setting.
 */
fun Context.px2sp(px: Float): Int {
    return ConvertUtils.px2sp(px)
}

fun Context.sp2px(sp: Float): Int {
    return ConvertUtils.sp2px(sp)
}

fun Fragment.dp2px(dp: Float): Int {
    return ConvertUtils.dp2px(dp)
}

fun Fragment.px2dp(px: Float): Int {
    return ConvertUtils.px2dp(px)
}

fun Fragment.px2sp(px: Float): Int {
    return ConvertUtils.px2sp(px)
}

fun Fragment.sp2px(sp: Float): Int {
    return ConvertUtils.sp2px(sp)
}

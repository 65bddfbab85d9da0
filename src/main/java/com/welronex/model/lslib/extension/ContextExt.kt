/*
 * Context extensions that ignore their receiver, except isEn and isZh, which pass it to
 * LocaleUtils; the app, package name and version values come from the utilcode app-wide helpers.
 */
package com.welronex.model.lslib.extension

import android.app.Application
import android.content.Context
import com.welronex.model.lslib.utils.LocaleUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils

// 判断当前语言是否为英语
val Context.isEn: Boolean
    get() = LocaleUtils.isEn(this)

// 判断当前语言是否为中文
val Context.isZh: Boolean
    get() = LocaleUtils.isZh(this)

fun Context.getApp(): Application {
    return Utils.getApp()
}

fun Context.getPackageName(): String {
    return AppUtils.getAppPackageName()
}

fun Context.getVersionName(): String {
    return AppUtils.getAppVersionName()
}

fun Context.getVersionCode(): Int {
    return AppUtils.getAppVersionCode()
}

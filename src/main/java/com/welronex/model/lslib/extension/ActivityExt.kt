/*
 * Wraps ActivityUtils so that an activity or fragment can start another activity, or close one or
 * more activities, with a single call. The start helpers turn their vararg key-value pairs into a
 * bundle through getBundle. When isExtras is true, that bundle goes to ActivityUtils as extras
 * along with enter and exit animations. When isExtras is false, it goes to the class-first
 * overload and no animations are passed. The intent-based helpers put the bundle into the caller's
 * intent instead, and the finish helpers use isLoadAnim to choose between animated and
 * non-animated ActivityUtils overloads.
 */
package com.welronex.model.lslib.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.welronex.model.lslib.R
import com.blankj.utilcode.util.ActivityUtils

/**
 * Being inline with a reified T lets a caller write startActivity<Target>("id" to 5) with no class
 * argument, because T::class.java is resolved at each call site.
 */
inline fun <reified T : Activity> Activity.startActivity(
    vararg params: Pair<String, Any?>,
    isNeedFinishSelf: Boolean = false,
    isExtras: Boolean = true,
    enterAnim: Int = R.anim.slide_in_left,
    exitAnim: Int = R.anim.slide_out_left,
) {
    when {
        isExtras -> {
            val bundle = params.getBundle()
            // The bundle comes first, then the class, then the two animation resources; unless the
            // caller overrides them, these are slide_in_left and slide_out_left.
            ActivityUtils.startActivity(bundle, T::class.java, enterAnim, exitAnim)
        }

        else -> {
            // With isExtras false, the bundle is passed as the second argument and enterAnim and
            // exitAnim are never used.
            ActivityUtils.startActivity(T::class.java, params.getBundle())
        }
    }
    // Finishing runs after the start call, so this activity still exists while the launch is
    // issued; with the default false, the caller stays on the back stack.
    if (isNeedFinishSelf) {
        ActivityUtils.finishActivity(this)
    }
}

/**
 * Uses the same branching as the reified version, but the target class is chosen at runtime, for
 * example from a variable; Class<out Activity> rejects non-activity classes at compile time.
 */
fun Activity.startActivity(
    clz: Class<out Activity>,
    vararg params: Pair<String, Any?>,
    isNeedFinishSelf: Boolean = false,
    isExtras: Boolean = true,
    enterAnim: Int = R.anim.slide_in_left,
    exitAnim: Int = R.anim.slide_out_left,
) {
    when {
        isExtras -> ActivityUtils.startActivity(params.getBundle(), clz, enterAnim, exitAnim)
        else -> ActivityUtils.startActivity(clz, params.getBundle())
    }
    if (isNeedFinishSelf) ActivityUtils.finishActivity(this)
}

/**
 * The Context variants have no isNeedFinishSelf, because the receiver need not be an activity; the
 * receiver is never passed to ActivityUtils.
 */
inline fun <reified T : Activity> Context.startActivity(
    vararg params: Pair<String, Any?>,
    isExtras: Boolean = true,
    enterAnim: Int = R.anim.slide_in_left,
    exitAnim: Int = R.anim.slide_out_left,
) {
    when {
        isExtras -> {
            val bundle = params.getBundle()
            ActivityUtils.startActivity(bundle, T::class.java, enterAnim, exitAnim)
        }

        else -> {
            ActivityUtils.startActivity(T::class.java, params.getBundle())
        }
    }
}

/**
 * A runtime-class counterpart of the reified Context helper, with the same isExtras switch and the
 * same animation defaults.
 */
fun Context.startActivity(
    clz: Class<out Activity>,
    vararg params: Pair<String, Any?>,
    isExtras: Boolean = true,
    enterAnim: Int = R.anim.slide_in_left,
    exitAnim: Int = R.anim.slide_out_left,
) {
    when {
        isExtras -> {
            ActivityUtils.startActivity(params.getBundle(), clz, enterAnim, exitAnim)
        }

        else -> ActivityUtils.startActivity(clz, params.getBundle())
    }
}

/**
 * Extras from params are put into the caller's intent before it is started. Finishing comes after
 * the start, as in the class-based overloads.
 */
fun Activity.startActivity(
    intent: Intent,
    vararg params: Pair<String, Any?>,
    isNeedFinishSelf: Boolean = false,
) {
    ActivityUtils.startActivity(intent.putExtras(params.getBundle()))
    if (isNeedFinishSelf) ActivityUtils.finishActivity(this)
}

/**
 * Intent.putExtras adds the bundle to the given intent and returns that same object, so afterwards
 * the caller's intent carries these extras, replacing any with the same keys.
 */
fun Context.startActivity(intent: Intent, vararg params: Pair<String, Any?>) {
    ActivityUtils.startActivity(intent.putExtras(params.getBundle()))
}

/**
 * This activity is handed to ActivityUtils as the host, so the result comes back to it under
 * requestCode; no animation parameters exist here.
 */
inline fun <reified T : Activity> Activity.startActivityForResult(
    requestCode: Int,
    vararg params: Pair<String, Any?>,
    isExtras: Boolean = true,
) {
    if (isExtras) {
        val bundle = params.getBundle()
        ActivityUtils.startActivityForResult(bundle, this, T::class.java, requestCode)
    } else {
        // In the non-extras branch the argument order changes: host, class, requestCode, then the
        // bundle.
        ActivityUtils.startActivityForResult(this, T::class.java, requestCode, params.getBundle())
    }
}

fun Activity.startActivityForResult(
    clz: Class<out Activity>,
    requestCode: Int,
    vararg params: Pair<String, Any?>,
    isExtras: Boolean = true,
) {
    when {
        isExtras -> ActivityUtils.startActivityForResult(params.getBundle(), this, clz, requestCode)
        else -> ActivityUtils.startActivityForResult(this, clz, requestCode, params.getBundle())
    }
}

/**
 * Merges the extras into the caller's intent and starts it for a result, with this activity as the
 * host.
 */
fun Activity.startActivityForResult(
    intent: Intent,
    requestCode: Int,
    vararg params: Pair<String, Any?>,
) {
    ActivityUtils.startActivityForResult(this, intent.putExtras(params.getBundle()), requestCode)
}

/**
 * The fragment receiver is not used in the call; it only makes the helper callable from fragment
 * code.
 */
fun Fragment.startActivity(intent: Intent, vararg params: Pair<String, Any?>) {
    ActivityUtils.startActivity(intent.putExtras(params.getBundle()))
}

inline fun <reified T : Activity> Fragment.startActivity(
    vararg params: Pair<String, Any?>,
    isExtras: Boolean = true,
) {
    when {
        isExtras -> {
            val bundle = params.getBundle()
            // The fragment start helpers take no animation arguments, so the ActivityUtils
            // overloads without animations are used.
            ActivityUtils.startActivity(bundle, T::class.java)
        }

        else -> {
            ActivityUtils.startActivity(T::class.java, params.getBundle())
        }
    }
}

fun Fragment.startActivity(
    clz: Class<out Activity>,
    vararg params: Pair<String, Any?>,
    isExtras: Boolean = true,
) {
    when {
        isExtras -> ActivityUtils.startActivity(params.getBundle(), clz)
        else -> ActivityUtils.startActivity(clz, params.getBundle())
    }
}

/**
 * Passes the fragment itself as the host for the result request, with the same isExtras switch as
 * the activity version.
 */
inline fun <reified T : Activity> Fragment.startActivityForResult(
    requestCode: Int,
    vararg params: Pair<String, Any?>,
    isExtras: Boolean = true,
) {
    if (isExtras) {
        val bundle = params.getBundle()
        ActivityUtils.startActivityForResult(bundle, this, T::class.java, requestCode)
    } else {
        ActivityUtils.startActivityForResult(this, T::class.java, requestCode, params.getBundle())
    }
}

/**
 * A runtime-class counterpart of the reified fragment result helper.
 */
fun Fragment.startActivityForResult(
    clz: Class<out Activity>,
    requestCode: Int,
    vararg params: Pair<String, Any?>,
    isExtras: Boolean = true,
) {
    when {
        isExtras -> ActivityUtils.startActivityForResult(params.getBundle(), this, clz, requestCode)
        else -> ActivityUtils.startActivityForResult(this, clz, requestCode, params.getBundle())
    }
}

/**
 * The caller's intent gains the extras before it is started for a result from this fragment.
 */
fun Fragment.startActivityForResult(
    intent: Intent,
    requestCode: Int,
    vararg params: Pair<String, Any?>,
) {
    ActivityUtils.startActivityForResult(this, intent.putExtras(params.getBundle()), requestCode)
}

// ------------------------------------------------------------ 销毁当前的Acticity

fun Activity.finishSelf(
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
) {
    // The default animations are the right-hand pair, while the start helpers default to the
    // left-hand pair.
    ActivityUtils.finishActivity(this, enterAnim, exitAnim)
}

fun Activity.finishSelfWithResult(
    vararg params: Pair<String, Any?>,
    resultCode: Int = Activity.RESULT_OK,
    intent: Intent? = null,
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
) {
    // A null intent is replaced by a new Intent, so setResult always receives an intent that
    // carries the extras from params.
    val intentNotNull = intent ?: Intent()
    intentNotNull.putExtras(params.getBundle())
    // setResult must run before the finish call, or the result will not be part of what the
    // activity returns.
    setResult(resultCode, intentNotNull)
    ActivityUtils.finishActivity(this, enterAnim, exitAnim)
}

fun Fragment.finishSelf(
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
) {
    // requireActivity throws IllegalStateException when the fragment is not attached, so this may
    // only be called while a host activity exists.
    ActivityUtils.finishActivity(requireActivity(), enterAnim, exitAnim)
}

fun Fragment.finishSelfWithResult(
    intent: Intent,
    vararg params: Pair<String, Any?>,
    resultCode: Int = Activity.RESULT_OK,
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
) {
    intent.putExtras(params.getBundle())
    // The result is set on the host activity, not on the fragment; the caller's intent object is
    // modified in place.
    requireActivity().setResult(resultCode, intent)
    ActivityUtils.finishActivity(requireActivity(), enterAnim, exitAnim)
}

// ------------------------------------------------------------ 销毁多个Activity

/**
 * [isLoadAnim] 是否显示动画, 默认没有
 */
fun Activity.finishAllActivitiesExceptNewest(
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
    isLoadAnim: Boolean = false,
) {
    // When isLoadAnim is false, enterAnim and exitAnim are ignored and false is passed on. For
    // example, a default call reaches finishAllActivitiesExceptNewest(false).
    if (isLoadAnim) {
        ActivityUtils.finishAllActivitiesExceptNewest(enterAnim, exitAnim)
    } else {
        ActivityUtils.finishAllActivitiesExceptNewest(isLoadAnim)
    }
}

/**
 * The fragment receiver only scopes the call; the body matches the activity version.
 */
fun Fragment.finishAllActivitiesExceptNewest(
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
    isLoadAnim: Boolean = false,
) {
    if (isLoadAnim) {
        ActivityUtils.finishAllActivitiesExceptNewest(enterAnim, exitAnim)
    } else {
        ActivityUtils.finishAllActivitiesExceptNewest(isLoadAnim)
    }
}

/**
 * Uses the same animation switch: the animation resources reach ActivityUtils only when isLoadAnim
 * is true.
 */
fun Activity.finishAllActivities(
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
    isLoadAnim: Boolean = false,
) {
    if (isLoadAnim) {
        ActivityUtils.finishAllActivities(enterAnim, exitAnim)
    } else {
        ActivityUtils.finishAllActivities(isLoadAnim)
    }
}

/**
 * Fragment counterpart with an identical body; the receiver is not used.
 */
fun Fragment.finishAllActivities(
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
    isLoadAnim: Boolean = false,
) {
    if (isLoadAnim) {
        ActivityUtils.finishAllActivities(enterAnim, exitAnim)
    } else {
        ActivityUtils.finishAllActivities(isLoadAnim)
    }
}

/**
 * T names the target activity; isIncludeSelf, which defaults to true, is passed unchanged to
 * ActivityUtils in both branches.
 */
inline fun <reified T : Activity> Activity.finishToActivity(
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
    isLoadAnim: Boolean = false,
    isIncludeSelf: Boolean = true,
) {
    if (isLoadAnim) {
        ActivityUtils.finishToActivity(T::class.java, isIncludeSelf, enterAnim, exitAnim)
    } else {
        // isLoadAnim is always false in this branch, so the overload without animations is used.
        ActivityUtils.finishToActivity(T::class.java, isIncludeSelf, isLoadAnim)
    }
}

/**
 * Runtime-class counterpart of the reified finishToActivity, with the same defaults and branching.
 */
fun Activity.finishToActivity(
    clz: Class<out Activity>,
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
    isLoadAnim: Boolean = false,
    isIncludeSelf: Boolean = true,
) {
    if (isLoadAnim) {
        ActivityUtils.finishToActivity(clz, isIncludeSelf, enterAnim, exitAnim)
    } else {
        ActivityUtils.finishToActivity(clz, isIncludeSelf, isLoadAnim)
    }
}

/**
 * Fragment counterpart; the receiver is not used, and only T and the flags reach ActivityUtils.
 */
inline fun <reified T : Activity> Fragment.finishToActivity(
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
    isLoadAnim: Boolean = false,
    isIncludeSelf: Boolean = true,
) {
    if (isLoadAnim) {
        ActivityUtils.finishToActivity(T::class.java, isIncludeSelf, enterAnim, exitAnim)
    } else {
        ActivityUtils.finishToActivity(T::class.java, isIncludeSelf, isLoadAnim)
    }
}

/**
 * Runtime-class fragment counterpart with the same isLoadAnim switch.
 */
fun Fragment.finishToActivity(
    clz: Class<out Activity>,
    enterAnim: Int = R.anim.slide_in_right,
    exitAnim: Int = R.anim.slide_out_right,
    isLoadAnim: Boolean = false,
    isIncludeSelf: Boolean = true,
) {
    if (isLoadAnim) {
        ActivityUtils.finishToActivity(clz, isIncludeSelf, enterAnim, exitAnim)
    } else {
        ActivityUtils.finishToActivity(clz, isIncludeSelf, isLoadAnim)
    }
}

//------------------------------------------------------------ 其他函数

// 判断某一个Activity是否存在
inline fun <reified T : Activity> Activity.isActivityExistsInStack(): Boolean =
    ActivityUtils.isActivityExistsInStack(T::class.java)

// 结束除了指定Activity的所有Activity
inline fun <reified T : Activity> Activity.finishOtherActivities() =
    ActivityUtils.finishOtherActivities(T::class.java)

// 判断某一个Activity是否存在
inline fun <reified T : Activity> Fragment.isActivityExistsInStack(): Boolean =
    ActivityUtils.isActivityExistsInStack(T::class.java)

// 结束除了指定Activity的所有Activity
inline fun <reified T : Activity> Fragment.finishOtherActivities() =
    ActivityUtils.finishOtherActivities(T::class.java)

// 启动程序Activity
fun Fragment.startLauncherActivity() = ActivityUtils.startLauncherActivity()

// 回到系统桌面
fun Fragment.startHomeActivity() = ActivityUtils.startHomeActivity()

// 启动程序Activity
fun Activity.startLauncherActivity() = ActivityUtils.startLauncherActivity()

// 回到系统桌面
fun Activity.startHomeActivity() = ActivityUtils.startHomeActivity()

/*
 * Builds and launches Android intents. createIntent and the two reified intentFor helpers create
 * an explicit Intent for an activity class and turn key/value pairs into extras through getBundle.
 * getBundle chooses a typed put call from each value's runtime type. The flag helpers each add one
 * flag and return the same Intent, so they can be chained after intentFor. The remaining Context
 * helpers start implicit intents for a web page, a text share, an email, a phone call or an SMS,
 * and their Boolean result reports whether an activity was started.
 */
package com.welronex.model.lslib.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Extras are attached only when there is at least one pair, so a call with no pairs gives an
 * Intent with no extras Bundle at all. T only bounds the class argument.
 */
inline fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(ctx, clazz)
    if (params.isNotEmpty()) {
        intent.putExtras(params.getBundle())
    }
    return intent
}

/**
 * Returns a new Bundle with each pair stored under its key, or an empty Bundle when the array is
 * null. Pairs are applied in order, so a repeated key keeps its last value. The first matching
 * branch wins: 5 goes through putInt because Int is tested before Serializable. A value of any
 * type that no branch handles throws, and the message names the key and the class.
 */
@Suppress("UNCHECKED_CAST")
fun Array<out Pair<String, Any?>>?.getBundle(): Bundle {
    val bundle = Bundle()
    this?.let {
        for ((key, value) in it) {
            when (value) {
                // A null value is still stored, so containsKey reports the key while its value
                // reads back as null.
                null -> bundle.putSerializable(key, null)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is CharSequence -> bundle.putCharSequence(key, value)
                is String -> bundle.putString(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is Char -> bundle.putChar(key, value)
                is Short -> bundle.putShort(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                // Reference data types
                is Bundle -> bundle.putBundle(key, value)
                // Parcelable data types
                is Parcelable -> bundle.putParcelable(key, value)
                // Array data types; an array is only passed on when its runtime type matches exactly, otherwise null
                is Array<*> -> when {
                    value.isArrayOf<CharSequence>() -> bundle.putCharSequenceArray(
                        key,
                        if (value.javaClass == Array<CharSequence>::class.java) {
                            try {
                                value as Array<CharSequence>
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        } else null
                    )
                    value.isArrayOf<String>() -> bundle.putStringArray(
                        key,
                        if (value.javaClass == Array<String>::class.java) {
                            try {
                                value as Array<String>
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        } else null
                    )
                    value.isArrayOf<Parcelable>() -> bundle.putParcelableArray(
                        key,
                        if (value.javaClass == Array<Parcelable>::class.java) {
                            try {
                                value as Array<Parcelable>
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        } else null
                    )
                    else -> throw Exception("Intent extra $key has wrong type ${value.javaClass.name}")
                }
                is IntArray -> bundle.putIntArray(key, value)
                is LongArray -> bundle.putLongArray(key, value)
                is FloatArray -> bundle.putFloatArray(key, value)
                is DoubleArray -> bundle.putDoubleArray(key, value)
                is CharArray -> bundle.putCharArray(key, value)
                is ShortArray -> bundle.putShortArray(key, value)
                is BooleanArray -> bundle.putBooleanArray(key, value)

                else -> throw Exception("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
    }
    return bundle
}


// 可以在activity 上下文或者 fragment 上下文中得到启动Activity 的 Intent
inline fun <reified T : Activity> Activity.intentFor(vararg params: Pair<String, Any>) =
        createIntent(this, T::class.java, params)

/**
 * requireContext throws IllegalStateException when the fragment is not attached, so call this only
 * while it is.
 */
inline fun <reified T : Activity> Fragment.intentFor(vararg params: Pair<String, Any>) =
        createIntent(this.requireContext(), T::class.java, params)


/**
 * Each flag helper returns the Intent it modified, so calls can chain, e.g.
 * intentFor<A>().newTask().clearTask(). Flags combine by bitwise OR, so adding the same one twice
 * changes nothing.
 */
fun Intent.clearTask(): Intent =
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

fun Intent.clearTop(): Intent =
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

fun Intent.newTask(): Intent =
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

fun Intent.singleTop(): Intent =
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)


/**
 * Returns true once startActivity returns, and false only when no activity handles the URL; any
 * other exception propagates to the caller.
 */
inline fun Context.browse(url: String, newTask: Boolean = false): Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // Pass newTask = true when the receiver is not an Activity, because starting an activity
        // from such a context needs FLAG_ACTIVITY_NEW_TASK.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        return true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
    return false
}

inline fun Context.share(text: String, subject: String = ""): Boolean {
    try {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // The chooser has no title and makes the user pick the target app each time. Only
        // ActivityNotFoundException is caught here.
        startActivity(Intent.createChooser(intent, null))
        return true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
    return false
}

/**
 * Checks resolveActivity first instead of catching an exception, so it returns false without
 * trying to start anything when no installed app takes a SENDTO intent with the mailto scheme.
 */
inline fun Context.email(email: String, subject: String = "", text: String = ""): Boolean {
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:") // only email apps should handle this
        // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in one.
        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        if (subject.isNotEmpty()) {
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        if (text.isNotEmpty()) {
            putExtra(Intent.EXTRA_TEXT, text)
        }
    }
    return if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
        true
    } else {
        false
    }
}

/**
 * ACTION_CALL places the call at once and needs the CALL_PHONE permission. Without that permission
 * startActivity throws SecurityException, which the broad catch turns into false.
 */
inline fun Context.makeCall(number: String): Boolean {
    try {
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
        startActivity(intent)
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

/**
 * Opens a messaging app on the sms: URI and passes the text in the sms_body extra. Any exception
 * gives false.
 */
inline fun Context.sendSMS(number: String, text: String = ""): Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:$number"))
        intent.putExtra("sms_body", text)
        startActivity(intent)
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

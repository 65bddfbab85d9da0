/*
 * Extensions that read Bundle and Intent extras without throwing, falling back to an empty string,
 * an empty list or null when a key is missing or holds another type, plus cast helpers on Any. The
 * Bundle and Intent variants mirror each other.
 */
package com.welronex.model.lslib.extension

import android.content.Intent
import android.os.Bundle

/**
 * 安全取值，取不到时返回默认值
 */

fun Bundle.getStringWithDefault(key: String): String {
    return this.getString(key) ?: ""
}

fun Intent.getStringWithDefault(key: String): String {
    return this.getStringExtra(key) ?: ""
}

fun <T> Bundle.getArrayWithDefault(key: String): ArrayList<T> {
    val stored = this.getSerializable(key)
    var value: ArrayList<T>? = null
    // The exact class check rejects ArrayList subclasses; element types are not checked, so a
    // wrong T only fails later when elements are read.
    if (stored != null && stored.javaClass == ArrayList::class.java) {
        try {
            value = stored as ArrayList<T>
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return value ?: ArrayList()
}

fun <T> Intent.getArrayWithDefault(key: String): ArrayList<T> {
    val stored = this.getSerializableExtra(key)
    var value: ArrayList<T>? = null
    if (stored != null && stored.javaClass == ArrayList::class.java) {
        try {
            value = stored as ArrayList<T>
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return value ?: ArrayList()
}

/**
 * Being inline and reified, the cast checks T at the call site, so a value of another type returns
 * null instead of throwing; a missing key also gives null.
 */
inline fun <reified T> Bundle.getModelWithDefault(key: String): T? {
    return this.getSerializable(key)?.let {
        try {
            return it as T
        } catch (e: Exception) {
        }
        return@let null
    }
}

inline fun <reified T> Intent.getModelWithDefault(key: String): T? {
    return this.getSerializableExtra(key)?.let {
        try {
            return it as T
        } catch (e: Exception) {
        }
        return@let null
    }
}

/**
 * 转换
 */
inline fun <reified T> Any.asAny(): T? {
    if (this.javaClass == T::class.java) {
        try {
            return this as T
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return null
}

inline fun <reified T> Any.asModel(): T {
    return this as T
}

inline fun <reified T> Any.asArray(): Array<T> {
    if (this is Array<*> && this.javaClass == Array<T>::class.java) {
        try {
            return this as Array<T>
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return emptyArray<T>()
}

fun <T> Any.isArray(): Boolean {
    return this is Array<*>
}

/**
 * Returns 1 when the first element is a T, 0 for an empty ArrayList and -1 otherwise; only the
 * first element is inspected, so [t, other] gives 1.
 */
inline fun <reified T> Any.isArrayList(): Int {
    if (this is ArrayList<*>) {
        if (this.isNotEmpty()) {
            return if (this[0] is T)
                1
            else
                -1
        }
        return 0
    }
    return -1
}

/**
 * Returns the same list only when it is non-empty, exactly ArrayList and its first element is a T;
 * every other case, an empty input included, gives a new empty list.
 */
inline fun <reified T> Any.asArrayList(): ArrayList<T> {
    if (this is ArrayList<*>) {
        if (this.isNotEmpty()) {
            if (this[0] is T) {
                if (this.javaClass == ArrayList::class.java) {
                    try {
                        return this as ArrayList<T>
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return ArrayList()
        }
    }
    return ArrayList()
}

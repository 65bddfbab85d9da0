package com.welronex.model.lslib.utils

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.util.Locale

object LocaleUtils {

    // 当前语言是否为英语
    fun isEn(context: Context): Boolean {
        return getLanguage(context) == Locale.ENGLISH.language
    }

    // 当前语言是否为中文
    fun isZh(context: Context): Boolean {
        return getLanguage(context) == Locale.CHINESE.language
    }

    /**
     * Language of the context's own configuration, so an in-app language choice counts.
     */
    private fun getLanguage(context: Context): String? {
        // Index 0 is the first of the configuration's locales. It may be null, and then both
        // checks give false.
        return ConfigurationCompat.getLocales(context.resources.configuration).get(0)?.language
    }
}

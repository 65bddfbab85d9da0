/*
 * Reports the device-wide locale. getSystemLanguage reads the system Resources configuration, so
 * an app-level locale override does not change the result, and getLocal picks the field that fits
 * the API level.
 */
package com.welronex.model.lslib.utils

import android.annotation.TargetApi
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import java.util.Locale

object LanguageUtils {

    @TargetApi(Build.VERSION_CODES.N)
    @Suppress("DEPRECATION")
    private fun getLocal(configuration: Configuration):Locale
    {
        // On API 24 and later the configuration holds a locale list, and index 0 is its primary
        // locale.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            configuration.locales.get(0)
        else
            configuration.locale
    }

    /**
     * 系统当前语言
     * @return Locale
     */
    fun getSystemLanguage(): Locale {
        val configuration = Resources.getSystem().configuration
        return getLocal(configuration)
    }

}

/*
 * Saves the user's language choice and a locale model in LanguageSp and reads them back. The
 * language is stored as the enum's name string, and the locale model as JSON through GsonUtils.
 * wrapLocale returns a context built from a configuration with the given locale, for use where a
 * localized context is needed.
 */
package com.welronex.model.lslib.helper

import android.content.Context
import android.content.res.Configuration
import com.welronex.model.lslib.enum_.Language
import com.welronex.model.lslib.model.LocalModel
import com.welronex.model.lslib.sp.LanguageSp
import com.blankj.utilcode.util.GsonUtils
import java.util.Locale

object LanguageHelper {

    private var languageSp= LanguageSp()

    /**
     *wrap  configuration
     */
    private fun wrapConfiguration(context: Context, config: Configuration): Context {

        // createConfigurationContext returns a new Context and leaves the passed one unchanged.
        return context.createConfigurationContext(config)
    }

    /**
     * replace locale
     *@param locale 新的语言
     */
    fun wrapLocale(context: Context, locale: Locale): Context {

        val config = context.resources.configuration
        config.setLocale(locale)
        return wrapConfiguration(context, config)
    }

    //保存设置的语言
    fun changeLanguage(language: Language) {

        when (language) {

        // Each branch stores the enum name, which getCurrentLanguage matches back.
        Language.Uighur ->languageSp.currentLanguage= language.name
        Language.System ->languageSp.currentLanguage= language.name
        Language.ConfigSelf ->languageSp.currentLanguage= language.name
        }
    }

    //获取设置的语言
    fun getCurrentLanguage(): Language {

        // Any stored string that is neither the Uighur nor the ConfigSelf name, including an empty
        // one, falls back to System.
        return when (languageSp.currentLanguage) {
            Language.Uighur.name -> Language.Uighur
            Language.ConfigSelf.name -> Language.ConfigSelf
            else -> Language.System
        }
    }

    fun setLocal(local: LocalModel) {
        val localString = GsonUtils.toJson(local)
        languageSp.currentLocal = localString

    }

    fun getLocal(): LocalModel? {
        val currentLocal = languageSp.currentLocal
        // An empty stored string means no locale was ever saved, so the method returns null.
        return if (currentLocal.isNotEmpty()) {
            GsonUtils.fromJson(currentLocal, LocalModel::class.java)

        } else null
    }
}

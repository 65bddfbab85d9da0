package com.welronex.model.lslib.sp;

import com.blankj.utilcode.util.SPUtils;

/**
 * Language settings kept in SharedPreferences (through the application context, so it may be
 * created before an Activity has its context): the chosen Language's name, and the LocalModel
 * JSON used by Language.ConfigSelf. Both are empty until set.
 */
public class LanguageSp {

    private static final String CURRENT_LANGUAGE = "currentLanguage";
    private static final String CURRENT_LOCAL = "currentLocal";

    /**
     * Uses its own preferences file, so these keys cannot clash with AppSp's.
     */
    private final SPUtils sp = SPUtils.getInstance("LanguageSp");

    public String getCurrentLanguage() {
        // Empty means no language was chosen; callers must fall back rather than look up a
        // Language by this name.
        return sp.getString(CURRENT_LANGUAGE, "");
    }

    public void setCurrentLanguage(String currentLanguage) {
        sp.put(CURRENT_LANGUAGE, currentLanguage);
    }

    public String getCurrentLocal() {
        return sp.getString(CURRENT_LOCAL, "");
    }

    public void setCurrentLocal(String currentLocal) {
        sp.put(CURRENT_LOCAL, currentLocal);
    }
}

package com.welronex.model.lslib.sp;

import com.blankj.utilcode.util.SPUtils;
import com.welronex.model.lslib.enum_.App;

/**
 * App settings kept in SharedPreferences (through the application context, so it may be created
 * before an Activity has its context): screen orientation as an App.ScreenOrientation ordinal, and
 * font scale (0 = none chosen).
 */
public class AppSp {

    private static final String ORIENTATION = "orientation";
    private static final String FONT_SCALE = "fontScale";

    private final SPUtils sp = SPUtils.getInstance("AppSp");

    public int getOrientation() {
        // With nothing stored, this is LANDSCAPE's ordinal. Reordering App.ScreenOrientation
        // changes the meaning of values already saved.
        return sp.getInt(ORIENTATION, App.ScreenOrientation.LANDSCAPE.ordinal());
    }

    public void setOrientation(int orientation) {
        sp.put(ORIENTATION, orientation);
    }

    public float getFontScale() {
        // Callers must treat 0 as unset, not as a scale.
        return sp.getFloat(FONT_SCALE, 0f);
    }

    public void setFontScale(float fontScale) {
        sp.put(FONT_SCALE, fontScale);
    }
}

package com.keyi.middleplugin.utils;

import android.content.res.Resources;

public class StatusBarUtil {

    /**
     * The system status bar height in px, 0 when the system does not say.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}

package com.fentavik.utils;

import com.fentavik.activity.SideTransitionBaseActivity;

import java.io.File;

/**
 * Folders in the app's external files folder (covered by the FileProvider's paths), created if
 * missing; returned without a trailing "/".
 */
public class DownloadPathUtils {

    public static String getDownloadPath() {
        return dir("download");
    }

    public static String getImagePath() {
        return dir("image");
    }

    private static String dir(String name) {
        File dir = new File(SideTransitionBaseActivity.getAppContext().getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

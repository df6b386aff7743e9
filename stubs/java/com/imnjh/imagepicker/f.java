// Small working replacement for the outside image-picker library (SImagePicker's builder, obfuscated as `f`).
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Builder of a pick: a(Activity) starts it, a(int requestCode) opens PickerActivity for a result
 * delivered to that activity. The camera choice and the row count are accepted and not used.
 */
public class f {

    private final Activity activity;
    private int maxCount = 1;
    private int pickMode = 1;
    private int pickText;
    private String cropFilePath;

    private f(Activity activity) {
        this.activity = activity;
    }

    public static f a(Activity activity) {
        return new f(activity);
    }

    /** Show the camera (not used). */
    public f a(boolean showCamera) {
        return this;
    }

    public f b(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** 1 = normal, 2 = crop: the picked image is copied to the crop path. */
    public f c(int pickMode) {
        this.pickMode = pickMode;
        return this;
    }

    /** The confirm button's string resource. */
    public f d(int pickText) {
        this.pickText = pickText;
        return this;
    }

    /** Row count (not used). */
    public f e(int rowCount) {
        return this;
    }

    /** Where a cropped image goes: a file, or a directory to create one in. */
    public f a(String cropFilePath) {
        this.cropFilePath = cropFilePath;
        return this;
    }

    public void a(int requestCode) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(PickerActivity.EXTRA_PICK_MODE, pickMode);
        intent.putExtra(PickerActivity.EXTRA_PICK_TEXT, pickText);
        intent.putExtra(PickerActivity.EXTRA_CROP_PATH, cropFilePath);
        activity.startActivityForResult(intent, requestCode);
    }
}

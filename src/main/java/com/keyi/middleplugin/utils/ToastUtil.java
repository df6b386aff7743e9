/*
 * Shows short toasts, quietly doing nothing for a null context or an empty message.
 */
package com.keyi.middleplugin.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            // The application context keeps the toast from holding on to an Activity.
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int messageRes) {
        if (context != null) {
            showToast(context, context.getString(messageRes));
        }
    }
}

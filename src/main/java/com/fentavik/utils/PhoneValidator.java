/*
 * Each check returns true when the input passes; on failure it shows a toast through the
 * application context and returns false, so callers only need to stop on false.
 */
package com.fentavik.utils;

import android.text.TextUtils;

import com.fentavik.activity.SideTransitionBaseActivity;
import com.keyi.middleplugin.utils.ToastUtil;

/**
 * Input checks that show their own message when they fail.
 */
public class PhoneValidator {

    public static boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(SideTransitionBaseActivity.getAppContext(), "请输入邮箱地址");
            return false;
        }
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            ToastUtil.showToast(SideTransitionBaseActivity.getAppContext(), "请输入正确的邮箱地址");
            return false;
        }
        return true;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(SideTransitionBaseActivity.getAppContext(), "请输入手机号码");
            return false;
        }
        if (!mobile.matches("1\\d{10}")) {
            ToastUtil.showToast(SideTransitionBaseActivity.getAppContext(), "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    public static boolean checkPattern(String fieldName, String regex, String value) {
        // Unlike the other checks, an empty value gets no separate message; it fails only if the
        // regex rejects it, and null always fails.
        if (value == null || !value.matches(regex)) {
            ToastUtil.showToast(SideTransitionBaseActivity.getAppContext(), "请输入正确格式的" + fieldName);
            return false;
        }
        return true;
    }
}

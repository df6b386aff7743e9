package com.ky.syntask.utils;

/**
 * A plain stand-in for the larger app's sign-in: the signed-in user comes from settings (system
 * properties) {@code fentavik.user.id}, {@code fentavik.user.mobile} and {@code fentavik.user.as}
 * ("2" = a legal person's account), and the information channel {@code fentavik.channel.id}.
 */
public class UserSession {

    public static String getUserId() {
        return System.getProperty("fentavik.user.id", "1");
    }

    public static String getMobile() {
        return System.getProperty("fentavik.user.mobile", "13800000000");
    }

    public static String getUserAs() {
        return System.getProperty("fentavik.user.as", "1");
    }

    public static String getChannelId() {
        return System.getProperty("fentavik.channel.id", "1");
    }
}

/*
 * Forwards user-center events and queries to static methods of a class loaded at runtime through a
 * stored DexClassLoader. Each method resolves that class by name through the loader, looks up a
 * static method by name and parameter types, and invokes it with a null receiver. The loader has
 * to be set first, or the class lookup fails. Every failure is caught and printed, so the void
 * methods then do nothing and the String getters return null.
 */
package com.xy.plugin_core.user_center;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

/**
 * 用户中心插件回调接口
 * 通过反射调用内部提供的接口
 */
public class UserCenterCallback {
    /**
     * Shared by every method and replaced on each setDexClassLoader call, so later calls resolve
     * against the newest loader.
     */
    private static DexClassLoader mDexClassLoader;
    public static void setDexClassLoader(DexClassLoader classLoader) {
        mDexClassLoader = classLoader;
    }
    public static void logout(Context context, String msg) {
        try {
            // Passing true initializes the class on first lookup; the class and method are
            // resolved again on every call rather than cached.
            Class<?> unionSdkClass = Class.forName ("com.xy.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = unionSdkClass.getMethod("logout", Context.class,String.class);
            // A null receiver only works because the target is static; exceptions thrown inside
            // the target arrive wrapped and end in the catch below.
            method.invoke(null, context, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void backToLogin(Context context, String message) {
        try {
            Class<?> unionSdkClass = Class.forName ("com.xy.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = unionSdkClass.getMethod("backToLogin", Context.class,String.class);
            method.invoke(null, context, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetLoop(int interval) {
        try {
            Class<?> unionSdkClass = Class.forName ("com.xy.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            // The lookup uses int.class, so it matches only a target declared with a primitive int
            // parameter, not Integer.
            Method method = unionSdkClass.getMethod("resetLoop", int.class);
            method.invoke(null, interval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void jumpToBrowser(Context context, String url) {
        try {
            Class<?> unionSdkClass = Class.forName ("com.xy.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = unionSdkClass.getMethod("jumpToBrowser", Context.class,String.class);
            method.invoke(null, context, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void invokeRealName(Context context) {
        try {
            Class<?> unionSdkClass = Class.forName ("com.xy.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = unionSdkClass.getMethod("invokeRealName", Context.class);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void realNameCallback(Context context, int status) {
        try {
            Class<?> unionSdkClass = Class.forName ("com.xy.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = unionSdkClass.getMethod("realNameCallback", Context.class, int.class);
            method.invoke(null, context, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUnionUserInfo() {
        String result = null;
        try {
            Class<?> unionSdkClass = Class.forName ("com.xy.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = unionSdkClass.getMethod("getUnionUserInfo");
            // The cast assumes the target returns a String; any other type ends in the catch and
            // leaves result null.
            result = (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDebugInfo() {
        String result = null;
        try {
            Class<?> unionSdkClass = Class.forName ("com.xy.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = unionSdkClass.getMethod("getDebugInfo");
            result =  (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}

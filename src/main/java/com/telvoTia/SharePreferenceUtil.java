/*
 * Wraps one SharedPreferences file, opened in private mode, behind a lazily created singleton with
 * typed getters and setters. Each method checks the preferences handle first. When no handle was
 * opened, reads return the given default, hasKey returns false, and writes and removals do
 * nothing.
 */
package com.telvoTia;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SharePreferenceUtil instance;
    /**
     * Stays null when the first context passed to getInstance was null.
     */
    private  SharedPreferences share;

    private SharePreferenceUtil(Context context) {
        if (context != null) {
            Context prefsContext;
            // The application context is preferred so the singleton does not hold on to an
            // activity; the passed context is only a fallback.
            if (context.getApplicationContext() != null) {
                prefsContext = context.getApplicationContext();
            } else {
                prefsContext = context;
            }
            share = prefsContext.getSharedPreferences("jdma_sharePref", Context.MODE_PRIVATE);
        }
    }

    /**
     * Only the context from the first call is used. Later calls ignore their argument and return
     * the same instance, even when that first context was null.
     */
    public static SharePreferenceUtil getInstance(Context context) {
        if (instance == null) {

            synchronized (SharePreferenceUtil.class) {
                if (instance == null) {
                    instance = new SharePreferenceUtil(context);
                }
            }
        }

        return instance;
    }

    /**
     * 存储String类型内容
     *
     * @param key
     * @param value
     */
    public  void putString(String key, String value) {
        if (share != null) {
            // apply writes to disk in the background, but later reads through the same preferences
            // see the new value at once.
            share.edit().putString(key, value).apply();
        }
    }

    public String getString(String key, String defValue) {
        String content = defValue;
        if (share != null) {
            content = share.getString(key, defValue);
        }

        return content;
    }

    /**
     * 存储long类型内容
     *
     * @param key
     * @param value
     */
    public void putLong(String key, long value) {
        if (share != null) {
            share.edit().putLong(key, value).apply();
        }
    }

    /**
     * 获取long类型内容
     *
     * @param key
     */
    public long getLong(String key, long defValue) {
        long content = defValue;

        if (share != null) {
            content = share.getLong(key, defValue);
        }

        return content;
    }

    /**
     * 存储布尔值
     *
     * @param key
     * @param value
     */
    public void putBoolean(String key, Boolean value) {
        // A null Boolean throws here when it is unboxed for putBoolean.
        if (share != null) {
            share.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * 获取Boolean内容
     *
     * @param key
     * @param defaultValue
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;

        if (share != null) {
            value = share.getBoolean(key, defaultValue);
        }

        return value;
    }


    public int getInt(String key, int defaultValue) {
        int value = defaultValue;

        if (share != null) {
            value = share.getInt(key, defaultValue);
        }

        return value;
    }

    /**
     * 删除相应key内容
     *
     * @param key
     */
    public  void remove(String key) {
        if (share != null) {
            share.edit().remove(key).apply();
        }
    }

    /**
     * 根据key值判断是否存在
     *
     * @param key
     * @return 存在返回true，否则false
     */
    public  boolean hasKey(String key) {
        if (share != null) {
            // True for a key stored with any type, including keys written outside this class.
            return share.contains(key);
        } else {
            return false;
        }
    }


}

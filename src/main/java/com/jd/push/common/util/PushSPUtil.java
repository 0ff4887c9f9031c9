/*
 * Thin wrapper over one private SharedPreferences file, looked up through the application context
 * on every call. Per-channel values use a key prefix plus the channel id, e.g. channel 5's token
 * is "token_5", so channels never overwrite each other. Writes use apply(): reads in this process
 * see the value at once, while the disk write happens later. The static methods use fixed keys;
 * the instance methods put and get take any key and choose the typed accessor from the value's
 * class.
 */
package com.jd.push.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values: per-channel tokens, registered DT config, bind record and register
 * time, the logged-in pin, and plain keys.
 */
public final class PushSPUtil {
    private static final String SP_NAME = "jd_push_sp";
    private static final PushSPUtil INSTANCE = new PushSPUtil();

    public static PushSPUtil getInstance() {
        return INSTANCE;
    }

    /**
     * getSharedPreferences returns the same cached instance for the same name within a process, so
     * looking it up on each call does not reopen the file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** "" = no token stored (or cleared). */
    public static String getToken(Context context, int channel) {
        return sp(context).getString("token_" + channel, "");
    }

    public static void saveToken(Context context, int channel, String token) {
        // null is stored as "", which getToken treats as no token, so saving null clears the
        // channel's token.
        sp(context).edit().putString("token_" + channel, token == null ? "" : token).apply();
    }

    public static String getRegisteredDtConfig(Context context, int channel) {
        // Returns "" until a registration has stored its config;
        // JDPushManagerInner.makeSureRegisterDtStatus treats "" as never registered.
        return sp(context).getString("dt_config_" + channel, "");
    }

    public static void saveRegisteredDtConfig(Context context, int channel, String config) {
        // A null config removes the key, after which getRegisteredDtConfig returns "" again.
        sp(context).edit().putString("dt_config_" + channel, config).apply();
    }

    /** The bind record "dt-pin" ("dt-" after an unbind). */
    public static String getBindDtAndPin(Context context, int channel) {
        return sp(context).getString("bind_" + channel, "");
    }

    public static void saveBindDtAndPin(Context context, int channel, String dtAndPin) {
        sp(context).edit().putString("bind_" + channel, dtAndPin).apply();
    }

    public static void saveRegisterDtTime(Context context, int channel, long time) {
        // Stored as a long under "register_time_" plus the channel id.
        putLong(context, "register_time_" + channel, time);
    }

    public static String getPin(Context context) {
        return sp(context).getString("pin", "");
    }

    public static void savePin(Context context, String pin) {
        sp(context).edit().putString("pin", pin == null ? "" : pin).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    /** Stores a String, Boolean, Integer, Long or Float under the key; other types as String. */
    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Strings and every other type end up here, and String.valueOf turns null into the
            // text "null": put(context, "k", null) stores "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** Reads the key as the type of the default; the default when absent. */
    public Object get(Context context, String key, Object def) {
        SharedPreferences sp = sp(context);
        // Checked first, so an absent key returns def itself, even a null def, without calling a
        // typed getter.
        if (!sp.contains(key)) {
            return def;
        }
        // The default's type picks the getter, so it must match how the key was written; reading a
        // key stored with putInt through a Long default throws ClassCastException.
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        return sp.getString(key, def == null ? null : String.valueOf(def));
    }
}

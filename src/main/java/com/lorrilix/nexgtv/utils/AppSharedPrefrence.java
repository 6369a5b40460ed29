package com.lorrilix.nexgtv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values, in one preferences file. Keys of the session and profile are PREF_KEY
 * entries and read back as null when missing; free-form keys ("charge_code", "homelanguage", ...)
 * read back as "" when missing.
 */
public class AppSharedPrefrence {

    private static final String PREF_NAME = "nexgtv_prefs";
    /** The intro counter survives clearAllPrefs, so logging out does not show the intro again. */
    private static final String KEY_FIRST_TIME = "first_time";

    public enum PREF_KEY {
        OTP_SESSION_ID,
        USER_PROFILE_INFO,
        DEVICE_TOKEN,
        OTP_MESSAGE_CODE,
        OTP_MESSAGE_PARENT,
        OTP_MESSAGE_CHILD,
        VC_ID,
        USER_ID,
        DEN_VC_ID_DEVICE_LIST_RESPONSE,
        MOBILE_NUMBER,
        CONTINUE_TXT
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Value stored under the key, or null when nothing is stored.
     */
    public static String getString(Context context, PREF_KEY key) {
        if (context == null || key == null) {
            return null;
        }
        Object value = getPrefs(context).getAll().get(key.name());
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Value stored under the key, or "" when nothing is stored. A number stored by putCount is
     * read back as its text.
     */
    public static String getString(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        Object value = getPrefs(context).getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Stores the value; null removes the key.
     */
    public static void putString(Context context, PREF_KEY key, String value) {
        if (context == null || key == null) {
            return;
        }
        putString(context, key.name(), value);
    }

    /**
     * Stores the value; null removes the key.
     */
    public static void putString(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    /**
     * Count stored under the key, or 1 when nothing is stored (so "first_time" is 1 on the first
     * launch).
     */
    public static int getCount(Context context, String key) {
        return getInt(context, key, 1);
    }

    public static void putCount(Context context, String key, int count) {
        putInt(context, key, count);
    }

    /**
     * Image size stored under "width" / "height", or 0 when not measured yet.
     */
    public static int getImageSize(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static void putImageSize(Context context, String key, int size) {
        putInt(context, key, size);
    }

    /**
     * Removes every saved value except the intro counter "first_time".
     */
    public static void clearAllPrefs(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = getPrefs(context);
        Object firstTime = prefs.getAll().get(KEY_FIRST_TIME);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        if (firstTime instanceof Integer) {
            editor.putInt(KEY_FIRST_TIME, (Integer) firstTime);
        }
        editor.commit();
    }

    private static int getInt(Context context, String key, int defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        Object value = getPrefs(context).getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private static void putInt(Context context, String key, int value) {
        if (context == null || key == null) {
            return;
        }
        getPrefs(context).edit().putInt(key, value).apply();
    }
}

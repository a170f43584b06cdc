package com.jalverix.color.flashlight.flashalerts.on.call.sms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's switches and counts in its default SharedPreferences, and starts the
 * blink service.
 */
public class Shared {
    private static final Shared instance = new Shared();

    public static Shared getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBooleanValueFromPreference(String key, boolean defaultValue, Context context) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public int getIntValueFromPreference(String key, int defaultValue, Context context) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public void saveBooleanToPreferences(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public boolean containsKey(String key, Context context) {
        return getPreferences(context).contains(key);
    }

    /**
     * Starts the service of that simple name in the Services package, with the feature name as the
     * extra under feature_type.
     */
    public void startFlashBlinkService(String featureName, Context context, String serviceSimpleName) {
        Intent intent = new Intent();
        intent.setClassName(context, Shared.class.getPackage().getName() + ".Services." + serviceSimpleName);
        intent.putExtra(context.getString(R.string.feature_type), featureName);
        context.startService(intent);
    }
}

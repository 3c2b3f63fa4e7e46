package com.evriza.photoflow.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The user's settings, in the preferences file that GetBannerService reads too.
 */
public class SetCache {
    /**
     * Renaming this file or a key loses the stored values, and GetBannerService reads the same
     * file.
     */
    private static final String SETTING_PREF = "Setting_Pref";
    private static final String DEVICE_ID = "my_androidId";
    private static final String NUMBER = "my_number";
    private static final String ADD_MESSAGE = "add_message";
    private static final String HAS_NEW_FLOW = "has_new_flow";
    private SharedPreferences sharedPreferences;
    private Context context;

    public SetCache(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
    }

    /** Whether a label is written with each photo sent. */
    public boolean GetAddMessage() {
        // true until the setting is stored.
        return sharedPreferences.getBoolean(ADD_MESSAGE, true);
    }

    /** The device's id, stored on first use so that every part of the app sends the same one. */
    public String GetDeviceId() {
        String id = sharedPreferences.getString(DEVICE_ID, "");
        if ("".equals(id)) {
            // A null id from the system is stored as "null", so it is not fetched again.
            id = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // apply writes in the background, but the new value can be read at once.
            sharedPreferences.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The user's own number. */
    public String GetNumber() {
        // Empty until a number is stored.
        return sharedPreferences.getString(NUMBER, "");
    }

    public void setHasNewFLow(boolean hasNewFlow) {
        sharedPreferences.edit().putBoolean(HAS_NEW_FLOW, hasNewFlow).apply();
    }
}

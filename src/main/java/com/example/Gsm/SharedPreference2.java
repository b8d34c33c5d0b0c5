package com.example.Gsm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the data of the timed schedules in a preferences file of its own, apart from the device
 * list in the default preferences. Schedule 1 uses the slots "1" (phone), "2" (pass) and "3"
 * ("enable" or "disable"); schedule 2 uses "4" to "6".
 */
public class SharedPreference2 {

    static final String PREFS_NAME = "schedules";

    public void save(Context context, String value, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /** Returns null for a slot never saved. */
    public String getValue(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}

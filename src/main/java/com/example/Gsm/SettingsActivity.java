package com.example.Gsm;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Edits the saved devices ("phone"/"pass" to "phone5"/"pass5") and "app_pass" in the default
 * shared preferences, where Main reads them. Each entry shows its saved value under its title.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    static final String[] KEYS = {"phone", "pass", "phone2", "pass2", "phone3", "pass3",
            "phone4", "pass4", "phone5", "pass5", "app_pass"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        for (String key : KEYS) {
            EditTextPreference preference = (EditTextPreference) findPreference(key);
            preference.setSummary(preference.getText());
            preference.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary((String) newValue);
        return true;
    }
}

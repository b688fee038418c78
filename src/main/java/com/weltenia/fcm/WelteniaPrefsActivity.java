/*
 * Shows the notification settings screen, backed by the lib_fcm preferences that the push code
 * reads.
 */
package com.weltenia.fcm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.co.obraria.appli.android.liv.ja.resources.R;

/**
 * The notification settings screen: it edits the "lib_fcm" preferences.
 */
public class WelteniaPrefsActivity extends PreferenceActivity {

    public interface CustomizedSettingsHandler {
        void handleSettingsChange(boolean b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before addPreferencesFromResource, or the preferences bind to the default file
        // instead of lib_fcm.
        getPreferenceManager().setSharedPreferencesName("lib_fcm");
        addPreferencesFromResource(R.xml.lib_fcm_prefs);
    }
}

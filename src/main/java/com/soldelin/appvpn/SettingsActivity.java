package com.soldelin.appvpn;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.soldelin.zenvpn.R;

/**
 * Settings: the auto-connect checkbox, stored in the default SharedPreferences that Prefs reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

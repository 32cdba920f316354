/*
 * Shows a preference screen built from the preferences XML resource, whose rows store their values
 * as shared preferences when changed.
 */
package com.ixvetro.flashlight;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// 設定画面: key_sound と key_display を MainActivity.loadState が読む
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

/*
 * Shows the media auto-download settings, with its entries loaded from the preference XML
 * resource.
 */
package com.dravirex.freshimpro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MediaAutoDownloadPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Media auto-download");
        addPreferencesFromResource(R.xml.preference_activity_media_download);

    }
}

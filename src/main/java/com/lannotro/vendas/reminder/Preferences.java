/*
 * Handles the result of a ringtone pick. A picked URI is kept in ringtoneUri and persisted as a
 * string under preference_remind_tone in the default shared preferences.
 */
package com.lannotro.vendas.reminder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity {

    public Uri ringtoneUri;

    public static final int RESULT_PICK_RINGTONE_OK = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5 with RESULT_OK is handled. Cancelled picks and other codes leave the
        // saved tone unchanged.
        if (resultCode == RESULT_OK && requestCode == 5) {
            Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null URI, which the picker returns for the silent choice, is ignored, so silence
            // is never saved.
            if (ringtoneUri != null) {
                this.ringtoneUri = ringtoneUri;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("preference_remind_tone", ringtoneUri.toString());
                // apply writes asynchronously, so the call returns before the value reaches disk.
                editor.apply();

                String name;

                try {
                    Ringtone ringtone = RingtoneManager.getRingtone(Preferences.this, this.ringtoneUri);
                    name = ringtone.getTitle(Preferences.this);
                    throw new NullPointerException();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

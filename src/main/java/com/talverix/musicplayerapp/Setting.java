/*
 * Shows and stores one preference. onCreate checks the radio button matching EQUALIZER_TYPE in the
 * app's preferences file, defaulting to 1, and every later change writes 1 or 2 back with apply.
 * Any stored value other than 1 shows the system option. The check happens before the listener is
 * set, so showing the saved value doesn't rewrite it.
 */
package com.talverix.musicplayerapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.utils.Preferences;

/** Settings: which equalizer the equalizer button opens (1 the app's own, 2 the system's panel). */
public class Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final SharedPreferences preferences = getSharedPreferences(Preferences.FILE, MODE_PRIVATE);
        RadioGroup equalizerType = findViewById(R.id.equalizer_type);
        equalizerType.check(preferences.getInt("EQUALIZER_TYPE", 1) == 1 ? R.id.equalizer_app : R.id.equalizer_system);
        equalizerType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferences.edit().putInt("EQUALIZER_TYPE", checkedId == R.id.equalizer_app ? 1 : 2).apply();
            }
        });
    }
}

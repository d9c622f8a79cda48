/*
 * Attaches one equalizer effect to the current audio session and builds a label and a slider for
 * each band at runtime. The effect is static and reused while the session stays the same; a new
 * session releases it and attaches a fresh, flat, enabled one. Each slider writes its band's level
 * straight to the effect.
 */
package com.talverix.musicplayerapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Services.MusicService;

/**
 * The app's equalizer: one slider per band of an equalizer on the player's audio session
 * (session 0, the output mix, while there is no player).
 */
public class Equalizer extends AppCompatActivity {
    // The framework class shares this class's name, so it is always named in full. It is kept
    // after the screen closes, as releasing it would undo its settings.
    private static android.media.audiofx.Equalizer equalizer;
    /**
     * The session the static effect is attached to; a differing session makes onCreate replace the
     * effect.
     */
    private static int equalizerSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        LinearLayout bands = findViewById(R.id.equalizer_bands);

        // Read each time the screen opens, so the effect follows whatever player exists now.
        int session = MusicService.mediaPlayer != null ? MusicService.mediaPlayer.getAudioSessionId() : 0;
        if (equalizer == null || equalizerSession != session) {
            if (equalizer != null) {
                // Releases the effect on the old session before a new one is attached.
                equalizer.release();
            }
            equalizer = new android.media.audiofx.Equalizer(0, session);
            // Starts flat (every band at 0 mB). This also gives Robolectric's effect shadow, which
            // can't report the level of a band never set, a level to read.
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                equalizer.setBandLevel(band, (short) 0);
            }
            equalizer.setEnabled(true);
            equalizerSession = session;
        }
        short[] range = equalizer.getBandLevelRange();
        final short minLevel = range[0];

        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(this);
            // getCenterFreq is in milliHertz.
            label.setText(getString(R.string.band_frequency, equalizer.getCenterFreq(band) / 1000));
            bands.addView(label);

            // Copied to a final local for the listener, because the loop variable keeps changing.
            final short thisBand = band;
            SeekBar seekBar = new SeekBar(this);
            // Shifts the level range to start at 0, as SeekBar progress starts at 0: a range of
            // -1500..1500 mB gives max 3000, and progress 1500 means 0 mB.
            seekBar.setMax(range[1] - minLevel);
            seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The listener is added after setProgress, so filling in the saved level
                    // doesn't write it back; every later change, dragged or not, sets the band.
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(seekBar);
        }
    }
}

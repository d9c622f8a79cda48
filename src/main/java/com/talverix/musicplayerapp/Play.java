package com.talverix.musicplayerapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.utils.MusicData;

/**
 * The player screen: the playing song's title and artist, play/pause, previous and next. Opened
 * from Album (MusicData.startPlayerFromList), playback has already started and it only shows;
 * opened from a fragment, it first plays MusicData.songQueue from MusicData.songPosition; opened
 * by Album's shuffle, it plays the queue Album set.
 */
public class Play extends AppCompatActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView artistView;
    private Button playPauseButton;

    private final Runnable songChanged = new Runnable() {
        @Override
        public void run() {
            showSong();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        titleView = findViewById(R.id.song_title);
        artistView = findViewById(R.id.song_artist);
        playPauseButton = findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.btn_previous).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        if (savedInstanceState == null) {
            if (MusicData.startPlayerFromList) {
                MusicData.startPlayerFromList = false;
            } else {
                // Album's shuffle opens Play for a result with the service's queue already set
                // (shuffled) but not playing; a fragment opens it plainly, handing its own list.
                if (getCallingActivity() == null) {
                    MusicService.setQueue(MusicData.songQueue);
                    MusicService.playSongAt(MusicData.songPosition);
                }
                if (MusicService.isServiceRunning) {
                    new MusicService().play(true);
                } else {
                    // The service plays the queue set above once it starts.
                    Intent intent = new Intent(this, MusicService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicService.songChangeListener = songChanged;
        showSong();
    }

    @Override
    protected void onPause() {
        MusicService.songChangeListener = null;
        super.onPause();
    }

    /** Shows the queue's current song, once the service has one. */
    private void showSong() {
        if (MusicService.currentIndex < MusicService.songQueue.size()) {
            Song song = MusicService.songQueue.get(MusicService.currentIndex);
            titleView.setText(song.getTitle());
            artistView.setText(song.getArtist());
        }
        playPauseButton.setText(MusicService.isPlaying() ? R.string.pause : R.string.play);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_play_pause) {
            if (MusicService.isPlaying()) {
                MusicService.mediaPlayer.pause();
            } else {
                new MusicService().play(false);
            }
        } else if (id == R.id.btn_previous && MusicService.currentIndex > 0) {
            MusicService.playSongAt(MusicService.currentIndex - 1);
            new MusicService().play(true);
        } else if (id == R.id.btn_next && MusicService.currentIndex < MusicService.songQueue.size() - 1) {
            MusicService.playSongAt(MusicService.currentIndex + 1);
            new MusicService().play(true);
        }
        showSong();
    }
}

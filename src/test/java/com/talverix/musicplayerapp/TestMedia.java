/*
 * Prepares a Robolectric test host with media. It resets the app's static state, registers the
 * media provider, fills it from the sample songs, then tells ShadowMediaPlayer about every song so
 * playback calls succeed. install must run before any app code queries the media library or plays
 * a song, and every test class here calls it first.
 */
package com.talverix.musicplayerapp;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.adapters.SongAdapter;
import com.talverix.musicplayerapp.album.PlaylistFragment;
import com.talverix.musicplayerapp.host.MediaLibrary;
import com.talverix.musicplayerapp.host.MediaProvider;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.PlayQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** Test host step: the media library stand-in filled with the sample songs, each playable by MediaPlayer. */
public final class TestMedia {

    /** Registers the provider, scans the samples into it and registers every song (path and uri) with ShadowMediaPlayer. */
    public static Context install() {
        // Runs first, so nothing left over from an earlier test in the same sandbox affects the
        // new library or player.
        resetStatics();
        Context context = RuntimeEnvironment.getApplication();
        // After registration, content resolver queries for the provider's authority reach
        // MediaProvider. That includes the MediaStore query below.
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        MediaLibrary.install(context);
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "duration"}, null, null, null)) {
            // Columns follow the projection: 0 is _id, 1 is _data (the file path), 2 is duration
            // in ms. A MediaInfo with that duration and zero preparation delay is registered
            // twice. The first key is the file path and the second is the content uri built from
            // _id, so the player finds the song whichever form the app passes.
            while (c.moveToNext()) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(1)), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0))), info);
            }
        }
        return context;
    }

    /** The app's static state as a fresh start has it: the sandbox keeps statics from test to test. */
    private static void resetStatics() {
        if (MusicService.mediaPlayer != null) {
            // The old player is released before its reference is cleared.
            MusicService.mediaPlayer.release();
        }
        MusicService.mediaPlayer = null;
        MusicService.songQueue = new ArrayList<>();
        MusicService.currentIndex = 0;
        MusicService.isServiceRunning = false;
        MusicService.songChangeListener = null;
        Album.musicService = null;
        SongAdapter.highlightPlaying = false;
        PlaylistFragment.adapter = null;
        // The offset is taken from a new PlayQueue, so the reset value always matches the class's
        // own default of 1.
        PlayQueue.getInstance().setOffset(new PlayQueue().getOffset());
        MusicData.songs = new ArrayList<>();
        // allSongs is cleared in place, while the other MusicData lists get new objects.
        MusicData.allSongs.clear();
        MusicData.songQueue = new ArrayList<>();
        MusicData.allPlaylists = new ArrayList<>();
        MusicData.userPlaylists = new ArrayList<>();
        MusicData.songPosition = MusicData.playPosition = 0;
        MusicData.startPlayerFromList = MusicData.isPlaybackStarted = MusicData.shuffleMode = false;
        MainActivity.albumsChanged = MainActivity.shouldRefreshArtists = MainActivity.songsChanged = false;
        MainActivity.isArtistEdited = false;
    }
}

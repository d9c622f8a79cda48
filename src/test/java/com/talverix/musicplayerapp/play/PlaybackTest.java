package com.talverix.musicplayerapp.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.Equalizer;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.MusicDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final int DURATION = 3000;
    private final Application app = RuntimeEnvironment.getApplication();
    private List<Song> songs;

    @Before
    public void setUp() {
        songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/song" + i + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
            songs.add(new Song(10 + i, "Title " + i, 0, 0, "Artist " + i, "Album", null,
                    (long) DURATION, 0L, path, 1, 100, 1));
        }
    }

    @After
    public void resetStatics() {
        if (MusicService.mediaPlayer != null) {
            MusicService.mediaPlayer.release();
        }
        MusicService.mediaPlayer = null;
        MusicService.songQueue = new ArrayList<>();
        MusicService.currentIndex = 0;
        MusicService.isServiceRunning = false;
        MusicService.songChangeListener = null;
        MusicData.songs = new ArrayList<>();
        MusicData.songQueue = new ArrayList<>();
        MusicData.songPosition = 0;
        MusicData.playPosition = 0;
        MusicData.startPlayerFromList = false;
    }

    private MusicService startService(String action) {
        return Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class).setAction(action))
                .create().startCommand(0, 1).get();
    }

    private void assertPlaying(Song song) {
        assertEquals(DataSource.toDataSource(song.getData()), shadowOf(MusicService.mediaPlayer).getDataSource());
    }

    private int playCount(Song song) {
        try (Cursor c = MusicDbHelper.get(app).getReadableDatabase().rawQuery(
                "SELECT play_count FROM history WHERE song_id = ?", new String[]{String.valueOf(song.getId())})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void playActionPlaysSongsFromPlayPositionInTheForeground() {
        MusicData.songs = songs;
        MusicData.playPosition = 1;
        MusicService service = startService(MusicData.playAction);

        assertTrue(MusicService.isPlaying());
        assertPlaying(songs.get(1));
        assertEquals(1, playCount(songs.get(1)));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void freshInstancePlaysStaticQueueThenMovesOnAndStopsAfterLast() {
        startService("net.innova_bd.www.musicplayerclient.action.stopforeground");
        assertFalse(MusicService.isPlaying());

        // Album's order: the index first, then the queue, then play on a never-attached instance.
        MusicService.playSongAt(1);
        MusicService.setQueue(songs);
        new MusicService().play(true);
        assertPlaying(songs.get(1));

        ShadowLooper.idleMainLooper(DURATION, TimeUnit.MILLISECONDS);
        assertEquals(2, MusicService.getQueuePosition());
        assertPlaying(songs.get(2));
        assertEquals(1, playCount(songs.get(2)));

        ShadowLooper.idleMainLooper(DURATION, TimeUnit.MILLISECONDS);
        assertFalse(MusicService.isPlaying());
        assertEquals(2, MusicService.getQueuePosition());
    }

    @Test
    public void playFromFragmentStartsHandedListAtItsIndex() {
        MusicData.songQueue = songs;
        MusicData.songPosition = 2;
        Play play = Robolectric.buildActivity(Play.class).setup().get();

        // Play starts the service, which plays the queue Play set.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
        assertPlaying(songs.get(2));
        assertEquals("Title 2", ((TextView) play.findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void playOpenedFromAlbumOnlyShowsAndClearsTheFlag() {
        MusicService.setQueue(songs);
        MusicService.playSongAt(1);
        new MusicService().play(true);
        MusicData.songQueue = songs;
        MusicData.startPlayerFromList = true;
        Play play = Robolectric.buildActivity(Play.class).setup().get();

        assertNull(shadowOf(app).getNextStartedService());
        assertPlaying(songs.get(1));
        assertEquals("Title 1", ((TextView) play.findViewById(R.id.song_title)).getText().toString());
        assertFalse(MusicData.startPlayerFromList);
    }

    @Test
    public void equalizerOpensWithOneLabelledSliderPerBand() {
        MusicService.setQueue(songs);
        new MusicService().play(true);
        Equalizer screen = Robolectric.buildActivity(Equalizer.class).setup().get();

        // Robolectric's effect shadow reports 5 bands; reading an unset band level would throw there.
        LinearLayout bands = screen.findViewById(R.id.equalizer_bands);
        assertEquals(new android.media.audiofx.Equalizer(0, 0).getNumberOfBands() * 2, bands.getChildCount());
    }
}

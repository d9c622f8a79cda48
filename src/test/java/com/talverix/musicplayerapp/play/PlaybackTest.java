/*
 * Drives MusicService, the Play screen and the Equalizer screen against the fixture media that
 * TestMedia installs. The checks cover which song the shadowed MediaPlayer was given, the queue
 * position, the most-played history, and the screen's title and play/pause label. State passes
 * between the pieces through statics: MusicData fields that the service and Play read on start,
 * and MusicService's queue, position and player, which the tests set before any instance exists.
 * Time moves only when the main looper is idled for a song's length, after which the tests expect
 * the service to have moved on to the next song or stopped.
 */
package com.talverix.musicplayerapp.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.Equalizer;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.TestMedia;
import com.talverix.musicplayerapp.history.MostPlayedLoader;
import com.talverix.musicplayerapp.loaders.SongQuery;
import com.talverix.musicplayerapp.utils.MusicData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private List<Song> songs;

    @Before
    public void setUp() {
        TestMedia.install();
        // Sorting by _ID fixes each song's index, and every position used in the tests relies on
        // that order.
        songs = SongQuery.query(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, MediaStore.Audio.Media._ID);
    }


    private MusicService startService(String action) {
        // startCommand with flags 0 and start id 1 hands the intent's action to onStartCommand, as
        // the system would after startService.
        return Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class).setAction(action))
                .create().startCommand(0, 1).get();
    }

    private void assertPlaying(int index) {
        assertTrue(MusicService.isPlaying());
        // Equality holds only if the service handed this song's data path to the shadowed player,
        // so this proves which song was loaded, not just that something plays.
        assertEquals(DataSource.toDataSource(songs.get(index).getData()), shadowOf(MusicService.mediaPlayer).getDataSource());
    }

    /** Ids of the most-played list, as the Playlists tab reads it. */
    private List<Long> mostPlayedIds() {
        List<Long> ids = new ArrayList<>();
        // The ids come in the loader's order. In the second test the later play comes first, so
        // the order checked is most recent first.
        for (Song song : new MostPlayedLoader().getMostPlayedSongs(app)) {
            ids.add(song.getId());
        }
        return ids;
    }

    private String shownTitle(Play play) {
        return ((TextView) play.findViewById(R.id.song_title)).getText().toString();
    }

    @Test
    public void playActionPlaysSongsFromPlayPositionInTheForeground() {
        // The play action reads its list and start index from these MusicData statics, so they
        // must be set before the service is started.
        MusicData.songs = songs;
        MusicData.playPosition = 1;
        MusicService service = startService(MusicData.playAction);

        assertPlaying(1);
        // A single play is recorded in the history as soon as the service starts playing.
        assertEquals(Arrays.asList(songs.get(1).getId()), mostPlayedIds());
        // Playback from the play action must put the service in the foreground with a
        // notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void freshInstancePlaysStaticQueueThenMovesOnAndStopsAfterLast() throws InterruptedException {
        // Starting with this action must leave nothing playing. The rest of the test then plays
        // without going through a started service.
        startService("net.innova_bd.www.musicplayerclient.action.stopforeground");
        assertFalse(MusicService.isPlaying());

        // Album's order: the index first, then the queue, then play on a never-attached instance.
        int last = songs.size() - 1;
        // The index must survive the later setQueue call: with a five-song library, last is 4 and
        // song 3 must be the one that plays.
        MusicService.playSongAt(last - 1);
        MusicService.setQueue(songs);
        new MusicService().play(true);
        assertPlaying(last - 1);

        // Plays are stamped with the wall clock, which the looper's clock doesn't move.
        Thread.sleep(5);
        // Idling for exactly the song's length lets the shadow player finish, and the service's
        // completion handling then advances the queue to the last song.
        ShadowLooper.idleMainLooper(songs.get(last - 1).getLength(), TimeUnit.MILLISECONDS);
        assertEquals(last, MusicService.getQueuePosition());
        assertPlaying(last);
        assertEquals(Arrays.asList(songs.get(last).getId(), songs.get(last - 1).getId()), mostPlayedIds());

        ShadowLooper.idleMainLooper(songs.get(last).getLength(), TimeUnit.MILLISECONDS);
        // After the last song nothing plays, and the position stays on the last index rather than
        // wrapping to 0.
        assertFalse(MusicService.isPlaying());
        assertEquals(last, MusicService.getQueuePosition());
    }

    @Test
    public void playFromFragmentStartsHandedListAtItsIndex() {
        // Play reads the queue and the start index from MusicData when it is created.
        MusicData.songQueue = songs;
        MusicData.songPosition = 2;
        Play play = Robolectric.buildActivity(Play.class).setup().get();

        // Play starts the service, which plays the queue Play set; the screen follows.
        Intent started = shadowOf(app).getNextStartedService();
        // The started intent is replayed into a fresh service, so the service plays the queue that
        // Play set up.
        Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
        assertPlaying(2);
        assertEquals(songs.get(2).getTitle(), shownTitle(play));
        ShadowLooper.idleMainLooper(songs.get(2).getLength(), TimeUnit.MILLISECONDS);
        // The title follows the service to song 3 without the activity being recreated, and the
        // button reads pause while playing.
        assertEquals(songs.get(3).getTitle(), shownTitle(play));
        assertEquals(app.getString(R.string.pause), ((TextView) play.findViewById(R.id.btn_play_pause)).getText().toString());

        // After the queue's last song the screen offers to play again.
        ShadowLooper.idleMainLooper(songs.get(3).getLength(), TimeUnit.MILLISECONDS);
        // Two more song lengths run the queue out, and song 4 is the queue's last.
        ShadowLooper.idleMainLooper(songs.get(4).getLength(), TimeUnit.MILLISECONDS);
        assertEquals(songs.get(4).getTitle(), shownTitle(play));
        // With playback ended, the title stays on the last song and the button offers play.
        assertEquals(app.getString(R.string.play), ((TextView) play.findViewById(R.id.btn_play_pause)).getText().toString());
    }

    @Test
    public void playOpenedFromAlbumOnlyShowsAndClearsTheFlag() {
        // Playback already runs from the static queue at index 1 before Play opens, as it does
        // when opened from a list.
        MusicService.setQueue(songs);
        MusicService.playSongAt(1);
        new MusicService().play(true);
        MusicData.songQueue = songs;
        // With this flag set, Play must only show the current song, not start the service again.
        // It must also reset the flag so that a later open does start playback.
        MusicData.startPlayerFromList = true;
        Play play = Robolectric.buildActivity(Play.class).setup().get();

        // No started service proves Play did not restart playback.
        assertNull(shadowOf(app).getNextStartedService());
        assertPlaying(1);
        assertEquals(songs.get(1).getTitle(), shownTitle(play));
        assertFalse(MusicData.startPlayerFromList);
    }

    @Test
    public void equalizerOpensWithOneLabelledSliderPerBand() {
        MusicService.setQueue(songs);
        // A player is made from the static queue first, so the screen opens while the service's
        // player exists.
        new MusicService().play(true);
        Equalizer screen = Robolectric.buildActivity(Equalizer.class).setup().get();

        // Robolectric's effect shadow reports 5 bands; reading an unset band level would throw there.
        LinearLayout bands = screen.findViewById(R.id.equalizer_bands);
        // Two children per band, a label and a slider: with the shadow's 5 bands the layout must
        // hold 10 children.
        assertEquals(new android.media.audiofx.Equalizer(0, 0).getNumberOfBands() * 2, bands.getChildCount());
    }
}

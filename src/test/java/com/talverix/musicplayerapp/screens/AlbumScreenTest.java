/*
 * Drives the Album screen under Robolectric through its views and checks which songs it lists for
 * albums, artists, built-in playlists and stored playlists, and what its buttons and floating menu
 * start. setUp installs the test media, makes AsyncTasks run inline and registers a built
 * MusicService's binder, so Album's bind connects without a real system. open builds Album from
 * the intent extras it reads and drains the main looper before rows are read. Helpers read row
 * texts from the RecyclerView, tap views and then idle, and pop started intents one at a time.
 * MusicData, MusicService and Preferences are static, so several checks read them after driving
 * the UI.
 */
package com.talverix.musicplayerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.AddSongInPlayListActivity;
import com.talverix.musicplayerapp.Album;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.Equalizer;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.SearchActivity;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.Setting;
import com.talverix.musicplayerapp.TestMedia;
import com.talverix.musicplayerapp.history.MostPlayedLoader;
import com.talverix.musicplayerapp.loaders.AlbumLoader;
import com.talverix.musicplayerapp.loaders.ArtistLoader;
import com.talverix.musicplayerapp.loaders.PlaylistDao;
import com.talverix.musicplayerapp.playlists.PlaylistCreator;
import com.talverix.musicplayerapp.playlists.PlaylistSongAdder;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Album, the song list of an album, artist or playlist, driven as the user does. */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreenTest {
    /** The scan root AlbumsFragment uses for All Songs. */
    private static final String ROOT = "/" + Environment.getExternalStorageDirectory().getAbsolutePath().split("/")[1];
    /**
     * The text every share intent must carry as EXTRA_TEXT, both for the plain app share and for
     * the album share card.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.blackplayer.mp3player.music";
    private Application app;
    /**
     * Replaced by each open; every view helper reads the Album opened last, so a second open in
     * one test moves them to the new screen.
     */
    private Album album;
    /** The service the system would create when Album starts or binds it. */
    private ServiceController<MusicService> service;

    @Before
    public void setUp() {
        // Provides the media library that song, AlbumLoader, ArtistLoader and MostPlayedLoader
        // query in every test.
        app = (Application) TestMedia.install();
        // Granted before any activity is built, so Album finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Background work then runs synchronously on the calling thread, and only the posts back
        // to the main looper stay queued until idle drains them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // get() gives the service instance without running onCreate; tests that need it running
        // call create themselves.
        service = Robolectric.buildService(MusicService.class);
        // The binder from a direct onBind call is what any bindService for MusicService receives,
        // so Album binds to this controller's instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(null));
        // The host's clock starts at 0.1 s, inside Album's 1 s tap debounce from time 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }


    /**
     * isFromPlaylist is true only for the type "Playlist"; setup runs create through resume, and
     * the idle lets the song load reach the list before anything is read.
     */
    private void open(String type, long id, String name, int position) {
        Intent intent = new Intent(app, Album.class).putExtra("ID", id).putExtra("ALBUM_NAME", name)
                .putExtra("FRAGMENT_TYPE", type).putExtra("isFromPlaylist", type.equals("Playlist"))
                .putExtra("POSITION", position);
        album = Robolectric.buildActivity(Album.class, intent).setup().get();
        idle();
    }

    /**
     * Resolves the album id by exact title from AlbumLoader; get() throws when no album has that
     * title.
     */
    private void openAlbum(String title) {
        open("Album", AlbumLoader.getAlbums(app, "album_key").stream()
                .filter(a -> a.title.equals(title)).findFirst().get().id, title, 0);
    }

    private static void idle() {
        // Runs the tasks due now on the paused main looper; delayed tasks stay queued until the
        // clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        album.findViewById(id).performClick();
        idle();
    }

    /**
     * The menu's last child is tapped as its toggle; there is no idle here, so visibility checks
     * right after see the synchronous effect of the tap.
     */
    private void openMenu() {
        ViewGroup menu = album.findViewById(R.id.fabMenu);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
    }

    /** Opens the floating menu, then taps its button. */
    private void fab(int id) {
        openMenu();
        click(id);
    }

    private List<String> rows() {
        return rows(R.id.song_title);
    }

    /**
     * Reads only the attached children, so it gives the rows laid out rather than the whole
     * adapter; these libraries are small enough that all rows are laid out.
     */
    private List<String> rows(int field) {
        RecyclerView list = album.findViewById(R.id.album_list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(field)).getText().toString());
        }
        return titles;
    }

    private String text(int id) {
        return ((TextView) album.findViewById(id)).getText().toString();
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getTitle());
        return titles;
    }

    private Intent nextStarted() {
        // Removes and returns the oldest recorded start, so each call consumes one intent and an
        // unchecked start shifts every later check.
        return shadowOf(album).getNextStartedActivity();
    }

    private Intent started(Class<?> screen) {
        Intent intent = nextStarted();
        // Fails on the first start that is not the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void albumAndArtistScreensListTheirSongsUnderNameAndCount() {
        openAlbum("Blue Hours");
        // The album's two songs under its name, and a count that matches them.
        assertEquals(List.of("Morning Light", "Night Drive"), rows());
        assertEquals("Blue Hours", text(R.id.album_name));
        assertEquals("Total tracks: 2", text(R.id.album_total_track));

        // Artist ids come from ArtistLoader by exact name, as album ids come from AlbumLoader.
        long lanterns = ArtistLoader.getArtists(app, "artist_key").stream()
                .filter(a -> a.name.equals("The Lanterns")).findFirst().get().id;
        open("Artist", lanterns, "The Lanterns", 0);
        assertEquals(List.of("Low Tide", "Paper Boats"), rows());
        assertEquals("Total tracks: 2", text(R.id.album_total_track));
    }

    private Song song(String title) {
        // Searches every song under ROOT by exact title; get() throws when the title is absent.
        return MusicData.getSongsFromFolder(app, ROOT, true).stream()
                .filter(s -> s.getTitle().equals(title)).findFirst().get();
    }

    private long storedPlaylist(String name, String... titles) {
        // The ids are resolved in argument order and added in one call; with no titles the
        // playlist stays empty.
        long id = PlaylistCreator.createPlaylist(app, name);
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) ids[i] = song(titles[i]).getId();
        PlaylistSongAdder.addSongsToPlaylist(app, ids, id);
        // Reloaded after the insert, so the static list includes the playlist just created.
        MusicData.allPlaylists = PlaylistDao.getPlaylists(app, true);
        return id;
    }

    /** All Songs as AlbumsFragment fills it; Low Tide is the newest. */
    private void fillAllSongs() {
        ContentValues newest = new ContentValues();
        // DATE_ADDED is in seconds, so this sets Low Tide 100 s after now, later than any other
        // track; for example, with the clock at 1,000,000 ms, it gets 1,100.
        newest.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + 100);
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newest,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{"Low Tide"});
        // Appends to the static list, so a second call in one test would list every song twice;
        // each test calls it once.
        MusicData.allSongs.addAll(MusicData.getSongsFromFolder(app, ROOT, true));
    }

    @Test
    public void playlistScreensListBuiltInsAndStoredSongs() {
        // Night Drive is recorded twice and Low Tide once, so Most Played lists Night Drive first.
        MostPlayedLoader.recordPlay(app, song("Low Tide").getId());
        MostPlayedLoader.recordPlay(app, song("Night Drive").getId());
        MostPlayedLoader.recordPlay(app, song("Night Drive").getId());
        open("Playlist", PlaylistDao.MOST_PLAYED_ID, "Most Played", 0);
        assertEquals(List.of("Night Drive", "Low Tide"), rows());
        assertEquals("Most Played", text(R.id.album_name));

        fillAllSongs();
        // All Songs holds all five library songs, and Low Tide is first because of its later
        // DATE_ADDED.
        open("Playlist", PlaylistDao.ALL_SONGS_ID, "All Songs", 1);
        assertEquals(5, rows().size());
        assertEquals("Low Tide", rows().get(0));
        assertEquals("Total tracks: 5", text(R.id.album_total_track));

        // The songs are stored as Paper Boats then Morning Light, but they are shown in the other
        // order, so the list does not follow insertion order.
        long road = storedPlaylist("Road", "Paper Boats", "Morning Light");
        open("Playlist", road, "Road", 3);
        assertEquals(List.of("Morning Light", "Paper Boats"), rows());
        // The static song list holds exactly what is shown.
        assertEquals(rows(), titles(MusicData.songs));
    }

    @Test
    public void emptyListsShowNoSongAndOnlyStoredPlaylistsKeepAddSongs() {
        // A stored but empty playlist shows the no-song label, hides Shuffle, and still offers Add
        // Songs.
        open("Playlist", storedPlaylist("Empty"), "Empty", 3);
        openMenu();
        assertEquals("No song found", text(R.id.tvNoSong));
        assertEquals(View.VISIBLE, album.findViewById(R.id.tvNoSong).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.fabShuffle).getVisibility());
        assertEquals(View.VISIBLE, album.findViewById(R.id.fabAddToPlayList).getVisibility());

        // Nothing has been played yet, so Recently Played is empty, and as a built-in list it
        // hides Add Songs.
        open("Playlist", PlaylistDao.RECENTLY_PLAYED_ID, "Recently Played", 2);
        openMenu();
        assertEquals(View.VISIBLE, album.findViewById(R.id.tvNoSong).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.fabAddToPlayList).getVisibility());
    }

    private void assertPlaying(String title) {
        // The static player's data source must be the file path of the named song.
        assertEquals(DataSource.toDataSource(song(title).getData()), shadowOf(MusicService.mediaPlayer).getDataSource());
    }

    private void tapRow(int position) {
        ((RecyclerView) album.findViewById(R.id.album_list_view)).getChildAt(position).performClick();
        idle();
    }

    /** Opens the player Album started for a result, as the system would. */
    private Play showPlayer() {
        // Consumes the next started intent, which must be for Play.
        ActivityController<Play> player = Robolectric.buildActivity(Play.class, started(Play.class));
        shadowOf(player.get()).setCallingActivity(album.getComponentName());
        return player.setup().get();
    }

    @Test
    public void tappingASongPlaysTheListFromItAndOpensThePlayer() {
        openAlbum("Blue Hours");
        tapRow(1);
        // The service is not running yet: Album starts it with the play action, as the system then runs it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MusicData.playAction, start.getAction());
        // Flags 0 and startId 1 deliver the play action once, as the first start would.
        service.withIntent(start).create().startCommand(0, 1);
        assertPlaying("Night Drive");
        // The service queue is the list Album shows, in the same order.
        assertEquals(titles(MusicData.songs), titles(MusicService.getQueue()));
        // Playing a song also records it as recently played.
        assertEquals(List.of("Night Drive"), titles(new MostPlayedLoader().getRecentlyPlayedSongs(app)));
        assertEquals("Night Drive", ((TextView) showPlayer().findViewById(R.id.song_title)).getText().toString());

        // Now running and bound: a later tap plays on the service at once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The one-second advance above puts this tap past the debounce that started with the first
        // tap.
        tapRow(0);
        assertPlaying("Morning Light");
        assertEquals(0, MusicService.getQueuePosition());
        // Recently played lists the newest play first.
        assertEquals(List.of("Morning Light", "Night Drive"), titles(new MostPlayedLoader().getRecentlyPlayedSongs(app)));
        // A later tap opens the player again.
        started(Play.class);
    }

    @Test
    public void playAllQueuesTheListAndShuffleQueuesItShuffled() {
        // Unlike the tap test, the service is created before Album opens, and no start command is
        // replayed.
        service.create();
        fillAllSongs();
        open("Playlist", PlaylistDao.ALL_SONGS_ID, "All Songs", 1);
        // Captured before Play All so the queue can be compared with the order shown.
        List<String> shown = rows();
        click(R.id.btn_album_play);
        showPlayer();
        assertEquals(shown, titles(MusicService.getQueue()));
        assertPlaying(shown.get(0));

        fab(R.id.fabShuffle);
        showPlayer();
        List<String> queue = titles(MusicService.getQueue());
        // Shuffle keeps the same songs; the comparison as sets ignores the order.
        assertEquals(new HashSet<>(shown), new HashSet<>(queue));
        assertEquals(titles(MusicData.songs), queue);
        // After a shuffle the list is redrawn in queue order, and playback starts at its head.
        assertEquals(queue, rows());
        assertEquals(0, MusicService.getQueuePosition());
        assertPlaying(queue.get(0));
    }

    private void sortBy(int typeId, int orderId) {
        // Works on the dialog opened last; the type radio is tapped before the order radio, then
        // Done, and the idle lets the reload reach the list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(typeId).performClick();
        dialog.findViewById(orderId).performClick();
        dialog.findViewById(R.id.btn_sort_done).performClick();
        idle();
    }

    @Test
    public void sortDialogReordersTheListAndKeepsTheChoiceForTheScreenType() {
        openAlbum("Blue Hours");
        click(R.id.btn_album_sort_type);
        sortBy(R.id.sort_by_name, R.id.sort_by_descending);
        assertEquals(List.of("Night Drive", "Morning Light"), rows());
        // The album screen's stored direction is 2 after choosing descending.
        assertEquals(2, Preferences.getAlbumSortDirection(app));

        fillAllSongs();
        open("Playlist", PlaylistDao.ALL_SONGS_ID, "All Songs", 1);
        // On All Songs the sort is reached through the floating menu rather than the header
        // button.
        fab(R.id.fabSort);
        sortBy(R.id.sort_by_artist, R.id.sort_by_assending);
        // Ascending by artist puts "<unknown>" first and groups each artist's songs.
        assertEquals(List.of("<unknown>", "Asha Rao", "Asha Rao", "The Lanterns", "The Lanterns"), rows(R.id.song_artist));
        assertEquals(2, Preferences.getPlaylistSortType(app));
        // The playlist choice is stored apart from the album choice, which keeps its value of 1.
        assertEquals(1, Preferences.getAlbumSortType(app));
    }

    @Test
    public void settingChoosesWhichEqualizerTheButtonOpens() {
        service.create();
        openAlbum("Harbour");
        // Playing first gives the static player an audio session for the equalizer intent.
        click(R.id.btn_album_play);
        showPlayer();
        click(R.id.btn_album_setting);
        Setting setting = Robolectric.buildActivity(Setting.class, started(Setting.class)).setup().get();
        setting.findViewById(R.id.equalizer_system).performClick();
        // The MUSIC_PLAYER preference EQUALIZER_TYPE becomes 2 after choosing the system
        // equalizer; 1 is only the fallback when the key is absent.
        assertEquals(2, app.getSharedPreferences("MUSIC_PLAYER", 0).getInt("EQUALIZER_TYPE", 1));
        click(R.id.btn_album_equalizer);
        Intent panel = nextStarted();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
        // The system panel intent carries the session of the player that is playing.
        assertEquals(MusicService.mediaPlayer.getAudioSessionId(), panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));

        setting.findViewById(R.id.equalizer_app).performClick();
        click(R.id.btn_album_equalizer);
        // With the app equalizer chosen, the same button opens the in-app Equalizer screen
        // instead.
        ViewGroup bands = Robolectric.buildActivity(Equalizer.class, started(Equalizer.class)).setup().get().findViewById(R.id.equalizer_bands);
        // A label and a slider per band.
        assertEquals(2 * new android.media.audiofx.Equalizer(0, 0).getNumberOfBands(), bands.getChildCount());
    }

    @Test
    public void searchOpensTheSearchScreenAndAppShareTheChooserWithTheStoreLink() {
        open("Playlist", PlaylistDao.MOST_PLAYED_ID, "Most Played", 0);
        // The header search button and the floating menu's search both open SearchActivity.
        click(R.id.btn_album_search);
        started(SearchActivity.class);
        fab(R.id.fabSearch);
        started(SearchActivity.class);

        // On a playlist screen the share button goes straight to a chooser that wraps a send
        // intent.
        click(R.id.btn_album_app_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));

        // On an album the button shows a card to share first; Share sends its songs and the card with the link.
        openAlbum("Blue Hours");
        click(R.id.btn_album_app_share);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Listening to Album Blue Hours", ((TextView) card.findViewById(R.id.share_edit_text)).getText().toString());
        card.findViewById(R.id.btn_share_share).performClick();
        idle();
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two streams, one for each song of Blue Hours.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addSongsOpensThePickerForTheStoredPlaylistAndReloadsOnReturn() {
        long road = storedPlaylist("Road", "Paper Boats");
        open("Playlist", road, "Road", 3);
        fab(R.id.fabAddToPlayList);
        Intent picker = started(AddSongInPlayListActivity.class);
        // The picker receives the playlist's id and name so that it adds songs to this playlist.
        assertEquals(road, picker.getLongExtra("selectedPlaylistId", 0));
        assertEquals("Road", picker.getStringExtra("selectedPlaylistName"));

        // Low Tide is added directly, as if the picker had stored it, before its result is
        // delivered.
        PlaylistSongAdder.addSongsToPlaylist(app, new long[]{song("Low Tide").getId()}, road);
        // An OK result makes Album reload the playlist, and the list and the track count both show
        // the new song.
        shadowOf(album).receiveResult(picker, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of("Low Tide", "Paper Boats"), rows());
        assertEquals("Total tracks: 2", text(R.id.album_total_track));
    }
}

/*
 * Drives MainActivity's Albums, Artists and Playlists tabs and SearchActivity's artist list
 * through their views: lists, the sort dialog, the selection mode, overflow menus and rename
 * dialogs. The checks cover what each list shows, which Album or Play screen it starts, and what
 * the static queues in MusicService and MusicData hold. setUp installs the test media, makes
 * AsyncTasks run inline and moves the looper clock on before building MainActivity. Playback
 * checks follow the started Play intent and then replay the started service intent as the system
 * would. Renames write to the library and set static MainActivity flags, which the last test
 * follows through a stop and a restart.
 */
package com.talverix.musicplayerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Album;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.MainActivity;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.SearchActivity;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.TestMedia;
import com.talverix.musicplayerapp.album.AlbumsFragment;
import com.talverix.musicplayerapp.album.ArtistFragment;
import com.talverix.musicplayerapp.album.PlaylistFragment;
import com.talverix.musicplayerapp.loaders.AlbumLoader;
import com.talverix.musicplayerapp.loaders.ArtistLoader;
import com.talverix.musicplayerapp.loaders.ArtistSongLoader;
import com.talverix.musicplayerapp.loaders.PlaylistDao;
import com.talverix.musicplayerapp.utils.MusicData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The main screen's Albums and Artists tabs and the search screen's artists, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The default album order, with "<unknown>" first; several checks compare against it after a
     * tab switch or a restart.
     */
    private static final List<String> ALBUMS = Arrays.asList("<unknown>", "Blue Hours", "Harbour");
    /**
     * The default artist order, used for both the Artists tab and the unfiltered search list.
     */
    private static final List<String> ARTISTS = Arrays.asList("<unknown>", "Asha Rao", "The Lanterns");
    private Application app;
    /**
     * Kept so the last test can stop and restart MainActivity through its lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        app = (Application) TestMedia.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Loads run synchronously, and their results wait on the main looper until idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The fragments ignore a tap within 1 s of elapsedRealtime 0; a device has long been up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // setup runs create through resume; the idle that follows lets the first tab's list load.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of view textId in each row of the list. */
    private static List<String> rows(Activity activity, int listId, int textId) {
        // Only attached children are read, so this gives the rows laid out; an empty list gives an
        // empty result.
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static List<String> artistRows(Activity activity) {
        return rows(activity, R.id.artist_view, R.id.artist_name);
    }

    private static View row(Activity activity, int listId, int position) {
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(position);
    }

    private static void click(View view) {
        // Idling after each tap lets any reload or dialog it posts appear before the next check.
        view.performClick();
        idle();
    }

    private static void longPress(View view) {
        view.performLongClick();
        idle();
    }

    /** Opens the shown tab's sort dialog, checks the given radio buttons and presses Done. */
    private void sort(int... radios) {
        sortPending(radios);
        idle();
    }

    /** As sort, but the reload it starts has not yet handed its list over (the main looper has not run). */
    private void sortPending(int... radios) {
        // Each radio is tapped in the given order; Done gets no idle afterwards, so the reload's
        // result is still queued when this returns.
        click(main.findViewById(R.id.fabSort));
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int radio : radios) {
            click(dialog.findViewById(radio));
        }
        dialog.findViewById(R.id.btn_sort_done).performClick();
        // Done must close the dialog at once, even while the reload is pending.
        assertFalse(dialog.isShowing());
    }

    /** A visible text on the main screen (the action mode's title and items among them), or null. */
    private View screenText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches without regard to case and also on parts of a text, so the
        // exact equals check below is what selects the item.
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // isShown skips texts in hidden views, such as an action mode that has been closed.
            if (view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** Overflow button of an artist row, then an item of its popup menu. */
    private static void overflow(Activity activity, int position, int itemId) {
        click(row(activity, R.id.artist_view, position).findViewById(R.id.artist_overflow));
        // The popup item is performed by id with flag 0 rather than tapped, and the idle that
        // follows lets its work finish.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The next activity started from activity: Album with these extras; started, it shows its songs. */
    private static List<String> assertOpensAlbum(Activity activity, String type, String name, long id) {
        // Consumes the next start; the Album built from it is idled so its rows are loaded before
        // they are read.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Album.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("FRAGMENT_TYPE"));
        assertEquals(name, intent.getStringExtra("ALBUM_NAME"));
        assertEquals(id, intent.getLongExtra("ID", 0));
        Album album = Robolectric.buildActivity(Album.class, intent).setup().get();
        idle();
        return rows(album, R.id.album_list_view, R.id.song_title);
    }

    /** Play must be the next activity started; it is opened and starts the service, as the system would. */
    private void followToPlayback(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Play.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(Play.class, intent).setup();
        // A fresh service is built from the next started service intent and given one start
        // command with startId 1.
        Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static List<String> titles(List<Song> songs) {
        return songs.stream().map(Song::getTitle).collect(Collectors.toList());
    }

    private long artistId(String name) {
        // A null sort order; get() throws when the name is missing.
        return ArtistLoader.getArtists(app, null).stream().filter(a -> a.name.equals(name)).findFirst().get().id;
    }

    /** A queue at the first of The Lanterns' songs, paused there (the samples last under a second). */
    private void playLanterns() {
        // Sorted by title key, so the queue is Low Tide then Paper Boats, with the first of them
        // current.
        MusicService.setQueue(ArtistSongLoader.getSongs(app, artistId("The Lanterns"), MediaStore.Audio.Media.TITLE_KEY));
        MusicService.playSongAt(0);
        // play runs on a new instance, but the player it uses is static, so the pause below acts
        // on it.
        new MusicService().play(true);
        MusicService.mediaPlayer.pause();
    }

    @Test
    public void albumsTabListsSortsByChosenOrderAndOpensTheTappedAlbum() {
        assertEquals(ALBUMS, rows(main, R.id.album_view, R.id.album_title));

        // By album year descending, Harbour comes first and "<unknown>" last.
        sort(R.id.sort_by_albumYear, R.id.sort_by_descending);
        assertEquals(Arrays.asList("Harbour", "Blue Hours", "<unknown>"), rows(main, R.id.album_view, R.id.album_title));

        click(row(main, R.id.album_view, 0));
        // Under a descending album key Harbour is the first album, which gives its id.
        long harbour = AlbumLoader.getAlbums(app, "album_key DESC").get(0).id;
        assertEquals(Arrays.asList("Low Tide", "Paper Boats"), assertOpensAlbum(main, "Album", "Harbour", harbour));
    }

    // Until a sort's reload shows its new order, a row acts on what it shows.
    @Test
    public void rowsActOnWhatTheyShowWhileASortReloads() {
        // With the reload still queued, row 0 still shows "<unknown>", and its edit dialog opens
        // on that name.
        sortPending(R.id.sort_by_albumYear, R.id.sort_by_descending);
        click(row(main, R.id.album_view, 0).findViewById(R.id.album_edit));
        assertEquals("<unknown>", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_album_name)).getText().toString());

        click(main.findViewById(R.id.tab_artists));
        // The artists' descending reload is left pending in the same way.
        sortPending(R.id.sort_by_descending);
        // Selecting and unselecting a row redraws the rows.
        row(main, R.id.artist_view, 0).performLongClick();
        row(main, R.id.artist_view, 0).performLongClick();
        // Read after the redraw, so the tap must open the artist that this row still shows.
        String shown = artistRows(main).get(0);
        row(main, R.id.artist_view, 0).performClick();
        assertEquals(shown, shadowOf(main).getNextStartedActivity().getStringExtra("ALBUM_NAME"));
    }

    // A long-press starts the selection, a tap then adds to it; Play plays the albums in list order.
    @Test
    public void selectedAlbumsPlayFromTheSelectionMode() {
        // Row 2 (Harbour) is long-pressed first and row 1 (Blue Hours) is tapped second, yet the
        // queue below starts with Blue Hours' songs.
        longPress(row(main, R.id.album_view, 2));
        click(row(main, R.id.album_view, 1));
        assertNotNull(screenText("2 selected"));

        click(screenText("Play"));
        // Play closes the selection mode.
        assertNull(screenText("2 selected"));
        followToPlayback(main);
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "Low Tide", "Paper Boats"), titles(MusicService.getQueue()));
        assertTrue(MusicService.isPlaying());
        assertEquals(DataSource.toDataSource(MusicService.getQueue().get(0).getData()),
                shadowOf(MusicService.mediaPlayer).getDataSource());
    }

    @Test
    public void renamedAlbumIsInTheLibraryAndTheListAndAnEmptyNameIsRefused() {
        click(row(main, R.id.album_view, 1).findViewById(R.id.album_edit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_album_name);
        assertEquals("Blue Hours", name.getText().toString());

        name.setText("");
        // An empty name gives a toast and leaves the dialog open.
        click(dialog.findViewById(R.id.btn_Edit_done));
        assertEquals("Please enter album name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Blue Nights");
        click(dialog.findViewById(R.id.btn_Edit_done));
        assertFalse(dialog.isShowing());
        // The list reloads with the new name in its place.
        assertEquals(Arrays.asList("<unknown>", "Blue Nights", "Harbour"), rows(main, R.id.album_view, R.id.album_title));
        // The song list reloaded from the library carries the new album name.
        assertEquals(2, MusicData.allSongs.stream().filter(s -> "Blue Nights".equals(s.getAlbum())).count());
        // The static flag records that the songs changed.
        assertTrue(MainActivity.songsChanged);
    }

    @Test
    public void artistsTabListsSortsAndOpensTheArtistsSongs() {
        click(main.findViewById(R.id.tab_artists));
        assertEquals(ARTISTS, artistRows(main));

        sort(R.id.sort_by_artist, R.id.sort_by_descending);
        // Artist descending gives The Lanterns, Asha Rao, "<unknown>".
        assertEquals(Arrays.asList("The Lanterns", "Asha Rao", "<unknown>"), artistRows(main));

        click(row(main, R.id.artist_view, 1));
        // Album reads the artist sort codes as song sort codes: descending here.
        assertEquals(Arrays.asList("Night Drive", "Morning Light"),
                assertOpensAlbum(main, "Artist", "Asha Rao", artistId("Asha Rao")));
    }

    @Test
    public void artistOverflowPlaysNextAfterTheCurrentSongAndPlays() {
        click(main.findViewById(R.id.tab_artists));
        playLanterns();
        // Asha Rao's two songs are inserted after the current Low Tide, ahead of Paper Boats, and
        // the position stays at 0.
        overflow(main, 1, R.id.action_play_next);
        assertEquals(Arrays.asList("Low Tide", "Morning Light", "Night Drive", "Paper Boats"), titles(MusicService.getQueue()));
        assertEquals(0, MusicService.getQueuePosition());

        // Play replaces the queue with only that artist's songs and starts at its first.
        overflow(main, 1, R.id.action_play);
        followToPlayback(main);
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), titles(MusicService.getQueue()));
        assertEquals(0, MusicService.getQueuePosition());
        assertTrue(MusicService.isPlaying());
    }

    // Unselecting the only row closes the selection mode; Shuffle plays all selected artists' songs.
    @Test
    public void selectedArtistsShuffleFromTheSelectionMode() {
        click(main.findViewById(R.id.tab_artists));
        longPress(row(main, R.id.artist_view, 1));
        // A second long-press unselects the only row, and with none selected the action mode and
        // its Shuffle item are gone.
        longPress(row(main, R.id.artist_view, 1));
        assertNull(screenText("Shuffle"));
        longPress(row(main, R.id.artist_view, 1));
        longPress(row(main, R.id.artist_view, 2));
        assertNotNull(screenText("2 selected"));

        click(screenText("Shuffle"));
        assertNull(screenText("2 selected"));
        assertEquals(Play.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The order is shuffled, so the titles are sorted before the compare; the set is both
        // artists' four songs.
        List<String> queued = titles(MusicData.songQueue);
        queued.sort(null);
        assertEquals(Arrays.asList("Low Tide", "Morning Light", "Night Drive", "Paper Boats"), queued);
    }

    @Test
    public void renamedArtistIsWhatTheLoadersAndTheListReturn() {
        click(main.findViewById(R.id.tab_artists));
        overflow(main, 1, R.id.action_edit_artist_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_artist_name);
        assertEquals("Asha Rao", name.getText().toString());
        name.setText("");
        // An empty name makes Done unclickable instead of giving a toast.
        assertFalse(dialog.findViewById(R.id.btn_Edit_done).isClickable());

        name.setText("Asha R");
        click(dialog.findViewById(R.id.btn_Edit_done));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("<unknown>", "Asha R", "The Lanterns"), artistRows(main));
        // ArtistLoader finds the new name, and the two songs stay under it.
        assertEquals(2, ArtistSongLoader.getSongs(app, artistId("Asha R"), null).size());
        // All Songs, on the Playlists tab, shows the new name.
        click(main.findViewById(R.id.tab_playlists));
        // Row 1 of the Playlists tab is opened as All Songs, and its songs carry the new artist
        // name.
        click(row(main, R.id.playlist_view, 1));
        assertOpensAlbum(main, "Playlist", "All Songs", PlaylistDao.ALL_SONGS_ID);
        assertEquals(2, MusicData.songs.stream().filter(s -> "Asha R".equals(s.getArtist())).count());
    }

    @Test
    public void searchFiltersArtistsAndOpensTheFoundOne() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        EditText input = search.findViewById(R.id.search_input);
        assertEquals(ARTISTS, artistRows(search));

        // Matching ignores case, so "LAN" finds The Lanterns.
        input.setText("LAN");
        assertEquals(Arrays.asList("The Lanterns"), artistRows(search));
        input.setText("zz");
        assertEquals(new ArrayList<String>(), artistRows(search));
        // "a" matches Asha Rao and The Lanterns; "<unknown>" has no "a".
        input.setText("a");
        assertEquals(Arrays.asList("Asha Rao", "The Lanterns"), artistRows(search));

        click(row(search, R.id.artist_view, 1));
        assertOpensAlbum(search, "Artist", "The Lanterns", artistId("The Lanterns"));
    }

    @Test
    public void foundArtistsOverflowPlaysNextAndPlays() {
        playLanterns();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        ((EditText) search.findViewById(R.id.search_input)).setText("rao");
        overflow(search, 0, R.id.action_play_next);
        // On the search list the play-next item is titled Add to Queue.
        assertEquals("Add to Queue", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_play_next).getTitle());
        // As on the main tab, Asha Rao's songs go after the current Low Tide.
        assertEquals(Arrays.asList("Low Tide", "Morning Light", "Night Drive", "Paper Boats"), titles(MusicService.getQueue()));

        overflow(search, 0, R.id.action_play);
        followToPlayback(search);
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), titles(MusicService.getQueue()));
    }

    // A query typed while the search list reloads after a rename: the reload shows the renamed list.
    @Test
    public void foundArtistsRenamedWhileTypingReloadAsTheWholeRenamedList() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        EditText input = search.findViewById(R.id.search_input);
        input.setText("lan");
        overflow(search, 0, R.id.action_edit_artist_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_artist_name)).setText("Lanterns");
        // No idle before the new query, so the rename's reload and the typed query are both
        // pending when the looper runs.
        dialog.findViewById(R.id.btn_Edit_done).performClick();
        input.setText("a");
        idle();
        // The reload wins: the whole renamed list is shown, not the results for "a".
        assertEquals(Arrays.asList("<unknown>", "Asha Rao", "Lanterns"), artistRows(search));
    }

    // Each tab shows its fragment; a rename among the search results reloads the search list and,
    // once the main screen is shown again, its Artists tab.
    @Test
    public void tabsShowTheirFragmentsAndReloadAfterARenameOnTheSearchScreen() {
        click(main.findViewById(R.id.tab_artists));
        // Each tab puts its own fragment into main_container.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof ArtistFragment);
        click(main.findViewById(R.id.tab_playlists));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof PlaylistFragment);
        assertTrue(((RecyclerView) main.findViewById(R.id.playlist_view)).getChildCount() > 0);
        click(main.findViewById(R.id.tab_albums));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof AlbumsFragment);
        assertEquals(ALBUMS, rows(main, R.id.album_view, R.id.album_title));

        click(main.findViewById(R.id.tab_artists));
        // MainActivity is stopped before the rename, so its Artists tab cannot reload until it is
        // shown again.
        controller.pause().stop();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        ((EditText) search.findViewById(R.id.search_input)).setText("lan");
        overflow(search, 0, R.id.action_edit_artist_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_artist_name)).setText("Lanterns");
        click(dialog.findViewById(R.id.btn_Edit_done));
        List<String> renamed = Arrays.asList("<unknown>", "Asha Rao", "Lanterns");
        assertEquals(renamed, artistRows(search));
        // The reloaded rows are the whole list again, and a tap opens the artist it shows.
        click(row(search, R.id.artist_view, 2));
        assertOpensAlbum(search, "Artist", "Lanterns", artistId("Lanterns"));
        // The rename sets both static flags for the main screen.
        assertTrue(MainActivity.shouldRefreshArtists && MainActivity.albumsChanged);

        // While MainActivity is stopped, its list still shows the old names.
        assertEquals(ARTISTS, artistRows(main));
        controller.restart().start().resume();
        idle();
        assertEquals(renamed, artistRows(main));
        // The restart reloads the Artists tab and clears the flag.
        assertFalse(MainActivity.shouldRefreshArtists);
        click(main.findViewById(R.id.tab_albums));
        // Showing the Albums tab clears albumsChanged.
        assertFalse(MainActivity.albumsChanged);
    }
}

/*
 * Drives MainActivity's Playlists tab and AddSongInPlayListActivity through view clicks under
 * Robolectric, then checks both the rows on screen and what PlaylistDao, PlaylistSongDao and
 * MusicService hold. setUp builds the main activity over TestMedia's songs and then creates two
 * user playlists, Road and alpha, whose ids the tests keep. The helpers reach rows by child index,
 * which works because the RecyclerView under stubs builds one child per item, so child i is item
 * i. Each action that posts work to the main looper is followed by idle(), since Robolectric's
 * paused looper runs nothing until it is drained.
 */
package com.talverix.musicplayerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.AddSongInPlayListActivity;
import com.talverix.musicplayerapp.Album;
import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.MainActivity;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.TestMedia;
import com.talverix.musicplayerapp.album.PlaylistFragment;
import com.talverix.musicplayerapp.loaders.PlaylistDao;
import com.talverix.musicplayerapp.loaders.PlaylistSongDao;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Playlists tab of MainActivity (PlaylistFragment) and the add-songs screen, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /**
     * The three rows that head the tab before any user playlist; each name ends with a comma to
     * match the trailing comma that rows() appends.
     */
    private static final String BUILT_INS = "Most Played,All Songs,Recently Played,";
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Ids of the playlists setUp creates; in the tab's name order alpha is row 3 and Road is row
     * 4, after the three built-ins.
     */
    private long road, alpha;

    @Before
    public void setUp() {
        app = (Application) TestMedia.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs each AsyncTask's background work at once on the calling thread instead of on a pool
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        // Road's songs are stored in the order given, Paper Boats then Night Drive, which is the
        // play order later read back.
        road = playlist("Road", "Paper Boats", "Night Drive");
        alpha = playlist("alpha", "Low Tide");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Song song(String title) {
        // Matches the exact title in the loaded library; a missing one fails the test with the
        // title as its message rather than returning null.
        for (Song s : MusicData.allSongs) if (s.getTitle().equals(title)) return s;
        throw new AssertionError(title);
    }

    private long playlist(String name, String... titles) {
        long id = PlaylistCreator.createPlaylist(app, name);
        long[] ids = new long[titles.length];
        for (int i = 0; i < ids.length; i++) ids[i] = song(titles[i]).getId();
        // Adds all ids in one call, in the order of titles.
        PlaylistSongAdder.addSongsToPlaylist(app, ids, id);
        return id;
    }

    private static String titles(List<Song> songs) {
        List<String> t = new ArrayList<>();
        for (Song s : songs) t.add(s.getTitle());
        // Joined with no trailing comma, unlike rows(), so expected strings for the two helpers
        // differ in that.
        return String.join(",", t);
    }

    private static String rows(RecyclerView list, int textId) {
        StringBuilder b = new StringBuilder();
        // Reads every child in adapter order; with the RecyclerView under stubs that is every
        // item, not only the visible ones.
        for (int i = 0; i < list.getChildCount(); i++)
            b.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append(',');
        return b.toString();
    }

    private String userPlaylistsInDb() {
        StringBuilder b = new StringBuilder();
        // Lists user playlists in the order PlaylistDao returns them, which the create test shows
        // is creation order, not the tab's name order.
        for (Playlist p : PlaylistDao.getPlaylists(app, false)) b.append(p.name).append(',');
        return b.toString();
    }

    private RecyclerView playlistsTab() {
        // Drains the looper after the tab click so the fragment has loaded its rows before
        // playlist_view is read.
        main.findViewById(R.id.tab_playlists).performClick();
        idle();
        return main.findViewById(R.id.playlist_view);
    }

    private void popup(RecyclerView list, int row, int item) {
        // A long press opens the row's PopupMenu; ShadowPopupMenu keeps the last one shown, and
        // performIdentifierAction runs that item's listener as a tap would.
        list.getChildAt(row).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static Dialog nameDialog(String name, int button) {
        // Works on the most recent dialog, so the caller must have opened it just before;
        // returning it lets callers check isShowing afterwards.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_play_list_name)).setText(name);
        d.findViewById(button).performClick();
        idle();
        return d;
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private static void select(RecyclerView list, int... rows) {
        // Taps each row's checkbox in the given order, so tests can check that results follow list
        // order rather than tap order.
        for (int row : rows) list.getChildAt(row).findViewById(R.id.playlist_check).performClick();
    }

    /** Picks an item of MainActivity's selection-mode menu, as from the action bar or its overflow. */
    private void actionItem(int id) {
        // Fails the test when no selection-mode menu is on screen or it has no item with that id.
        assertTrue(actionItem(main.getWindow().getDecorView(), id));
        idle();
    }

    private static boolean actionItem(View v, int id) {
        // Only the ActionMenuView inside the framework's ActionBarContextView holds the
        // selection-mode items, so other menu views in the decor are skipped; the search is depth
        // first and stops at the first item handled.
        if (v instanceof ActionMenuView && v.getParent().getClass().getSimpleName().equals("ActionBarContextView"))
            return ((ActionMenuView) v).getMenu().performIdentifierAction(id, 0);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (actionItem(((ViewGroup) v).getChildAt(i), id)) return true;
        return false;
    }

    private <T extends Activity> T started(Activity from, Class<T> type) {
        // Takes the next queued start intent, so each call consumes one; a wrong target class
        // fails before the activity is built from that same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void startService() {
        // Builds MusicService from the start request the app queued and delivers onStartCommand
        // with flags 0 and start id 1, since Robolectric does not run started services by itself.
        Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void tabListsTheBuiltInsFirstThenTheUserPlaylistsByName() {
        // alpha sorts before Road, so the tab's name order ignores case; plain String order would
        // put Road first because 'R' comes before 'a'.
        assertEquals(BUILT_INS + "alpha,Road,", rows(playlistsTab(), R.id.playlist_name));
    }

    @Test
    public void createDialogAddsANewNameAndRefusesEmptyAndTakenOnes() {
        RecyclerView list = playlistsTab();
        main.findViewById(R.id.fabCreatePlaylist).performClick();
        assertEquals("Create new", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.save_playlis_as_heading)).getText().toString());
        // The padded name is stored trimmed as Mix, and an accepted done tap closes the dialog.
        assertFalse(nameDialog(" Mix ", R.id.btn_playlist_done).isShowing());
        assertEquals(BUILT_INS + "alpha,Mix,Road,", rows(list, R.id.playlist_name));

        main.findViewById(R.id.fabCreatePlaylist).performClick();
        // A blank name closes this dialog too, but creates nothing and shows the toast.
        assertFalse(nameDialog("  ", R.id.btn_playlist_done).isShowing());
        assertEquals("Playlist name cannot be empty", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.fabCreatePlaylist).performClick();
        // A taken name is refused: neither the tab nor the stored playlists gain a second Road.
        nameDialog("Road", R.id.btn_playlist_done);
        assertEquals(BUILT_INS + "alpha,Mix,Road,", rows(list, R.id.playlist_name));
        assertEquals("Road,alpha,Mix,", userPlaylistsInDb());
    }

    @Test
    public void renameFromThePopupShowsTheOldNameAndStoresTheNewOne() {
        RecyclerView list = playlistsTab();
        // Row 4 is Road, since alpha sorts ahead of it at row 3.
        popup(list, 4, R.id.action_edit);
        assertEquals("Road", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_play_list_name)).getText().toString());
        nameDialog("Beach", R.id.btn_playlist_done);
        // Beach now sorts after alpha.
        assertEquals(BUILT_INS + "alpha,Beach,", rows(list, R.id.playlist_name));
        assertEquals("Beach", PlaylistDao.getPlaylist(app, road).name);
        // Renaming keeps the songs and their play order.
        assertEquals("Paper Boats,Night Drive", titles(PlaylistSongDao.getSongs(app, road, "play_order")));
    }

    @Test
    public void deleteFromThePopupAfterConfirming() {
        RecyclerView list = playlistsTab();
        // Row 3 is alpha.
        popup(list, 3, R.id.action_delete);
        click(ShadowDialog.getLatestDialog(), R.id.btn_delete_ok);
        assertEquals(BUILT_INS + "Road,", rows(list, R.id.playlist_name));
        assertNull(PlaylistDao.getPlaylist(app, alpha));
        // Its song entries are removed with it.
        assertTrue(PlaylistSongDao.getSongs(app, alpha, "play_order").isEmpty());
    }

    @Test
    public void multiDeleteOfSelectedRowsKeepsTheBuiltIns() {
        // An empty playlist that sorts last, at row 5, after alpha (3) and Road (4).
        playlist("Zen");
        RecyclerView list = playlistsTab();
        // Selected bottom-up, with a built-in among them.
        select(list, 5, 0, 3);
        // Rows 5, 0 and 3 are Zen, Most Played and alpha; the built-in survives the delete while
        // both user playlists go.
        actionItem(R.id.main_delete);
        click(ShadowDialog.getLatestDialog(), R.id.btn_delete_ok);
        assertEquals(BUILT_INS + "Road,", rows(list, R.id.playlist_name));
        assertEquals("Road,", userPlaylistsInDb());
        // The adapter is static on PlaylistFragment, so its selection count is read straight from
        // the class.
        assertEquals(0, PlaylistFragment.adapter.getSelectedCount());
    }

    @Test
    public void deleteFromThePopupAfterAMultiDeleteClosedWithBackDeletesTheChosenPlaylist() {
        RecyclerView list = playlistsTab();
        select(list, 3);
        actionItem(R.id.main_delete);
        // Backing out of the confirm leaves alpha still selected; the popup delete of row 4 that
        // follows must remove Road alone, which the last check proves by alpha remaining.
        ShadowDialog.getLatestDialog().onBackPressed();
        popup(list, 4, R.id.action_delete);
        click(ShadowDialog.getLatestDialog(), R.id.btn_delete_ok);
        assertEquals("alpha,", userPlaylistsInDb());
    }

    @Test
    public void popupPlayStartsThePlaylistAndAddToQueueGoesAfterTheCurrentSong() {
        RecyclerView list = playlistsTab();
        popup(list, 4, R.id.action_play);
        Play play = started(main, Play.class);
        // The service only runs once built here from the start request the play action queued.
        startService();
        // Song sort of the play actions: by title.
        assertEquals("Night Drive,Paper Boats", titles(MusicService.getQueue()));
        // Stored order is Paper Boats then Night Drive, so Night Drive at the head shows the title
        // sort.
        assertTrue(MusicService.isPlaying());
        assertEquals("Night Drive", ((TextView) play.findViewById(R.id.song_title)).getText().toString());

        // Row 3 is alpha; its one song goes in right after the current song at position 0, ahead
        // of Paper Boats, and the position stays 0.
        popup(list, 3, R.id.action_play_next);
        assertEquals("Night Drive,Low Tide,Paper Boats", titles(MusicService.getQueue()));
        assertEquals(0, MusicService.getQueuePosition());
    }

    @Test
    public void selectionModePlaysAndShufflesTheSelectedPlaylistsInListOrder() {
        RecyclerView list = playlistsTab();
        // Road is ticked before alpha, yet alpha's Low Tide heads the queue.
        select(list, 4, 3);
        actionItem(R.id.main_play);
        started(main, Play.class);
        startService();
        assertEquals("Low Tide,Night Drive,Paper Boats", titles(MusicService.getQueue()));
        // Playing ends selection mode.
        assertEquals(0, PlaylistFragment.adapter.getSelectedCount());

        select(list, 3, 4);
        actionItem(R.id.main_shuffle);
        started(main, Play.class);
        List<Song> queue = new ArrayList<>(MusicService.getQueue());
        // Shuffle order is random, so the queue is sorted before the check and only which songs it
        // holds is compared.
        queue.sort((a, b) -> a.getTitle().compareTo(b.getTitle()));
        assertEquals("Low Tide,Night Drive,Paper Boats", titles(queue));

        // A playlist with no songs plays nothing and shows no song.
        main.findViewById(R.id.fabCreatePlaylist).performClick();
        nameDialog("Empty", R.id.btn_playlist_done);
        // Empty sorts between alpha and Road, so it is row 4 now.
        select(list, 4);
        actionItem(R.id.main_play);
        Play play = started(main, Play.class);
        startService();
        assertFalse(MusicService.isPlaying());
        assertEquals("", ((TextView) play.findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void rowTapOpensAlbumOnThePlaylist() {
        RecyclerView list = playlistsTab();
        // Taps within a second of the last one (at 0, as the host's clock is now) are ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.getChildAt(4).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Album.class.getName(), intent.getComponent().getClassName());
        assertEquals("Playlist", intent.getStringExtra("FRAGMENT_TYPE"));
        assertTrue(intent.getBooleanExtra("isFromPlaylist", false));
        assertEquals(4, intent.getIntExtra("POSITION", -1));
        assertEquals(road, intent.getLongExtra("ID", 0));
        Album album = Robolectric.buildActivity(Album.class, intent).setup().get();
        idle();
        // Album lists Road's songs by title, not in the stored play order Paper Boats, Night
        // Drive.
        assertEquals("Night Drive,Paper Boats,", rows(album.findViewById(R.id.album_list_view), R.id.song_title));
    }

    @Test
    public void addMoreSongsTicksThePlaylistsSongsAndAppendsTheNewlyTicked() {
        RecyclerView list = playlistsTab();
        popup(list, 4, R.id.add_more_songs);
        AddSongInPlayListActivity add = started(main, AddSongInPlayListActivity.class);
        RecyclerView songs = add.findViewById(R.id.rvSongList);
        assertEquals("Add to Road", ((TextView) add.findViewById(R.id.tvAdd)).getText().toString());
        int ticked = 0;
        // A ticked row is recognised by having a background; Road's two songs start ticked.
        for (int i = 0; i < songs.getChildCount(); i++) if (songs.getChildAt(i).getBackground() != null) ticked++;
        assertEquals(2, ticked);
        // Relies on the add screen listing MusicData.allSongs in the same order, so the song's
        // index there is its child index.
        songs.getChildAt(MusicData.allSongs.indexOf(song("Low Tide"))).performClick();
        add.findViewById(R.id.tvAdd).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new tick is appended after the two songs Road already held.
        assertEquals("Paper Boats,Night Drive,Low Tide", titles(PlaylistSongDao.getSongs(app, road, "play_order")));
    }

    /** The add screen as Album's add button opens it for an album: no playlist. */
    private AddSongInPlayListActivity addScreen() {
        // Built with no intent, so the activity has no target playlist.
        return Robolectric.buildActivity(AddSongInPlayListActivity.class).setup().get();
    }

    private AddSongInPlayListActivity addScreenWithoutPlaylist(String... tick) {
        AddSongInPlayListActivity add = addScreen();
        RecyclerView songs = add.findViewById(R.id.rvSongList);
        for (String title : tick) songs.getChildAt(MusicData.allSongs.indexOf(song(title))).performClick();
        // Taps Add after ticking; callers then check the toast or the playlist picker it opens.
        add.findViewById(R.id.tvAdd).performClick();
        return add;
    }

    @Test
    public void addWithoutPlaylistPicksAnExistingOne() {
        AddSongInPlayListActivity add = addScreenWithoutPlaylist();
        // Add with nothing ticked only shows a toast.
        assertEquals("Please select at least single song to add", ShadowToast.getTextOfLatestToast());
        add = addScreenWithoutPlaylist("Morning Light", "Low Tide");
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.play_list_view);
        // The picker's first row creates a playlist; the user playlists follow in creation order,
        // Road before alpha, unlike the tab's name order.
        assertEquals("Create Playlist,Road,alpha,", rows(picker, R.id.playlist_name));
        // Child 2 is alpha.
        picker.getChildAt(2).performClick();
        assertTrue(add.isFinishing());
        // Morning Light was ticked first, yet Low Tide is stored first.
        assertEquals("Low Tide,Morning Light", titles(PlaylistSongDao.getSongs(app, alpha, "play_order")));
    }

    @Test
    public void addWithoutPlaylistCreatesOneFromThePickersFirstEntry() {
        RecyclerView list = playlistsTab();
        AddSongInPlayListActivity add = addScreenWithoutPlaylist("Paper Boats");
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.play_list_view);
        // Child 0 is the Create Playlist entry, which opens the name dialog.
        picker.getChildAt(0).performClick();
        // A blank or taken name creates nothing: the name dialog stays open over the ticked songs.
        for (String refused : new String[]{" ", "Road"}) {
            // Unlike the tab's create dialog, a refused name here keeps the dialog showing and the
            // add screen open with its ticks.
            assertTrue(nameDialog(refused, R.id.btn_playlist_done).isShowing());
            assertFalse(add.isFinishing());
        }
        assertEquals("Playlist name cannot be empty", ShadowToast.getTextOfLatestToast());
        nameDialog("Fresh", R.id.btn_playlist_done);
        assertTrue(add.isFinishing());
        // The new playlist is the last entry of MusicData.allPlaylists.
        long fresh = MusicData.allPlaylists.get(MusicData.allPlaylists.size() - 1).id;
        assertEquals("Fresh", PlaylistDao.getPlaylist(app, fresh).name);
        assertEquals("Paper Boats", titles(PlaylistSongDao.getSongs(app, fresh, "play_order")));
        // Back on the main screen, the Playlists tab lists it.
        controller.pause().resume();
        // The list view taken before the add screen opened shows Fresh after the resume.
        assertEquals(BUILT_INS + "alpha,Fresh,Road,", rows(list, R.id.playlist_name));
    }

    @Test
    public void addScreenWithNoSongsOrNoStorageRightOpensWithoutCrashing() {
        // With no songs the screen still opens, and Add only shows a toast.
        MusicData.allSongs.clear();
        AddSongInPlayListActivity add = addScreenWithoutPlaylist();
        assertEquals("Please select at least single song to add", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Without the storage right the add screen finishes at once and starts MainActivity.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add = addScreen();
        assertTrue(add.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tick made before a search (on a row it hides) and one made on a search result both stay. */
    @Test
    public void ticksStayThroughASearch() {
        AddSongInPlayListActivity add = addScreen();
        RecyclerView songs = add.findViewById(R.id.rvSongList);
        // Ticks Morning Light before searching; the TIDE filter then hides its row.
        songs.getChildAt(MusicData.allSongs.indexOf(song("Morning Light"))).performClick();
        add.findViewById(R.id.searchView).performClick();
        EditText search = add.findViewById(R.id.et_search_text);
        // The match ignores case: TIDE leaves Low Tide alone at row 0.
        search.setText("TIDE");
        songs.getChildAt(0).performClick();
        // Refiltering with TID rebuilds the rows, so the background check shows that Low Tide's
        // tick survived.
        search.setText("TID");
        assertTrue(songs.getChildAt(0).getBackground() != null);
        add.findViewById(R.id.btnBack).performClick();
        // Back restores the full list; Add then opens the picker, whose child 1 is Road, after the
        // Create Playlist entry.
        add.findViewById(R.id.tvAdd).performClick();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.play_list_view)).getChildAt(1).performClick();
        // Both ticks are appended after Road's two songs.
        assertEquals("Paper Boats,Night Drive,Low Tide,Morning Light", titles(PlaylistSongDao.getSongs(app, road, "play_order")));
    }

    @Test
    public void searchFiltersTheRowsWithTheMatchAndSortDialogReorders() {
        AddSongInPlayListActivity add = addScreen();
        RecyclerView songs = add.findViewById(R.id.rvSongList);
        add.findViewById(R.id.searchView).performClick();
        // Tapping the search button shows the search bar.
        assertEquals(View.VISIBLE, add.findViewById(R.id.rlTopBarSearch).getVisibility());
        ((EditText) add.findViewById(R.id.et_search_text)).setText("TIDE");
        assertEquals("Low Tide,", rows(songs, R.id.song_title));
        Spanned title = (Spanned) ((TextView) songs.getChildAt(0).findViewById(R.id.song_title)).getText();
        Object span = title.getSpans(0, title.length(), Object.class)[0];
        // The span marks the match: "Low " is 4 characters, so Tide spans from 4 up to 8.
        assertEquals(4, title.getSpanStart(span));
        assertEquals(8, title.getSpanEnd(span));
        add.findViewById(R.id.btnBack).performClick();
        // Back clears the filter and all five library songs return.
        assertEquals(5, songs.getChildCount());

        add.findViewById(R.id.btn_sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.sort_by_artist).performClick();
        sort.findViewById(R.id.sort_by_descending).performClick();
        click(sort, R.id.btn_sort_done);
        assertFalse(sort.isShowing());
        // Descending by artist gives The Lanterns, Asha Rao, then <unknown>, which String order
        // puts last because '<' comes before the letters.
        assertEquals("The Lanterns,The Lanterns,Asha Rao,Asha Rao,<unknown>,", rows(songs, R.id.song_artist));
        // The sort choices are saved to Preferences and read back here through the add screen's
        // context.
        assertEquals(2, Preferences.getSortBy(add));
        assertEquals(2, Preferences.getSortOrder(add));
    }
}

/*
 * Exercises the Album screen's song actions both from a row's long-press popup and from the
 * selection mode reached by ticking rows. setUp installs the fixture media and grants storage
 * access. It makes AsyncTasks run inline and binds Album to a real MusicService instance that
 * already plays the library from index 1, with a play-next offset of 0. Helpers open Album the way
 * the launcher or PlaylistFragment would, drive popups and dialogs through Robolectric shadows,
 * and idle the main looper after each tap so the screen has handled it before the asserts. Results
 * are read back from the media library, the playlist tables, MusicService's static queue and the
 * intents Album launched.
 */
package com.talverix.musicplayerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Album;
import com.talverix.musicplayerapp.MainActivity;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.TestMedia;
import com.talverix.musicplayerapp.Beans.AlbumBeanNew;
import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.album.PlaylistFragment;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.loaders.AlbumLoader;
import com.talverix.musicplayerapp.loaders.PlaylistDao;
import com.talverix.musicplayerapp.loaders.PlaylistSongDao;
import com.talverix.musicplayerapp.playlists.PlaylistCreator;
import com.talverix.musicplayerapp.playlists.PlaylistSongAdder;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.PlayQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Album's song actions, through the long-press popup and through the selection mode's menu. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActionsTest {
    private Application app;
    private Album album;
    private ActivityController<Album> screen;
    private ServiceController<MusicService> running;
    private List<Song> library;

    @Before
    public void setUp() {
        // The result is cast because the application shadow calls below need an Application.
        app = (Application) TestMedia.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs every AsyncTask on the calling thread, so the loads and writes the screen starts
        // have finished when the tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A running service that Album binds to in onStart, playing the whole library from index 1.
        running = Robolectric.buildService(MusicService.class).create();
        // Registers this instance's binder, so Album's bindService connects to the already running
        // service rather than to a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), running.get().onBind(null));
        // Read once here as a snapshot; song() searches it, while librarySong() reads the library
        // afresh.
        library = MusicData.getSongsFromFolder(app, Environment.getExternalStorageDirectory().getPath(), true);
        MusicService.setQueue(library);
        MusicService.playSongAt(1);
        // Offset 0 means no play-next songs are waiting yet, which the play-next tests count from.
        PlayQueue.getInstance().setOffset(0);
    }

    // ---- helpers ----

    private void open(Intent intent) {
        // setup() runs create through resume, which includes Album's bind in onStart. The extras
        // decide whether an album or a playlist is shown.
        screen = Robolectric.buildActivity(Album.class, intent.setClass(app, Album.class)).setup();
        album = screen.get();
        idle();
    }

    /** The launcher first, as the app starts: Album is opened from its Albums tab. */
    private void openAlbumFromMain(String title) {
        Robolectric.buildActivity(MainActivity.class).setup();
        openAlbum(title);
    }

    private void openAlbum(String title) {
        // Every album with a matching title is opened. A missing title opens nothing and leaves
        // album unset.
        for (AlbumBeanNew a : AlbumLoader.getAlbums(app, "album_key")) {
            if (a.title.equals(title)) {
                open(new Intent().putExtra("ID", a.id).putExtra("ALBUM_NAME", title).putExtra("FRAGMENT_TYPE", "Album"));
            }
        }
    }

    /** A stored playlist's screen, as PlaylistFragment opens it (POSITION above the three built-ins). */
    private void openPlaylist(long id) {
        open(new Intent().putExtra("isFromPlaylist", true).putExtra("ID", id).putExtra("ALBUM_NAME", "Road")
                .putExtra("FRAGMENT_TYPE", "Playlist").putExtra("POSITION", 3));
    }

    private static void idle() {
        // Runs everything posted to the main looper, including results that the inline AsyncTasks
        // post back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int i) {
        // Counts only the children currently laid out, in screen order, which can differ from the
        // stored order of a playlist.
        return ((RecyclerView) album.findViewById(R.id.album_list_view)).getChildAt(i);
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = album.findViewById(R.id.album_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song s : songs) titles.add(s.getTitle());
        return titles;
    }

    private Song song(String title) {
        // Searches the setUp snapshot, so it still finds songs that were later deleted or renamed.
        // It returns null for an unknown title.
        for (Song s : library) if (s.getTitle().equals(title)) return s;
        return null;
    }

    /** The song with this title as the media library has it now, or null. */
    private Song librarySong(String title) {
        for (Song s : MusicData.getSongsFromFolder(app, Environment.getExternalStorageDirectory().getPath(), true)) {
            if (s.getTitle().equals(title)) return s;
        }
        return null;
    }

    private boolean inLibrary(String title) {
        return librarySong(title) != null;
    }

    private void pick(int itemId) {
        // Asserting visibility first makes a test fail when an action is hidden in this context,
        // instead of running a hidden item.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId).isVisible());
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private void longPress(int row, int itemId) {
        // performLongClick returns true only when a listener consumed it, which is what opens the
        // popup that pick reads.
        assertTrue(row(row).performLongClick());
        pick(itemId);
    }

    /** Ticks rows by their check picture, in the given order. */
    private void select(int... rows) {
        // Tapping a ticked row's check unticks it, so repeating a row undoes its tick.
        for (int r : rows) row(r).findViewById(R.id.song_check).performClick();
        idle();
    }

    /** The selection mode's title, or null when the mode is not shown. */
    private String modeTitle() {
        ArrayList<View> found = new ArrayList<>();
        // Matches any view whose text contains "selected" and returns the first shown one, so the
        // mode title must be the only such visible text.
        album.getWindow().getDecorView().findViewsWithText(found, "selected", View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown()) return ((TextView) v).getText().toString();
        return null;
    }

    /** Taps the selection mode's action view and picks an item of the popup it opens. */
    private void selectionAction(int itemId) {
        ArrayList<View> found = new ArrayList<>();
        album.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.More), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) found.get(0).getParent()).performClick();
        pick(itemId);
    }

    private static Dialog dialog() {
        // The latest dialog shown anywhere, so each call reads whatever the last tap opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** In the add-to-playlist dialog: row 0 creates a playlist with the name given, others pick a stored one. */
    private void choosePlaylist(int row, String newName) {
        ((RecyclerView) dialog().findViewById(R.id.play_list_view)).getChildAt(row).performClick();
        idle();
        // With no name, the row tap alone picks a stored playlist. With a name, the name dialog
        // opened from row 0 is filled in and confirmed.
        if (newName != null) {
            ((EditText) dialog().findViewById(R.id.et_play_list_name)).setText(newName);
            tap(dialog(), R.id.btn_playlist_done);
        }
    }

    private List<String> playlistTitles(String name) {
        for (Playlist p : PlaylistDao.getPlaylists(app, false)) {
            // Songs are read in play_order, so the list gives the order they were added. Returns
            // null when no playlist has that name.
            if (p.name.equals(name)) return titles(PlaylistSongDao.getSongs(app, p.id, "play_order"));
        }
        return null;
    }

    private long storedPlaylist(String name, String... songTitles) {
        long id = PlaylistCreator.createPlaylist(app, name);
        long[] ids = new long[songTitles.length];
        // song() returns null for an unknown title, so every title given must exist in the
        // library.
        for (int i = 0; i < ids.length; i++) ids[i] = song(songTitles[i]).getId();
        PlaylistSongAdder.addSongsToPlaylist(app, ids, id);
        return id;
    }

    private Intent sharedIntent() {
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Every share must carry the same link as its text; the helper fails the test when it is
        // missing.
        assertEquals("https://play.google.com/store/apps/details?id=com.blackplayer.mp3player.music", send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    private static Uri fileUri(Song song) {
        // Built from the song's absolute path, to compare against the file streams the share
        // sends.
        return Uri.parse("file://" + new File(song.getData()).getAbsolutePath());
    }

    // ---- add to playlist ----

    @Test
    public void popupAddsTheSongToANewPlaylist() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_playlists).performClick();
        openAlbum("Blue Hours");
        longPress(1, R.id.action_add_playlist);
        // Row 0 of the dialog creates the playlist, and album row 1 is Night Drive.
        choosePlaylist(0, "Road");
        assertEquals(Arrays.asList("Night Drive"), playlistTitles("Road"));
        // Back on the main screen, the Playlists tab lists it after the three built-ins.
        main.pause().resume();
        RecyclerView tab = main.get().findViewById(R.id.playlist_view);
        assertEquals("Road", ((TextView) tab.getChildAt(3).findViewById(R.id.playlist_name)).getText().toString());
    }

    @Test
    public void popupAddsTheSongToAStoredPlaylistOnce() {
        storedPlaylist("Mix", "Night Drive");
        openAlbum("Blue Hours");
        longPress(0, R.id.action_add_playlist);
        choosePlaylist(1, null);
        // Mix already holds Night Drive, so adding Morning Light and then Night Drive must skip
        // the repeat and leave two songs.
        longPress(1, R.id.action_add_playlist);
        choosePlaylist(1, null);
        assertEquals(Arrays.asList("Night Drive", "Morning Light"), playlistTitles("Mix"));
    }

    @Test
    public void selectionGoesToANewPlaylistInSelectionOrder() {
        openAlbumFromMain("Blue Hours");
        select(1, 0);
        selectionAction(R.id.mnuAddToPlaylist);
        choosePlaylist(0, " ");
        // A blank name creates nothing: the name dialog stays open over the selected songs.
        assertTrue(dialog().isShowing());
        assertEquals("2 selected", modeTitle());
        ((EditText) dialog().findViewById(R.id.et_play_list_name)).setText("Road");
        tap(dialog(), R.id.btn_playlist_done);
        // Selection order, not row order: row 1 was ticked before row 0, so Night Drive comes
        // first.
        assertEquals(Arrays.asList("Night Drive", "Morning Light"), playlistTitles("Road"));
        // Completing the action closes the selection mode.
        assertNull(modeTitle());
    }

    @Test
    public void selectionGoesToAStoredPlaylistWithoutRepeats() {
        storedPlaylist("Mix", "Night Drive");
        openAlbum("Blue Hours");
        select(1, 0);
        selectionAction(R.id.mnuAddToPlaylist);
        choosePlaylist(1, null);
        // Only Morning Light is new, and Night Drive stays once, in its stored place at the front.
        assertEquals(Arrays.asList("Night Drive", "Morning Light"), playlistTitles("Mix"));
        assertNull(modeTitle());
    }

    // ---- play next, add to queue ----

    @Test
    public void popupPlayNextGoesAfterTheCurrentSongAndEarlierPlayNexts() {
        openAlbum("Blue Hours");
        longPress(0, R.id.play_next);
        // Each later play next goes behind the earlier ones rather than straight after the current
        // song, so both follow index 1 in tap order and the offset ends at 3.
        longPress(1, R.id.play_next);
        List<String> queue = titles(MusicService.getQueue());
        assertEquals("Morning Light", queue.get(2));
        assertEquals("Night Drive", queue.get(3));
        assertEquals(library.size() + 2, queue.size());
        assertEquals(3, PlayQueue.getInstance().getOffset());
    }

    @Test
    public void popupPlayNextWhilePlayingTheLastSongGoesAfterItAndIntoAnEmptyQueue() {
        // Playing the queue's last song: position + offset passes the size, and the offset is cut to the queue's end.
        MusicService.playSongAt(library.size() - 1);
        openAlbum("Blue Hours");
        longPress(0, R.id.play_next);
        List<String> queue = titles(MusicService.getQueue());
        assertEquals(library.get(library.size() - 1).getTitle(), queue.get(library.size() - 1));
        assertEquals("Morning Light", queue.get(library.size()));

        // In an empty queue, the play-next song becomes the only entry.
        MusicService.setQueue(new ArrayList<>());
        MusicService.playSongAt(0);
        longPress(1, R.id.play_next);
        assertEquals(Arrays.asList("Night Drive"), titles(MusicService.getQueue()));
    }

    @Test
    public void playingAListAfterPlayNextsPutsTheNextPlayNextRightAfterTheTappedSong() {
        // The screen lists the playlist in its own row order, so the expected queue is built from
        // shownTitles rather than from the stored order.
        openPlaylist(storedPlaylist("Road", "Paper Boats", "Morning Light", "Low Tide", "Night Drive"));
        longPress(0, R.id.play_next);
        longPress(0, R.id.play_next);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // Tapping row 0 plays the shown list from its first row, replacing the queue that held the
        // two play nexts.
        row(0).performClick();
        idle();
        longPress(1, R.id.play_next);
        List<String> rows = shownTitles();
        // The queue is the shown list with row 1 repeated right after row 0. The earlier play
        // nexts went with the old queue, and the new one lands straight after the tapped song.
        assertEquals(Arrays.asList(rows.get(0), rows.get(1), rows.get(1), rows.get(2), rows.get(3)), titles(MusicService.getQueue()));
    }

    @Test
    public void selectionAddToQueueKeepsSelectionOrderAfterTheCurrentSong() {
        openAlbum("Blue Hours");
        select(1, 0);
        selectionAction(R.id.mnuAddToQueue);
        List<String> queue = titles(MusicService.getQueue());
        // Both songs are added after the current song at index 1, in tick order, so they sit at
        // indices 2 and 3.
        assertEquals(Arrays.asList("Night Drive", "Morning Light"), queue.subList(2, 4));
        assertNull(modeTitle());
    }

    @Test
    public void selectionPlayNextGoesRightAfterTheCurrentSong() {
        // Two play nexts are counted as already waiting, yet a selection play next still goes
        // straight to index 2 and raises the offset to 3.
        PlayQueue.getInstance().setOffset(2);
        openAlbum("Blue Hours");
        select(0);
        selectionAction(R.id.mnuPlayNext);
        assertEquals("Morning Light", MusicService.getQueue().get(2).getTitle());
        assertEquals(3, PlayQueue.getInstance().getOffset());
        // Into an empty queue, as before anything has played.
        MusicService.setQueue(new ArrayList<>());
        // The earlier action closed the mode, so row 1 is ticked anew.
        select(1);
        selectionAction(R.id.mnuPlayNext);
        assertEquals(Arrays.asList("Night Drive"), titles(MusicService.getQueue()));
    }

    // ---- edit tags ----

    @Test
    public void editTagsUpdatesTheLibraryAndTheList() {
        openAlbum("Blue Hours");
        longPress(0, R.id.edit_track_tag);
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.et_track_name)).setText("Morning Glory");
        ((EditText) edit.findViewById(R.id.et_artist_name)).setText("Nadia");
        tap(edit, R.id.btn_Edit_done);
        assertEquals("Nadia", librarySong("Morning Glory").getArtist());
        // Only title and artist were edited, so the song stays in its album.
        assertEquals("Blue Hours", librarySong("Morning Glory").getAlbum());
        // The old title is gone, so the edit rewrote the existing entry instead of adding one.
        assertFalse(inLibrary("Morning Light"));
        assertEquals(Arrays.asList("Morning Glory", "Night Drive"), shownTitles());
        // Title and artist edits flag songs and artists for a refresh on the main screen, while
        // the album flag stays clear.
        assertTrue(MainActivity.songsChanged);
        assertTrue(MainActivity.shouldRefreshArtists);
        assertFalse(MainActivity.albumsChanged);
    }

    // ---- delete, remove from playlist ----

    @Test
    public void popupDeleteRemovesTheSongFromLibraryListAndDisk() {
        openAlbum("Blue Hours");
        // The path is taken first, so the disk can be checked after the delete.
        File file = new File(song("Morning Light").getData());
        longPress(0, R.id.action_delete);
        tap(dialog(), R.id.btn_delete_ok);
        assertFalse(inLibrary("Morning Light"));
        assertFalse(file.exists());
        assertEquals(Arrays.asList("Night Drive"), shownTitles());
    }

    @Test
    public void selectionDeleteRemovesEverySelectedSong() {
        openAlbum("Blue Hours");
        select(0, 1);
        selectionAction(R.id.mnuDelete);
        tap(dialog(), R.id.btn_delete_ok);
        assertFalse(inLibrary("Morning Light"));
        assertFalse(inLibrary("Night Drive"));
        // Low Tide was never ticked, so it must survive: only ticked songs are deleted.
        assertTrue(inLibrary("Low Tide"));
        assertNull(modeTitle());
    }

    @Test
    public void popupRemoveFromPlaylistKeepsTheSongInTheLibrary() {
        openPlaylist(storedPlaylist("Road", "Paper Boats", "Night Drive", "Low Tide"));
        // Shown in title order while the stored play order is unchanged, so row 1 is Night Drive.
        assertEquals(Arrays.asList("Low Tide", "Night Drive", "Paper Boats"), shownTitles());
        longPress(1, R.id.action_remove);
        tap(dialog(), R.id.btn_delete_ok);
        assertEquals(Arrays.asList("Paper Boats", "Low Tide"), playlistTitles("Road"));
        assertEquals(Arrays.asList("Low Tide", "Paper Boats"), shownTitles());
        assertTrue(inLibrary("Night Drive"));
    }

    @Test
    public void selectionRemoveFromPlaylistRemovesEverySelectedSong() {
        openPlaylist(storedPlaylist("Road", "Paper Boats", "Night Drive", "Low Tide"));
        // Rows 2 and 0 are Paper Boats and Low Tide in the shown order, which leaves only Night
        // Drive.
        select(2, 0);
        selectionAction(R.id.mnuRemoveFromPlaylist);
        tap(dialog(), R.id.btn_delete_ok);
        assertEquals(Arrays.asList("Night Drive"), playlistTitles("Road"));
        assertEquals(Arrays.asList("Night Drive"), shownTitles());
        assertTrue(inLibrary("Paper Boats"));
        assertNull(modeTitle());
    }

    // ---- ringtone ----

    /** The write-settings grant behind Settings.System.canWrite, as the settings page gives it. */
    private void canWrite(boolean allowed) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes canWrite report false and MODE_ALLOWED makes it true.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private Uri ringtone() {
        return RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
    }

    private static Uri mediaUri(Song song) {
        // The ringtone is expected as the song's media-store URI, not as its file path.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
    }

    @Test
    public void popupSetsTheRingtone() {
        canWrite(true);
        openAlbum("Blue Hours");
        longPress(1, R.id.set_as_ringtone);
        assertEquals(mediaUri(song("Night Drive")), ringtone());
    }

    @Test
    public void selectionRingtoneAsksForWriteSettingsFirst() {
        canWrite(false);
        openAlbum("Blue Hours");
        // Morning Light ticked and unticked again: Night Drive is the one left.
        select(1, 0, 0);
        selectionAction(R.id.mnuSetAsRingtone);
        // Without the grant, Album asks for the write-settings page with a result request instead
        // of setting the ringtone.
        Intent ask = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertNull(ringtone());
        canWrite(true);
        // The ringtone is set only once the result arrives and the grant is now allowed.
        shadowOf(album).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(mediaUri(song("Night Drive")), ringtone());
    }

    // ---- share ----

    @Test
    public void popupShareSendsTheSongFileAndTheCard() {
        openAlbum("Blue Hours");
        longPress(1, R.id.share);
        Dialog share = dialog();
        // The share text is built from the song's title and artist.
        assertEquals("Listening to Night Drive by Asha Rao", ((TextView) share.findViewById(R.id.share_edit_text)).getText().toString());
        tap(share, R.id.btn_share_share);
        ArrayList<Uri> streams = sharedIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals(fileUri(song("Night Drive")), streams.get(0));
        // The second stream is the card image saved to a file. A non-empty file shows it was drawn
        // and written.
        assertTrue(new File(streams.get(1).getPath()).length() > 0);
    }

    @Test
    public void selectionShareOfOneSongSendsThatSong() {
        openAlbum("Blue Hours");
        select(1);
        selectionAction(R.id.mnuShare);
        tap(dialog(), R.id.btn_share_share);
        ArrayList<Uri> streams = sharedIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(fileUri(song("Night Drive")), streams.get(0));
        assertNull(modeTitle());
    }

    @Test
    public void selectionShareOfSeveralSongsListsThemAndSendsEach() {
        openAlbum("Blue Hours");
        select(1, 0);
        selectionAction(R.id.mnuShare);
        Dialog share = dialog();
        ViewGroup rows = share.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getChildCount());
        // The dialog lists one row per song, in selection order.
        assertEquals("Listening to Night Drive by Asha Rao", ((TextView) rows.getChildAt(0).findViewById(R.id.song_text)).getText().toString());
        tap(share, R.id.share_button);
        ArrayList<Uri> streams = sharedIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(fileUri(song("Night Drive")), fileUri(song("Morning Light"))), streams.subList(0, 2));
        // Three streams: the two songs in selection order, then the card.
        assertEquals(3, streams.size());
        assertNull(modeTitle());
    }

    // ---- selection mode ----

    @Test
    public void selectingOpensTheModeWithTheCountAndDeselectingAllClosesIt() {
        openAlbum("Blue Hours");
        select(0);
        assertEquals("1 selected", modeTitle());
        // While the mode is open, a plain tap on a row also ticks it.
        row(1).performClick();
        idle();
        assertEquals("2 selected", modeTitle());
        // Unticking both rows empties the selection, which closes the mode.
        select(0, 1);
        assertNull(modeTitle());
    }

    @Test
    public void playSelectionPlaysTheSelectedSongsInSelectionOrder() {
        openAlbum("Blue Hours");
        select(1, 0);
        selectionAction(R.id.mnuPlay);
        assertEquals(Arrays.asList("Night Drive", "Morning Light"), titles(MusicService.getQueue()));
        // The selection replaces the library queue and plays from position 0.
        assertEquals(0, MusicService.getQueuePosition());
        assertTrue(MusicService.isPlaying());
        assertEquals(Play.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertNull(modeTitle());
    }

    @Test
    public void backFromPlayingASelectionWithNothingPlayingTheActionsNameTheRows() {
        running.destroy(); // nothing playing yet
        openPlaylist(storedPlaylist("Road", "Paper Boats", "Night Drive", "Low Tide"));
        select(2, 1);
        selectionAction(R.id.mnuPlay);
        // The system runs the service Album started with the selection, while the player covers Album.
        Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Stopping and restarting Album stands for coming back from the player. The row actions
        // afterwards must still act on the songs the rows show.
        screen.pause().stop();
        screen.restart().start().resume();
        idle();

        select(0);
        selectionAction(R.id.mnuAddToQueue);
        // The played selection was Paper Boats then Night Drive. Low Tide is added after the
        // current song at index 0, so it lands between them.
        assertEquals(Arrays.asList("Paper Boats", "Low Tide", "Night Drive"), titles(MusicService.getQueue()));
        select(0);
        selectionAction(R.id.mnuShare);
        assertEquals("Listening to Low Tide by The Lanterns", ((TextView) dialog().findViewById(R.id.share_edit_text)).getText().toString());
        tap(dialog(), R.id.btn_share_share);
        select(2);
        // The share closed the mode, so a single new tick counts one.
        assertEquals("1 selected", modeTitle());
    }
}

/*
 * Tests the list adapters on a RecyclerView inside a bare Activity. It covers song selection and
 * ticking, the playing-song colour, playlist picker and tab modes, artist row callbacks and name
 * highlighting, and the album rename dialog. Each adapter is attached with setAdapter and its rows
 * are then read back as child views. Listener lambdas record the calls they receive in calls, so
 * one assert checks which callback fired, for which position and in what order.
 */
package com.talverix.musicplayerapp.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.AlbumBeanNew;
import com.talverix.musicplayerapp.Beans.Artist;
import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.adapters.AlbumAdapter;
import com.talverix.musicplayerapp.adapters.ArtistAdapter;
import com.talverix.musicplayerapp.adapters.PlaylistAdapter;
import com.talverix.musicplayerapp.adapters.SongAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Activity activity;
    private RecyclerView list;
    /**
     * A new list for each test instance, so recorded calls never carry over between tests.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
    }

    private static Song song(long id, String title) {
        // Each song's id is also used in its artist name and file path, so rows can be told apart.
        return new Song(id, title, 0, 0, "Artist " + id, "Album", "Rock", 1000L, id, "/music/" + id + ".mp3", 1, 10, 1);
    }

    private List<Song> songs() {
        return new ArrayList<>(Arrays.asList(song(1, "One"), song(2, "Two"), song(3, "Three")));
    }

    private View row(int position) {
        // Position maps straight to child index. This holds only while every item is shown as a
        // child in list order.
        return list.getChildAt(position);
    }

    @Test
    public void songSelectionKeepsSelectionOrderAndClears() {
        SongAdapter adapter = new SongAdapter(activity, songs());
        list.setAdapter(adapter);
        adapter.toggleSelection(2);
        adapter.toggleSelection(0);
        adapter.toggleSelection(1);
        // Position 0 is toggled twice, so it drops out. The selection keeps first-selection order,
        // so [2, 1] remains.
        adapter.toggleSelection(0);

        assertEquals(Arrays.asList(2, 1), adapter.getSelectedPositions());
        assertTrue(adapter.isSelected(1));
        assertFalse(adapter.isSelected(0));
        // Selected rows get a background, and clearSelection removes it again.
        assertNotNull(row(2).getBackground());

        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedCount());
        assertNull(row(2).getBackground());
    }

    @Test
    public void tapWithoutClickListenerTicksTheSong() {
        List<Song> songs = songs();
        SongAdapter adapter = new SongAdapter(activity, songs);
        list.setAdapter(adapter);

        // With no click listener, tapping a row ticks the song itself, but this does not count
        // toward the adapter's selection. Tapping the check box then unticks it.
        row(1).performClick();
        assertTrue(songs.get(1).isSelected);
        assertEquals(0, adapter.getSelectedCount());
        row(1).findViewById(R.id.song_check).performClick();
        assertFalse(songs.get(1).isSelected);
        assertEquals("Two", ((TextView) row(1).findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void songRowsReportToTheirListeners() {
        List<Song> songs = songs();
        SongAdapter adapter = new SongAdapter(activity, songs);
        adapter.setOnItemClickListener((v, p) -> calls.add("click " + p));
        adapter.setOnItemPlayListener((v, p) -> calls.add("select " + p));
        adapter.setOnItemLongClickListener((v, p) -> calls.add("long " + p));
        list.setAdapter(adapter);

        // With listeners set, a row tap goes to the click listener, the check box to the play
        // listener, and a long press to the long-click listener. A tap then no longer ticks the
        // song.
        row(0).performClick();
        row(1).findViewById(R.id.song_check).performClick();
        row(2).performLongClick();

        assertEquals(Arrays.asList("click 0", "select 1", "long 2"), calls);
        assertFalse(songs.get(0).isSelected);
    }

    @Test
    public void playingSongIsDrawnInColourOnceHighlighted() {
        List<Song> songs = songs();
        // The queue's current song becomes Three, which is also item 2 of the list.
        MusicService.setQueue(Arrays.asList(song(9, "Other"), songs.get(2)));
        MusicService.playSongAt(1);
        // Highlighting is turned on only while the rows are bound. The finally block resets both
        // statics so later tests see the defaults.
        SongAdapter.highlightPlaying = true;
        try {
            list.setAdapter(new SongAdapter(activity, songs));
        } finally {
            SongAdapter.highlightPlaying = false;
            MusicService.setQueue(new ArrayList<Song>());
            MusicService.playSongAt(0);
        }
        int playing = activity.getResources().getColor(R.color.playing_text);
        assertEquals(playing, ((TextView) row(2).findViewById(R.id.song_title)).getCurrentTextColor());
        assertNotEquals(playing, ((TextView) row(1).findViewById(R.id.song_title)).getCurrentTextColor());
    }

    @Test
    public void pickerShowsTheCreateEntryAndReportsItsTap() {
        List<Playlist> playlists = new ArrayList<>(Arrays.asList(new Playlist(-7, "Create Playlist"), new Playlist(4, "Road")));
        // With false, the adapter runs as a picker. The asserts show the check view visible on the
        // create entry and gone on the plain playlist row.
        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlists, false);
        adapter.setOnItemClickListener((v, p) -> calls.add("click " + p));
        list.setAdapter(adapter);

        assertEquals(View.VISIBLE, row(0).findViewById(R.id.playlist_check).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.playlist_check).getVisibility());
        row(0).performClick();
        assertEquals(Arrays.asList("click 0"), calls);
    }

    @Test
    public void playlistTabSelectionTogglesAndExits() {
        List<Playlist> playlists = new ArrayList<>(Arrays.asList(new Playlist(1, "Most Played"), new Playlist(2, "All Songs"), new Playlist(9, "Mine")));
        // With true, the adapter runs as the playlist tab. A check-box tap goes to the play
        // listener and a long press to the long-click listener.
        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlists, true);
        adapter.setOnItemPlayListener((v, p) -> calls.add("play " + p));
        adapter.setOnItemLongClickListener((v, p) -> calls.add("long " + p));
        list.setAdapter(adapter);
        row(2).findViewById(R.id.playlist_check).performClick();
        row(1).performLongClick();
        assertEquals(Arrays.asList("play 2", "long 1"), calls);

        // As the asserts show, removeItem toggles a position in the selection: 2 and 0 are added
        // in that order, and calling it for 2 again leaves one entry.
        adapter.removeItem(2);
        adapter.removeItem(0);
        List<Integer> selected = adapter.getSelectedPositions();
        // Clearing the returned list leaves the adapter's selection as it was, so the adapter
        // hands out a separate list.
        selected.clear();
        assertEquals(Arrays.asList(2, 0), adapter.getSelectedPositions());
        adapter.removeItem(2);
        assertEquals(1, adapter.getSelectedCount());

        // refreshItems empties the selection.
        adapter.refreshItems();
        assertEquals(0, adapter.getSelectedCount());
    }

    @Test
    public void artistRowsReachTheRightCallbacks() {
        List<Artist> artists = new ArrayList<>(Arrays.asList(new Artist(5, "Adele", 1, 2, 1, 3), new Artist(6, "Muse", 1, 1, 0, 0)));
        ArtistAdapter adapter = new ArtistAdapter(new Fragment(), artists);
        adapter.setOnItemClickListener((v, p) -> calls.add("click " + p));
        adapter.setOnItemLongClickListener((v, p) -> calls.add("long " + p));
        adapter.setOnItemOverflowClickListener((v, p) -> calls.add("overflow " + p));
        list.setAdapter(adapter);

        row(1).performClick();
        row(0).performLongClick();
        // The overflow button reports separately from a tap on the row itself.
        row(1).findViewById(R.id.artist_overflow).performClick();
        assertEquals(Arrays.asList("click 1", "long 0", "overflow 1"), calls);

        Spanned name = (Spanned) ((TextView) row(0).findViewById(R.id.artist_name)).getText();
        // In the first artist's name, the coloured span runs from index 1 to 3, the same numbers
        // as that artist's last two constructor values.
        ForegroundColorSpan match = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(1, name.getSpanStart(match));
        assertEquals(3, name.getSpanEnd(match));
    }

    @Test
    public void albumEditButtonOpensTheRenameDialogWiredToTheFragment() {
        List<AlbumBeanNew> albums = new ArrayList<>(Arrays.asList(new AlbumBeanNew(11, "Blue"), new AlbumBeanNew(12, "Red")));
        AlbumAdapter adapter = new AlbumAdapter(v -> calls.add("edit " + v.getId()), albums);
        list.setAdapter(adapter);

        // The edit button records which album and which position are being edited, fills the input
        // with the current title and shows the dialog. The done button is wired to the listener
        // passed to the adapter, which receives the button view itself.
        row(1).findViewById(R.id.album_edit).performClick();
        assertEquals(12, adapter.editAlbumId);
        assertEquals(1, adapter.editPosition);
        assertEquals("Red", adapter.albumNameInput.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == adapter.editDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_Edit_done).performClick();
        assertEquals(Arrays.asList("edit " + R.id.btn_Edit_done), calls);
    }
}

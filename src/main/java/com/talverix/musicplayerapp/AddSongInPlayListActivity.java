/*
 * Lets the user tick songs from the library and add them to a playlist, either the one whose id
 * came in the launching intent or one chosen or created in a dialog. loadSongs fills the shared
 * songs list from MusicData and sets the first ticks. filterSongs and applySort narrow or reorder
 * that list and hand it to the SongAdapter. The tick is the isSelected flag on each Song, so the
 * list objects, the adapter and MusicData share it. The add button, the playlist dialog and the
 * save dialog read the ticks from the adapter's list and pass their ids to PlaylistSongAdder.
 */
package com.talverix.musicplayerapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.adapters.PlaylistAdapter;
import com.talverix.musicplayerapp.adapters.SongAdapter;
import com.talverix.musicplayerapp.loaders.PlaylistDao;
import com.talverix.musicplayerapp.loaders.PlaylistSongDao;
import com.talverix.musicplayerapp.album.PlaylistFragment;
import com.talverix.musicplayerapp.playlists.PlaylistCreator;
import com.talverix.musicplayerapp.playlists.PlaylistSongAdder;
import com.talverix.musicplayerapp.history.MostPlayedLoader;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

public class AddSongInPlayListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The list on screen. loadSongs and filterSongs replace it with a new ArrayList rather than
     * clearing it, so each change is followed by songAdapter.setSongs to hand over the new
     * reference.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private Dialog sortDialog;
    private Dialog saveDialog;
    private RecyclerView songList;
    private RecyclerView playListView;
    private TextView albumTitle;
    private TextView addButton;
    private SongAdapter songAdapter;
    private LinearLayout sortHolder;
    private TextView sortHeading;
    private RadioButton sortByName;
    private RadioButton sortByArtist;
    private RadioButton sortByAlbum;
    private RadioButton sortByMostPlayed;
    private RadioButton sortByDateAdded;
    private RadioButton sortAscending;
    private RadioButton sortDescending;
    private TextView sortDoneButton;
    private TextView sortCancelButton;
    private ImageView backButton;
    private ImageView searchBackButton;
    private ImageView sortButton;
    private EditText searchText;
    private ImageView searchCloseButton;
    private RelativeLayout searchBar;
    private RelativeLayout topBar;
    /**
     * Drawable resource read from Preferences in onCreate and used as the background of the main
     * layout and of all three dialogs.
     */
    private int backgroundRes;
    private RelativeLayout mainLayout;
    private ImageView saveDialogImage;
    private TextView saveHeading;
    private TextView saveNameLabel;
    private LinearLayout createNewPlaylistRow;
    private EditText playlistNameInput;
    private TextView cancelSaveButton;
    private TextView doneSaveButton;
    private Dialog addToPlaylistDialog;
    /**
     * Row 0 is always a placeholder built in loadPlaylists, not a stored playlist; the item click
     * listener treats position 0 as the create-new action.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private ImageView addToPlaylistImage;
    private TextView addToPlaylistHeading;
    private ImageView sortDialogImage;
    private LinearLayout playListMenu;
    private ImageView addToPlaylistBackground;
    private PlaylistAdapter playlistAdapter;
    /**
     * Zero or less (the intent default is 0) means no target playlist: the add button reads
     * Continue and opens the playlist dialog. A positive id makes the add button write straight
     * into that playlist.
     */
    private long selectedPlaylistId = 0;
    private String selectedPlaylistName;
    private TextView albumName;
    private ImageView searchIcon;

    /**
     * The incoming sortBy and sortOrder are the stored preferences and act only as fallbacks: any
     * checked radio button overrides them. Each choice except most played is written back to
     * Preferences at once, even when the list is empty and nothing gets sorted.
     */
    private void applySort(int sortBy, int sortOrder) {
        // Most played replaces the list with another set of songs, so the full list is reloaded
        // before any other order is applied.
        if (Preferences.getSortBy(this) == 6) {
            songs.clear();
            loadSongs();
        }
        if (sortByName.isChecked()) {
            sortBy = 1;
            Preferences.setSortBy(this, 1);
        }
        if (sortByArtist.isChecked()) {
            sortBy = 2;
            Preferences.setSortBy(this, 2);
        }
        if (sortByAlbum.isChecked()) {
            sortBy = 3;
            Preferences.setSortBy(this, 3);
        }
        if (sortByDateAdded.isChecked()) {
            sortBy = 5;
            Preferences.setSortBy(this, 5);
        }
        // Unlike the other options, most played is not stored here; it is saved only once the
        // most-played list turns out to be non-empty.
        if (sortByMostPlayed.isChecked()) {
            sortBy = 6;
        }

        if (sortAscending.isChecked()) {
            sortOrder = 1;
            Preferences.setSortOrder(this, 1);
        }
        if (sortDescending.isChecked()) {
            sortOrder = 2;
            Preferences.setSortOrder(this, 2);
        }
        // With an empty list nothing is sorted and the adapter is not updated.
        if (!songs.isEmpty()) {
            switch (sortBy) {
                case 1:
                    if (sortOrder == 1) {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                // Titles are lowercased before comparing, so "abba" and "ABBA"
                                // compare as equal and keep their relative order, since
                                // Collections.sort is stable.
                                return first.getTitle().toLowerCase().compareTo(second.getTitle().toLowerCase());
                            }
                        });
                    } else {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                // The descending branches swap the arguments instead of negating
                                // the result, which gives the reverse order with the same tie
                                // handling.
                                return second.getTitle().toLowerCase().compareTo(first.getTitle().toLowerCase());
                            }
                        });
                    }
                    break;
                case 2:
                    if (sortOrder == 1) {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                return first.getArtist().toLowerCase().compareTo(second.getArtist().toLowerCase());
                            }
                        });
                    } else {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                return second.getArtist().toLowerCase().compareTo(first.getArtist().toLowerCase());
                            }
                        });
                    }
                    break;
                case 3:
                    // A song with no album always compares as smaller than a song with one,
                    // whatever the chosen order; two songs without one compare as equal.
                    if (sortOrder == 1) {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                if (first == null || first.getAlbum() == null) {
                                    return second == null || second.getAlbum() == null ? 0 : -1;
                                }
                                if (second == null || second.getAlbum() == null) {
                                    return 1;
                                } else {
                                    return first.getAlbum().toLowerCase().compareTo(second.getAlbum().toLowerCase());
                                }
                            }
                        });
                    } else {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                if (first == null || first.getAlbum() == null) {
                                    return second == null || second.getAlbum() == null ? 0 : -1;
                                }
                                if (second == null || second.getAlbum() == null) {
                                    return 1;
                                } else {
                                    return second.getAlbum().toLowerCase().compareTo(first.getAlbum().toLowerCase());
                                }
                            }
                        });
                    }
                    break;
                // No radio button sets 4, so this branch runs only when the stored preference is
                // already 4 and no button is checked. It orders by getLength, compared after
                // unboxing.
                case 4:
                    if (sortOrder == 1) {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                Long firstLength = first.getLength();
                                Long secondLength = second.getLength();
                                if (firstLength > secondLength) {
                                    return 1;
                                } else if (firstLength < secondLength) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                    } else {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                Long secondLength = second.getLength();
                                Long firstLength = first.getLength();
                                if (secondLength > firstLength) {
                                    return 1;
                                } else if (secondLength < firstLength) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                    }
                    break;
                case 5:
                    if (sortOrder == 1) {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                // Ordered by the natural compareTo of whatever getDateAdded
                                // returns.
                                return first.getDateAdded().compareTo(second.getDateAdded());
                            }
                        });
                    } else {
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song first, Song second) {
                                return second.getDateAdded().compareTo(first.getDateAdded());
                            }
                        });
                    }
                    break;
                case 6:
                    // sortOrder plays no part here: the order is the one MostPlayedLoader returns.
                    // A failure in the loader is printed and then handled the same as an empty
                    // result.
                    ArrayList<Song> songsList = new ArrayList<>();
                    try {
                        songsList.addAll(new MostPlayedLoader().getMostPlayedSongs(this));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // If the most-played list is empty, songs stays as it is, any earlier sort is
                    // kept, and the preference is left unchanged.
                    if (songsList.size() > 0) {
                        songs.clear();
                        songs.addAll(songsList);
                        Preferences.setSortBy(this, 6);
                    } else {
                        Toast.makeText(this, "Most Played List Not Available", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // This runs for every branch, including case 6 when nothing changed.
            songAdapter.setSongs(songs);
        }
    }

    /**
     * Each query reloads the full list first, so it filters the whole library rather than the
     * previous result. Matches are rebuilt as new Song objects that carry the match start and end
     * for the adapter, and the tick of the library song.
     */
    private void filterSongs(String query) {
        // The ticks made on the shown rows (copies while a search is on) go back to the library's
        // songs first, which keep them through the reload.
        for (int i = 0; i < songs.size(); i++) {
            // The ids are matched by a nested scan, so the cost grows with shown songs times
            // library songs.
            for (int j = 0; j < MusicData.allSongs.size(); j++) {
                if (MusicData.allSongs.get(j).getId() == songs.get(i).getId()) {
                    MusicData.allSongs.get(j).isSelected = songs.get(i).isSelected;
                }
            }
        }
        // The reload reads the ticks written back above, because loadSongs keeps isSelected on
        // reloads after the first.
        loadSongs();
        // If the reload leaves songs empty, the adapter keeps its previous list.
        if (!songs.isEmpty()) {
            ArrayList<Song> list = new ArrayList<>();
            list.addAll(songs);
            songs = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Song song = list.get(i);
                String songName = song.getTitle();
                try {
                    if (songName.toLowerCase().contains(query.toLowerCase())) {
                        // Worked example: title "Hello World" with query "wor" gives index 6 and
                        // matchEnd 9, the exclusive end of the match. An empty query matches every
                        // title, with 0 and 0.
                        int index = songName.toLowerCase().indexOf(query.toLowerCase());
                        int matchEnd = index + query.length();
                        if (index != -1) {
                            songs.add(new Song(song.getId(), songName, index, matchEnd, song.getArtist(), song.getAlbum(), song.getGenre(), song.getLength(), song.getDateAdded(), song.getData(), song.getAlbumId(), song.getSize(), song.getArtistId()));
                        } else {
                            songs.add(new Song(song.getId(), songName, 0, 0, song.getArtist(), song.getAlbum(), song.getGenre(), song.getLength(), song.getDateAdded(), song.getData(), song.getAlbumId(), song.getSize(), song.getArtistId()));
                        }
                        // The copy takes its tick from the reloaded song, so a match can be ticked
                        // or unticked while the search is on.
                        songs.get(songs.size() - 1).isSelected = song.isSelected;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            songAdapter.setSongs(songs);
        }
    }

    /**
     * Static helper that hides the soft keyboard for the window of the given view. A null view is
     * ignored. If the input service is missing, requireNonNull throws.
     */
    public static void hideKeyBoard(View v) {

        if (v != null) {
            InputMethodManager manager = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(manager).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Rebuilds playlists in place when it already exists, so the list reference passed to
     * PlaylistAdapter in onCreate stays valid.
     */
    private void loadPlaylists() {
        List<Playlist> storedPlaylists = new ArrayList<>(PlaylistDao.getPlaylists(this, false));
        if (playlists == null) {
            playlists = new ArrayList<>();
        } else {
            playlists.clear();
        }
        // The placeholder id -7 is never looked up; the item click handler detects this row by its
        // position 0.
        playlists.add(new Playlist(-7, getResources().getString(R.string.Create_Playlist)));
        if (storedPlaylists.size() > 0) {
            for (int i = 0; i < storedPlaylists.size(); i++) {
                // Each stored playlist is copied into a new Playlist that carries only id, name
                // and date added.
                Playlist playlist = new Playlist(storedPlaylists.get(i).id, storedPlaylists.get(i).name);
                playlist.setDateAdded(storedPlaylists.get(i).getDateAdded());
                playlists.add(playlist);
            }
        }
    }

    /**
     * Sets the radio buttons from the stored preferences. Any sortBy value other than 1, 2, 3, 5
     * and 6 (4 included) falls back to title. Any sortOrder other than 1 shows descending.
     */
    private void updateSortChecks() {
        if (Preferences.getSortBy(this) == 1) {
            sortByName.setChecked(true);
            sortByArtist.setChecked(false);
            sortByAlbum.setChecked(false);
            sortByDateAdded.setChecked(false);
            sortByMostPlayed.setChecked(false);
        } else if (Preferences.getSortBy(this) == 2) {
            sortByName.setChecked(false);
            sortByArtist.setChecked(true);
            sortByAlbum.setChecked(false);
            sortByDateAdded.setChecked(false);
            sortByMostPlayed.setChecked(false);
        } else if (Preferences.getSortBy(this) == 3) {
            sortByName.setChecked(false);
            sortByArtist.setChecked(false);
            sortByAlbum.setChecked(true);
            sortByDateAdded.setChecked(false);
            sortByMostPlayed.setChecked(false);
        } else if (Preferences.getSortBy(this) == 5) {
            sortByName.setChecked(false);
            sortByArtist.setChecked(false);
            sortByAlbum.setChecked(false);
            sortByDateAdded.setChecked(true);
            sortByMostPlayed.setChecked(false);
        } else if (Preferences.getSortBy(this) == 6) {
            sortByName.setChecked(false);
            sortByArtist.setChecked(false);
            sortByAlbum.setChecked(false);
            sortByDateAdded.setChecked(false);
            sortByMostPlayed.setChecked(true);
        } else {
            sortByName.setChecked(true);
            sortByArtist.setChecked(false);
            sortByAlbum.setChecked(false);
            sortByDateAdded.setChecked(false);
            sortByMostPlayed.setChecked(false);
        }
        if (Preferences.getSortOrder(this) == 1) {
            sortAscending.setChecked(true);
            sortDescending.setChecked(false);
        } else {
            sortAscending.setChecked(false);
            sortDescending.setChecked(true);
        }
    }

    /**
     * Rebuilds songs only when the WRITE_EXTERNAL_STORAGE check equals PERMISSION_GRANTED.
     * Otherwise songs is left as it was (empty before the first load). The ticks are set on the
     * first load only; later reloads keep the ones the user made.
     */
    private void loadSongs() {
        // onCreate calls this before it assigns songAdapter, so only that first call sees null.
        // That is why ticks are reset then and kept on every later call.
        boolean firstLoad = songAdapter == null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager
                .PERMISSION_GRANTED) {
            songs = new ArrayList<>();
            List<Song> songsList = new ArrayList<>();
            // With no target playlist, songsList stays an empty list and the new-playlist branch
            // below is taken.
            if (selectedPlaylistId > 0) {
                songsList = PlaylistSongDao.getSongs(this, selectedPlaylistId, PlaylistSongDao.PLAY_ORDER);
            }
            // If MusicData.allSongs is null or empty, songs stays empty, even in new-playlist mode
            // where songsForNewPlaylist would be used.
            if (MusicData.allSongs != null && !MusicData.allSongs.isEmpty()) {
                if (songsList != null && !songsList.isEmpty()) {
                    // Each library song is checked by id against the playlist's songs. Matches are
                    // pre-ticked on the first load. isSelected is written on the objects held by
                    // MusicData, so every other holder of those objects sees the same flag.
                    for (int i = 0; i < MusicData.allSongs.size(); i++) {
                        boolean foundThatSong = false;
                        Song song = MusicData.allSongs.get(i);
                        for (int j = 0; j < songsList.size(); j++) {
                            if (songsList.get(j).getId() == song.getId()) {
                                foundThatSong = true;
                                break;
                            }
                        }
                        if (firstLoad && foundThatSong) {
                            song.isSelected = true;
                        } else if (firstLoad) {
                            song.isSelected = false;
                        }
                        songs.add(song);
                    }
                } else {
                    // The target playlist has no songs yet, so no song starts ticked. On later
                    // loads every song keeps its current tick.
                    if (selectedPlaylistId > 0) {
                        for (int i = 0; i < MusicData.allSongs.size(); i++) {
                            Song song = MusicData.allSongs.get(i);
                            song.isSelected = song.isSelected && !firstLoad;
                            songs.add(song);
                        }
                    } else {
                        // New-playlist mode lists MusicData.songsForNewPlaylist rather than the
                        // whole library, though the guard above still needs allSongs to be
                        // non-empty.
                        for (int i = 0; i < MusicData.songsForNewPlaylist.size(); i++) {
                            Song song = MusicData.songsForNewPlaylist.get(i);
                            song.isSelected = song.isSelected && !firstLoad;
                            songs.add(song);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A gone top bar means the search bar is open. Back then closes the search instead of
        // leaving. Clearing the text fires the TextWatcher, which calls filterSongs with an empty
        // query and so restores every title.
        if (topBar.getVisibility() == View.GONE) {
            searchText.setText("");
            topBar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            Objects.requireNonNull((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sort:
                // Blurry captures the main layout and blurs it asynchronously into the dialog's
                // background image, so the dialog may show before the blur lands.
                Blurry.with(this).radius(7).sampling(8).async().capture(mainLayout).into(sortDialogImage);
                sortDialog.show();
                break;
            case R.id.btn_sort_done:

                // The stored preferences are only fallbacks; applySort reads the radio buttons the
                // user just set.
                applySort(Preferences.getSortBy(this), Preferences.getSortOrder(this));
                sortDialog.dismiss();
                break;
            case R.id.btn_sort_cancel:
                sortDialog.dismiss();
                // Resets the radio buttons to the stored preferences, so choices made in the
                // dialog and then cancelled do not show the next time it opens.
                if (Preferences.getSortOrder(this) == 1) {
                    sortAscending.setChecked(true);
                    sortDescending.setChecked(false);
                } else {
                    sortAscending.setChecked(false);
                    sortDescending.setChecked(true);
                }
                updateSortChecks();
                break;
            case R.id.btn_playlist_done:
                // -5 marks that no creation was attempted (a blank name). The check below also
                // treats -1 from createPlaylist as no playlist made.
                long playlistId = -5;
                if (playlistNameInput.getText() != null) {
                    String playlistName = playlistNameInput.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        playlistId = PlaylistCreator.createPlaylist(this, playlistName);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.PlayList_Name_cannot_be_empty), Toast.LENGTH_SHORT).show();
                    }
                }
                if (playlistId != -5 && playlistId != -1) {
                    // Calls the adapter held in a static field of PlaylistFragment. This assumes
                    // that fragment has already set it; a null adapter would throw here.
                    PlaylistFragment.adapter.notifyDataSetChanged();
                    // The new playlist is read back by id and appended to the two shared MusicData
                    // lists and to this screen's list, so other screens see it without reloading.
                    Playlist playlist = PlaylistDao.getPlaylist(this, playlistId);
                    MusicData.allPlaylists.add(playlist);
                    MusicData.userPlaylists.add(playlist);
                    playlists.add(playlist);
                    List<Song> currentSongs = new ArrayList<>();
                    // Ticks are read from the adapter's own list. While a search is on, only
                    // ticked songs that match the query are added.
                    for (int i = 0; i < songAdapter.songs.size(); i++) {
                        if (songAdapter.songs.get(i).isSelected) {
                            currentSongs.add(songAdapter.songs.get(i));
                        }
                    }
                    if (!currentSongs.isEmpty()) {
                        // Ids are passed in the order of the adapter's list, which reflects the
                        // current sort.
                        long[] songIds = new long[currentSongs.size()];
                        for (int i = 0; i < currentSongs.size(); i++) {
                            songIds[i] = currentSongs.get(i).getId();
                        }
                        PlaylistSongAdder.addSongsToPlaylist(this, songIds, playlistId);
                    }
                } else {
                    // Nothing was created (a blank or taken name): the dialog stays open over the
                    // ticked songs, for another name.
                    return;
                }
                saveDialog.dismiss();
                Toast.makeText(this, "Songs added to playlist", Toast.LENGTH_SHORT).show();
                // On success the activity closes without setting a result code, unlike the direct
                // add below.
                this.finish();
                break;
            case R.id.btn_playlist_cancel:
                Log.e("Case", " 29");
                saveDialog.dismiss();
                break;
            case R.id.tvAdd:
                // Ticks come from the adapter's list, so while a search is on, ticked songs hidden
                // by the query are not counted.
                List<Song> list = new ArrayList<>();
                for (int i = 0; i < songAdapter.songs.size(); i++) {
                    if (songAdapter.songs.get(i).isSelected) {
                        list.add(songAdapter.songs.get(i));
                    }
                }
                if (!list.isEmpty()) {
                    // In playlist mode the songs go straight into the target playlist. Otherwise
                    // the playlist dialog lets the user pick or create one.
                    if (selectedPlaylistId > 0) {
                        List<Song> selectedSongs = new ArrayList<>(list);
                        for (int i = 0; i < selectedSongs.size(); i++) {
                            // Removes later songs that repeat an id and keeps the first. The j--
                            // keeps the index on the element that moved down. Example: ids 4, 7,
                            // 4, 9 become 4, 7, 9.
                            for (int j = i + 1; j < selectedSongs.size(); j++) {
                                if (selectedSongs.get(i).getId() == selectedSongs.get(j).getId()) {
                                    selectedSongs.remove(j);
                                    j--;
                                }
                            }
                        }
                        if (selectedSongs.size() > 0) {
                            long[] songIds = new long[selectedSongs.size()];
                            for (int i = 0; i < selectedSongs.size(); i++) {
                                songIds[i] = selectedSongs.get(i).getId();
                            }
                            PlaylistSongAdder.addSongsToPlaylist(this, songIds, selectedPlaylistId);
                        }
                        Toast.makeText(this, "Songs added to playlist", Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the caller that songs were added, so it can refresh its
                        // view of the playlist.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Blurry.with(this).radius(7).sampling(8).async().capture(mainLayout).into(addToPlaylistImage);
                        addToPlaylistDialog.show();
                    }
                } else {
                    Toast.makeText(this, "Please select at least single song to add", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnBack:
                Objects.requireNonNull((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                // Clearing the text fires the TextWatcher and so filterSongs with an empty query,
                // which writes the ticks back before the reload below.
                searchText.setText("");
                topBar.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                // This reload keeps the ticks, since songAdapter is no longer null.
                loadSongs();
                songAdapter.setSongs(songs);
                break;
            case R.id.btn_search_close:
                // Only clears the text; the TextWatcher then refilters with an empty query, which
                // restores the full list. The search bar stays open.
                searchText.setText("");
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_song_in_play_list);        //set the xml file content view
        // Without this extra the name stays null. It is used only for the button label when
        // selectedPlaylistId is positive.
        if (getIntent().hasExtra("selectedPlaylistName")) {
            selectedPlaylistName = getIntent().getStringExtra("selectedPlaylistName");
        }                                           //if intent has extra "selectedPlaylistName" then initialize the variable "selectedPlaylistName" with intent extra
        selectedPlaylistId = getIntent().getLongExtra("selectedPlaylistId", 0);          //set  the variable "selectedPlaylistId" with intent selectedPlaylistId
        backgroundRes = new Preferences().getBackgroundRes(this);                   //background is set  according to the user seleted data
        songList = findViewById(R.id.rvSongList);                        //rv view song list
        songList.setLayoutManager(new MyLinearLayoutManager(this));
        addButton = findViewById(R.id.tvAdd);                            //add button
        albumName = findViewById(R.id.album_name);                            //textview album name
        mainLayout = findViewById(R.id.rlMain);
        searchIcon = findViewById(R.id.searchView);
        topBar = findViewById(R.id.rlTopBar);
        mainLayout.setBackgroundResource(backgroundRes);
        addButton.setOnClickListener(this);
        if (selectedPlaylistId > 0) {
            // The name is put into the add_to_named_playlist format string as its argument.
            String buttonText = String.format(getResources().getString(R.string.add_to_named_playlist), selectedPlaylistName);
            addButton.setText(buttonText);
        } else {
            addButton.setText(getResources().getString(R.string.Continue_));
        }
        albumTitle = findViewById(R.id.album_name);              //textview album name
        backButton = findViewById(R.id.btn_back);
        searchBackButton = findViewById(R.id.btnBack);
        sortButton = findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        searchText = findViewById(R.id.et_search_text);
        searchCloseButton = findViewById(R.id.btn_search_close);
        searchBar = findViewById(R.id.rlTopBarSearch);
        searchCloseButton.setOnClickListener(this);
        searchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on key-down so it only hides the keyboard and no newline
                // reaches the search field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Objects.requireNonNull((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The close button is hidden with INVISIBLE rather than GONE, so it keeps its
                // space in the search bar.
                if (searchText.getText().toString().length() > 0) {
                    searchCloseButton.setVisibility(View.VISIBLE);
                } else {
                    searchCloseButton.setVisibility(View.INVISIBLE);
                }
                // Every keystroke refilters from a full reload of the library, so the cost grows
                // with library size on each character.
                filterSongs(searchText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two bars switch visibility, and onBackPressed relies on this to tell that
                // search mode is on.
                topBar.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                // SHOW_FORCED opens the keyboard even if focus alone would not. hideKeyBoard and
                // the back paths close it again.
                Objects.requireNonNull((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        // The song adapter is always created, for the buttons that read it, but is shown only when
        // there are songs. With an empty list, only a toast is shown.
        loadSongs();
        // SongAdapter receives the same list object as songs. Later replacements of songs reach it
        // only through setSongs.
        songAdapter = new SongAdapter(this, songs);
        if (!songs.isEmpty()) {
            songList.setAdapter(songAdapter);
        } else {
            Toast.makeText(this, "No Songs found to add in playlist", Toast.LENGTH_SHORT).show();
        }
        songList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward scroll step of more than 10 pixels hides the keyboard, so small
                // jitters while typing leave it open.
                if (dy > 10) {
                    hideKeyBoard(searchIcon);
                }
            }
        });
        // All three dialogs are built once here and reused. Their buttons route back to this
        // activity's onClick by view id.
        sortDialog = new Dialog(this);
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.sort_type);
        sortHolder = sortDialog.findViewById(R.id.Sort_holder);
        sortDialogImage = sortDialog.findViewById(R.id.imgView);
        sortDialogImage.setBackgroundResource(backgroundRes);
        sortHeading = sortDialog.findViewById(R.id.tv_sort_heading);
        sortByName = sortDialog.findViewById(R.id.sort_by_name);
        sortByArtist = sortDialog.findViewById(R.id.sort_by_artist);
        sortByAlbum = sortDialog.findViewById(R.id.sort_by_album);
        sortByMostPlayed = sortDialog.findViewById(R.id.sort_by_most_played);
        sortByDateAdded = sortDialog.findViewById(R.id.sort_by_date_added);
        sortAscending = sortDialog.findViewById(R.id.sort_by_assending);
        sortDescending = sortDialog.findViewById(R.id.sort_by_descending);
        sortDoneButton = sortDialog.findViewById(R.id.btn_sort_done);
        sortCancelButton = sortDialog.findViewById(R.id.btn_sort_cancel);
        sortDoneButton.setOnClickListener(this);
        sortCancelButton.setOnClickListener(this);
        sortHeading.setText(getResources().getString(R.string.Sort));
        sortByName.setText(getResources().getString(R.string.Title));
        sortByArtist.setText(getResources().getString(R.string.artists));
        sortByAlbum.setText(getResources().getString(R.string.albums));
        sortByDateAdded.setText(getResources().getString(R.string.Date_added));
        sortAscending.setText(getResources().getString(R.string.Short_in_Ascending_Order));
        // Syncs the radio buttons with the stored preferences before the dialog is first shown.
        updateSortChecks();
        sortDescending.setText(getResources().getString(R.string.Short_in_descending_Order));
        sortDoneButton.setText(getResources().getString(R.string.Done));
        sortCancelButton.setText(getResources().getString(R.string.Cancel));
        saveDialog = new Dialog(this);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.save_play_list);
        saveHeading = saveDialog.findViewById(R.id.save_playlis_as_heading);
        saveHeading.setText(getResources().getString(R.string.Save_Playlist_as));
        saveDialogImage = saveDialog.findViewById(R.id.imgView);
        saveDialogImage.setBackgroundResource(backgroundRes);
        saveNameLabel = saveDialog.findViewById(R.id.save_playlist_name);
        saveNameLabel.setText(getResources().getString(R.string.Name));
        createNewPlaylistRow = saveDialog.findViewById(R.id.create_new_playlist);
        playlistNameInput = saveDialog.findViewById(R.id.et_play_list_name);
        cancelSaveButton = saveDialog.findViewById(R.id.btn_playlist_cancel);
        doneSaveButton = saveDialog.findViewById(R.id.btn_playlist_done);
        doneSaveButton.setText(getResources().getString(R.string.Done));
        cancelSaveButton.setText(getResources().getString(R.string.Cancel));
        cancelSaveButton.setOnClickListener(this);
        doneSaveButton.setOnClickListener(this);
        addToPlaylistDialog = new Dialog(this);
        addToPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addToPlaylistDialog.setContentView(R.layout.add_to_playlist);
        addToPlaylistHeading = addToPlaylistDialog.findViewById(R.id.add_to_playList_heading);
        addToPlaylistHeading.setText(getResources().getString(R.string.Add_to_Playlist));
        playListMenu = addToPlaylistDialog.findViewById(R.id.play_list_menu);
        addToPlaylistImage = addToPlaylistDialog.findViewById(R.id.imgView);
        playListView = addToPlaylistDialog.findViewById(R.id.play_list_view);
        // This looks up the same R.id.imgView as addToPlaylistImage, so both fields hold one view:
        // the static background is set here and the blur later covers it.
        addToPlaylistBackground = addToPlaylistDialog.findViewById(R.id.imgView);
        addToPlaylistBackground.setBackgroundResource(backgroundRes);
        // Without storage permission the app returns to MainActivity on a cleared task. finish
        // does not stop onCreate, so the rest of the setup still runs with an empty playlists
        // list.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadPlaylists();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        playlistAdapter = new PlaylistAdapter(this, playlists, false);
        playlistAdapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Row 0 is the create placeholder: the playlist dialog closes and the save dialog
                // opens over a fresh blur.
                if (position == 0) {
                    addToPlaylistDialog.dismiss();
                    Blurry.with(AddSongInPlayListActivity.this).radius(7).sampling(8).async().capture(mainLayout).into(saveDialogImage);
                    saveDialog.show();
                } else {
                    List<Song> selectedSongsArrayList = new ArrayList<>();
                    for (int i = 0; i < songAdapter.songs.size(); i++) {
                        if (songAdapter.songs.get(i).isSelected) {
                            selectedSongsArrayList.add(songAdapter.songs.get(i));
                        }
                    }
                    // With no ticked song visible in the adapter, a tap does nothing and the
                    // dialog stays open.
                    if (!selectedSongsArrayList.isEmpty()) {
                        long playlistId = playlists.get(position).id;
                        // A null result from the DAO is treated like an empty playlist.
                        List<Song> songsList = PlaylistSongDao.getSongs(AddSongInPlayListActivity.this, playlistId, PlaylistSongDao.PLAY_ORDER);
                        if (songsList == null) {
                            songsList = new ArrayList<>();
                        }
                        songsList.addAll(selectedSongsArrayList);
                        // Same first-wins removal of repeated ids as the direct add. Existing
                        // playlist songs come first, so they keep their order and newly ticked
                        // ones follow. Example: playlist 3, 5 with ticks 5, 8 becomes 3, 5, 5, 8,
                        // then 3, 5, 8.
                        for (int i = 0; i < songsList.size(); i++) {
                            for (int j = i + 1; j < songsList.size(); j++) {
                                if (songsList.get(i).getId() == songsList.get(j).getId()) {
                                    songsList.remove(j);
                                    j--;
                                }
                            }
                        }
                        if (songsList.size() > 0) {
                            long[] songIds = new long[songsList.size()];
                            for (int i = 0; i < songsList.size(); i++) {
                                songIds[i] = songsList.get(i).getId();
                            }
                            // The whole merged list is passed to addSongsToPlaylist, including songs
                            // that were already in the playlist.
                            PlaylistSongAdder.addSongsToPlaylist(AddSongInPlayListActivity.this, songIds, playlistId);
                        }
                        addToPlaylistDialog.dismiss();
                        Toast.makeText(AddSongInPlayListActivity.this, "Songs added to playlist", Toast.LENGTH_SHORT).show();
                        AddSongInPlayListActivity.this.finish();
                    }
                }
            }
        });
        playListView.setAdapter(playlistAdapter);
        playListView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the song list once the activity is destroyed. Any later call that
        // reads songs would meet null.
        songs = null;
    }

}

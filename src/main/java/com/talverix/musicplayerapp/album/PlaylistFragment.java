/*
 * Shows the playlist list and turns taps, long presses and menu choices into playing, queueing,
 * creating, renaming, deleting and sorting playlists. Every row position indexes into the shared
 * MusicData.allPlaylists. It is rebuilt as the three built-in entries held in defaultPlaylists,
 * followed by the sorted MusicData.userPlaylists, so a position p above 2 is userPlaylists index p
 * - 3. Playlists load in onCreateView once storage permission is held, or after request 101 is
 * granted, and onResume sorts them and attaches a fresh adapter. The name, delete and sort dialogs
 * are rebuilt on every show. Their buttons all report to onClick, which reads the mode flags set
 * before each dialog opened.
 */
package com.talverix.musicplayerapp.album;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blackplayer.mp3player.qara.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.talverix.musicplayerapp.AddSongInPlayListActivity;
import com.talverix.musicplayerapp.Album;
import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.MainActivity;
import com.talverix.musicplayerapp.MyLinearLayoutManager;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.SearchActivity;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.Setting;
import com.talverix.musicplayerapp.adapters.PlaylistAdapter;
import com.talverix.musicplayerapp.history.MostPlayedLoader;
import com.talverix.musicplayerapp.loaders.PlaylistDao;
import com.talverix.musicplayerapp.loaders.PlaylistSongDao;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.PlayQueue;
import com.talverix.musicplayerapp.utils.Preferences;
import com.talverix.musicplayerapp.playlists.PlaylistCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

/**
 * The fragment is the adapter's click, long-click and play listener, set in onResume. It is also
 * the click listener for every FAB and dialog button, so onClick dispatches on view id.
 */
public class PlaylistFragment extends Fragment implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemPlayListener, PlaylistAdapter.OnItemLongClickListener {
    /**
     * Static, so every instance shares the list view and adapter. onResume replaces the adapter
     * whenever playlists have been loaded.
     */
    public static RecyclerView playlistView;
    public static PlaylistAdapter adapter;
    TextView deleteOkButton;
    public View rootView;
    private Dialog sortDialog;
    private TextView sortHeading;
    private TextView sortCancelButton;
    private TextView sortDoneButton;
    private RadioButton sortByNameButton;
    private RadioButton sortByDateButton;
    private RadioButton sortAscendingButton;
    private RadioButton sortDescendingButton;
    private Dialog playlistDialog;
    private LinearLayout sortHolder;
    private ImageView sortImage;
    public FloatingActionMenu fabMenu;
    private FloatingActionButton searchFab;
    private FloatingActionButton sortFab;
    private FloatingActionButton settingFab;
    private FloatingActionButton createPlaylistFab;
    private ImageButton menuButton;
    private TextView playlistDoneButton;
    private TextView playlistCancelButton;
    private TextView saveAsHeading;
    private RelativeLayout rootLayout;
    private AdView adView;
    private RelativeLayout mainContainer;
    private EditText playlistNameInput;
    private ImageView dialogImage;
    /**
     * Adapter position of the last long-pressed row. Rename and single delete read it, and its
     * userPlaylists index is selectedPosition - 3; for example, 5 maps to 2.
     */
    private int selectedPosition = 0;
    private TextView savePlaylistNameLabel;
    TextView deleteCancelButton;
    private Dialog deleteDialog;
    /**
     * True while the name dialog creates rather than renames. It must be set before
     * showPlaylistDialog, which picks the heading from it, and the Done handler branches on it.
     */
    boolean creatingNewPlaylist = false;
    private TextView deleteText;
    /**
     * Background drawable read from Preferences in onCreateView and reused behind the name and
     * sort dialogs' images.
     */
    private int backgroundRes = 0;
    /**
     * Tells the delete OK handler to remove every pending position instead of only
     * selectedPosition.
     */
    boolean multiDeleteMode = false;
    /**
     * Adapter positions picked for multi-delete, sorted ascending by startMultiDelete.
     */
    private List<Integer> pendingDeletePositions;
    /**
     * Time of the last accepted row tap, in SystemClock.elapsedRealtime milliseconds, used by the
     * one-second guard in onItemClick.
     */
    private long lastClickTime = 0;
    /**
     * Cleared after a multi-delete so that the next refreshAdapter call skips reloading the items
     * just handed to the adapter. refreshAdapter sets it back to true.
     */
    private boolean refreshOnNextCall = true;
    /**
     * Set only when the host context implements PlaylistListener, and cleared in onDetach.
     */
    private PlaylistListener listener;

    /**
     * Static copy of the three built-in playlists, taken by loadPlaylists. It outlives fragment
     * instances and goes ahead of the user playlists whenever allPlaylists is rebuilt.
     */
    private static List<Playlist> defaultPlaylists = new ArrayList<>();

    @Override
    public void onItemClick(View view, int position) {

        // Skips position -1, and skips taps when the fragment has no activity.
        if (isAdded() && getActivity() != null && position > -1) {
            // While any row is selected, a tap only toggles that row's selection in the host's
            // action mode.
            if (adapter.getSelectedCount() > 0) {
                ((MainActivity) getActivity()).toggleSelection(position);
            } else {
                // Ignore clicks that follow each other within a second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                // Only accepted taps move the timer. Taps at 0 ms, 500 ms and 1200 ms open the
                // screen on the first and third tap.
                lastClickTime = SystemClock.elapsedRealtime();
                // Playback state is reset to the first song, unshuffled, before the playlist
                // screen opens.
                MusicData.shuffleMode = false;
                MusicData.songPosition = 0;
                // The Album screen gets the playlist's name and id, its list position, and flags
                // marking it as a playlist.
                Intent intent = new Intent(getActivity(), Album.class);
                intent.putExtra("ALBUM_NAME", MusicData.allPlaylists.get(position).name);
                intent.putExtra("FRAGMENT_TYPE", "Playlist");
                intent.putExtra("isFromPlaylist", true);
                intent.putExtra("isAuto", false);
                intent.putExtra("POSITION", position);
                intent.putExtra("ID", MusicData.allPlaylists.get(position).id);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds one queue from every selected row in list order, optionally shuffles it, opens the
     * player and ends the selection mode.
     */
    public void playAll(boolean shuffle) {
        // A fresh list on each call, so earlier queue contents are dropped.
        MusicData.songQueue = new ArrayList<>();
        List<Integer> pos = adapter.getSelectedPositions();
        // Sorting the positions makes the queue follow the on-screen order, not the order in which
        // rows were selected. Selecting 5 then 1 queues all songs newest first, then playlist 5.
        Collections.sort(pos);
        for (int i = 0; i < pos.size(); i++) {
            // Positions 0, 1 and 2 are the built-in lists: most played, all songs and recently
            // played.
            if (pos.get(i) == 0) {
                try {
                    // If the loader throws, the trace is printed and this row adds nothing, while
                    // the other selected rows still queue.
                    MusicData.songQueue.addAll(new MostPlayedLoader().getMostPlayedSongs(getActivity()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pos.get(i) == 1) {
                MusicData.songQueue.addAll(MusicData.allSongs);
                // Newest first. Only the songs just added are sorted, so the ones queued before
                // them keep their list order.
                Collections.sort(MusicData.songQueue.subList(MusicData.songQueue.size() - MusicData.allSongs.size(), MusicData.songQueue.size()), new Comparator<Song>() {
                    @Override
                    public int compare(Song song, Song t1) {
                        return t1.getDateAdded().compareTo(song.getDateAdded());
                    }
                });
            } else if (pos.get(i) == 2) {
                try {
                    MusicData.songQueue.addAll(new MostPlayedLoader().getRecentlyPlayedSongs(getActivity()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A user playlist's songs, ordered by the song sort type and order stored in
                // Preferences.
                MusicData.songQueue.addAll(PlaylistSongDao.getSongs(getActivity(), MusicData.allPlaylists.get(pos.get(i)).id, MusicData.buildSortKey(Preferences.getSongSortType(getActivity()), Preferences.getSongSortOrder(getActivity()))));
            }
        }
        if (MusicData.songQueue != null) {
            // Shuffling runs over the combined queue, so songs from different playlists mix.
            if (shuffle) {
                Collections.shuffle(MusicData.songQueue);
            }
            MusicData.songPosition = 0;
            MusicData.shuffleMode = false;
            startActivity(new Intent(getActivity(), Play.class));
        }
        ((MainActivity) getActivity()).finishActionMode();
    }

    /**
     * A play tap only toggles the row's selection through the host activity. It does not start
     * playback.
     */
    @Override
    public void onItemPlay(View view, int position) {
        ((MainActivity) getActivity()).toggleSelection(position);
    }

    /**
     * showDeleteDialog builds a new dialog, so it must run before deleteDialog is used. The
     * selection is copied now and sorted, as the OK handler's loop needs it in ascending order.
     */
    public void startMultiDelete() {
        // The flag routes the OK button to the multi-delete loop. Cancel clears it.
        multiDeleteMode = true;
        showDeleteDialog();
        pendingDeletePositions = adapter.getSelectedPositions();
        Collections.sort(pendingDeletePositions);
        deleteDialog.show();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Saved for the rename and delete handlers, which run after the menu closes.
        selectedPosition = position;
        final PopupMenu popupMenu;

        // The first three entries are the built-in playlists
        if (position <= 2) {

            // Built-in lists only offer Play and Add to Queue. The edit entry of the shared menu
            // is hidden.
            ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
            popupMenu = new PopupMenu(ctw, view);
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_artist, popupMenu.getMenu());
            popupMenu.getMenu().findItem(R.id.action_play).setTitle(getResources().getString(R.string.Play));
            popupMenu.getMenu().findItem(R.id.action_play_next).setTitle(getResources().getString(R.string.Add_to_Queue));
            popupMenu.getMenu().findItem(R.id.action_edit_artist_info).setVisible(false);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_play:
                            playPlaylist(null, position);
                            break;
                        case R.id.action_play_next:
                            addPlaylistToQueue(position);
                            break;
                        default:

                    }
                    return false;
                }
            });
        } else {
            // User playlists add Edit, Delete and Add more songs to the same two play actions.
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
            popupMenu = new PopupMenu(ctw, view);
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_artist_extra, popupMenu.getMenu());
            popupMenu.getMenu().findItem(R.id.action_play).setTitle(getResources().getString(R.string.Play));
            popupMenu.getMenu().findItem(R.id.action_play_next).setTitle(getResources().getString(R.string.Add_to_Queue));
            popupMenu.getMenu().findItem(R.id.action_edit).setTitle(getResources().getString(R.string.Edit_PlayList));
            popupMenu.getMenu().findItem(R.id.action_delete).setTitle(getResources().getString(R.string.Delete));
            popupMenu.getMenu().findItem(R.id.add_more_songs).setTitle(getResources().getString(R.string.add_more_songs));
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_play:
                            playPlaylist(null, position);
                            break;
                        case R.id.action_play_next:
                            addPlaylistToQueue(position);
                            break;
                        case R.id.action_edit:
                            // Rename mode makes the dialog show the save-as heading and makes Done
                            // rename the playlist at selectedPosition.
                            creatingNewPlaylist = false;
                            // showPlaylistDialog creates the input field, so the current name can
                            // only be filled in after it runs.
                            showPlaylistDialog();
                            playlistNameInput.setText(MusicData.allPlaylists.get(position).name);
                            // A blurred snapshot of the list container is drawn into the dialog's
                            // image view in the background.
                            Blurry.with(getContext())
                                    .radius(7)
                                    .sampling(8)
                                    .async()
                                    .capture(mainContainer)
                                    .into(dialogImage);
                            playlistDialog.show();
                            break;
                        case R.id.action_delete:
                            // A single delete: the OK handler reads this flag, which a multi-delete
                            // dialog closed with Back left set.
                            multiDeleteMode = false;
                            showDeleteDialog();
                            deleteDialog.show();
                            break;
                        case R.id.add_more_songs:
                            // The picker activity receives the target playlist's id and name.
                            Intent intent = new Intent(getActivity(), AddSongInPlayListActivity.class);
                            intent.putExtra("selectedPlaylistId", MusicData.allPlaylists.get(position).id);
                            intent.putExtra("selectedPlaylistName", MusicData.allPlaylists.get(position).name);
                            startActivity(intent);
                            break;
                        default:

                    }
                    return false;
                }
            });
        }
        popupMenu.show();

    }

    /**
     * Asks the adapter to drop the row and returns how many rows are still selected, so a caller
     * can tell when the selection has emptied.
     */
    public int removeItemAndGetCount(int position) {
        adapter.removeItem(position);
        return adapter.getSelectedCount();
    }

    public void refreshAdapter() {

        // Skips one reload right after a multi-delete, which has already handed the adapter the
        // new list.
        if (refreshOnNextCall) {
            adapter.refreshItems();

        }

        refreshOnNextCall = true;
    }

    /**
     * Replaces MusicData.songQueue with the songs of the row at position and opens the player from
     * the first song. An empty result opens nothing.
     */
    public void playPlaylist(View view, int position) {
        MusicData.shuffleMode = false;
        MusicData.songPosition = 0;

        // Most played. If the loader throws, songQueue is left as the empty list from above, so
        // the size check returns.
        if (position == 0) {

            if (MusicData.songQueue == null) {
                MusicData.songQueue = new ArrayList<>();
            } else {
                MusicData.songQueue.clear();
            }
            try {
                MusicData.songQueue = new ArrayList<>(new MostPlayedLoader().getMostPlayedSongs(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (MusicData.songQueue.size() <= 0) return;

            Intent intent = new Intent(getActivity(), Play.class);
            startActivity(intent);
        } else if (position == 1) {
            if (MusicData.songQueue != null && !MusicData.songQueue.isEmpty()) {
                MusicData.songQueue.clear();
            }
            // All songs, copied so the shared allSongs keeps its order, then sorted newest first
            // by comparing the second song's date to the first's.
            MusicData.songQueue = new ArrayList<>(MusicData.allSongs);
            Collections.sort(MusicData.songQueue, new Comparator<Song>() {
                @Override
                public int compare(Song song, Song t1) {
                    return t1.getDateAdded().compareTo(song.getDateAdded());
                }
            });
            if (MusicData.songQueue.size() <= 0) return;

            Intent intent = new Intent(getActivity(), Play.class);
            startActivity(intent);

        } else if (position == 2) {
            // Recently played. As with position 0, a loader failure leaves an empty queue and the
            // method returns.
            if (MusicData.songQueue == null) {

                MusicData.songQueue = new ArrayList<>();
            } else {
                MusicData.songQueue.clear();
            }
            try {
                MusicData.songQueue = new ArrayList<>(new MostPlayedLoader().getRecentlyPlayedSongs(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (MusicData.songQueue.size() <= 0) return;

            Intent intent = new Intent(getActivity(), Play.class);
            startActivity(intent);
        } else {
            if (MusicData.songQueue != null && !MusicData.songQueue.isEmpty()) {
                MusicData.songQueue.clear();
            }
            // User playlist songs, in the order given by the song sort preferences. A null result
            // becomes an empty list.
            MusicData.songQueue = PlaylistSongDao.getSongs(getActivity(), MusicData.allPlaylists.get(position).id, MusicData.buildSortKey(Preferences.getSongSortType(getActivity()), Preferences.getSongSortOrder(getActivity())));
            if (MusicData.songQueue == null) {
                MusicData.songQueue = new ArrayList<>();
            }
            if (MusicData.songQueue.size() <= 0) return;

            // Remove songs that appear more than once in the playlist
            for (int i = 0; i < MusicData.songQueue.size(); i++) {
                for (int j = i + 1; j < MusicData.songQueue.size(); j++) {
                    if (MusicData.songQueue.get(i).getId() == MusicData.songQueue.get(j).getId()) {
                        MusicData.songQueue.remove(j);
                        // The first copy is kept and later copies are removed. j steps back
                        // because remove shifts the next song into slot j. Ids 5, 7, 5, 5 become
                        // 5, 7 after two removals at index 2.
                        j--;
                    }
                }
            }

            Intent intent = new Intent(getActivity(), Play.class);
            startActivity(intent);
        }
    }

    /**
     * Returns a fragment with an empty argument bundle.
     */
    public static PlaylistFragment newInstance() {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a new title-less name dialog on every call and rebinds its fields, so callers must
     * call it before touching playlistNameInput, dialogImage or playlistDialog. The heading
     * follows creatingNewPlaylist at build time.
     */
    private void showPlaylistDialog() {
        playlistDialog = new Dialog(getActivity());
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        playlistDialog.setContentView(R.layout.save_play_list);

        playlistNameInput = (EditText) playlistDialog.findViewById(R.id.et_play_list_name);
        playlistCancelButton = (TextView) playlistDialog.findViewById(R.id.btn_playlist_cancel);
        playlistDoneButton = (TextView) playlistDialog.findViewById(R.id.btn_playlist_done);
        dialogImage = (ImageView) playlistDialog.findViewById(R.id.imgView);
        savePlaylistNameLabel = (TextView) playlistDialog.findViewById(R.id.save_playlist_name);
        saveAsHeading = (TextView) playlistDialog.findViewById(R.id.save_playlis_as_heading);

        dialogImage.setBackgroundResource(backgroundRes);

        playlistCancelButton.setText(getActivity().getResources().getString(R.string.Cancel));
        playlistDoneButton.setText(getActivity().getResources().getString(R.string.Done));
        savePlaylistNameLabel.setText(getActivity().getResources().getString(R.string.Name));

        if(creatingNewPlaylist){
            saveAsHeading.setText(getActivity().getResources().getString(R.string.Create_new));
        }else {
            saveAsHeading.setText(getActivity().getResources().getString(R.string.Save_Playlist_as));
        }



        // Done and Cancel both go to onClick, which matches them by view id.
        playlistCancelButton.setOnClickListener(this);
        playlistDoneButton.setOnClickListener(this);

    }

    /**
     * Builds a new title-less confirm dialog on every call. The same text serves a single or a
     * multi delete, and both buttons go to onClick.
     */
    private void showDeleteDialog() {
        deleteDialog = new Dialog(getActivity());
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        deleteDialog.setContentView(R.layout.delete_confirm);

        deleteText = (TextView) deleteDialog.findViewById(R.id.delete_text);
        deleteCancelButton = (TextView) deleteDialog.findViewById(R.id.btn_delete_cancel);
        deleteOkButton = (TextView) deleteDialog.findViewById(R.id.btn_delete_ok);

        deleteText.setText(getActivity().getResources().getString(R.string.Are_you_sure_you_want_to_delete_this_playList));
        deleteOkButton.setText(getActivity().getResources().getString(R.string.Done));
        deleteCancelButton.setText(getActivity().getResources().getString(R.string.Cancel));

        deleteCancelButton.setOnClickListener(this);
        deleteOkButton.setOnClickListener(this);

    }

    /**
     * Builds the sort dialog each time, labels it, and checks the radio buttons that match the
     * stored playlist sort.
     */
    private void showSortDialog() {
        sortDialog = new Dialog(getActivity());
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        sortDialog.setContentView(R.layout.playlist_sort_type);

        sortHolder = (LinearLayout) sortDialog.findViewById(R.id.Sort_holder);
        sortImage = (ImageView) sortDialog.findViewById(R.id.imgView);
        sortHeading = (TextView) sortDialog.findViewById(R.id.tv_sort_heading);

        sortByNameButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_name);
        sortByDateButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_date);
        sortAscendingButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_assending);
        sortDescendingButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_descending);
        sortDoneButton = (TextView) sortDialog.findViewById(R.id.btn_sort_done);
        sortCancelButton = (TextView) sortDialog.findViewById(R.id.btn_sort_cancel);

        sortImage.setBackgroundResource(backgroundRes);

        sortHeading.setText(getActivity().getResources().getString(R.string.Sort));
        sortByNameButton.setText(getActivity().getResources().getString(R.string.Name));
        sortByDateButton.setText(getActivity().getResources().getString(R.string.Date_added));
        sortAscendingButton.setText(getActivity().getResources().getString(R.string.Short_in_Ascending_Order));
        sortDescendingButton.setText(getActivity().getResources().getString(R.string.Short_in_descending_Order));
        sortDoneButton.setText(getActivity().getResources().getString(R.string.Done));
        sortCancelButton.setText(getActivity().getResources().getString(R.string.Cancel));


        sortDoneButton.setOnClickListener(this);
        sortCancelButton.setOnClickListener(this);

        updateSortRadioButtons();
    }

    /**
     * Maps stored codes to buttons: type 2 is date added and any other value is name; order 2 is
     * descending and any other value is ascending. Each pair is set both ways, so exactly one of
     * the two shows checked.
     */
    private void updateSortRadioButtons() {
        switch (Preferences.getPlaylistSortType(getActivity())) {

            case 1:

            default:
                sortByNameButton.setChecked(true);
                sortByDateButton.setChecked(false);
                break;

            case 2:

                sortByDateButton.setChecked(true);
                sortByNameButton.setChecked(false);
                break;
        }

        switch (Preferences.getPlaylistSortOrder(getActivity())) {

            case 1:

            default:
                sortAscendingButton.setChecked(true);
                sortDescendingButton.setChecked(false);
                break;
            case 2:
                sortAscendingButton.setChecked(false);
                sortDescendingButton.setChecked(true);
                break;
        }
    }

    /**
     * Turns the radio buttons back into codes: date checked gives type 2, otherwise 1; descending
     * checked gives order 2, otherwise 1.
     */
    private void applySortSelection() {
        int sortType = 1;
        if (sortByDateButton.isChecked()) {
            sortType = 2;
        }

        int sortOrder = 1;
        if (sortDescendingButton.isChecked()) {
            sortOrder = 2;
        }
        // The codes are stored only while the activity is alive. sortPlaylists reads them back
        // from Preferences, so without the save it sorts by the previously stored choice.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Preferences.setPlaylistSortType(getActivity(), sortType);
            Preferences.setPlaylistSortOrder(getActivity(), sortOrder);
        }
        sortPlaylists();
    }

    /**
     * Sorts only userPlaylists, in place, by the stored type and order, then rebuilds allPlaylists
     * with the built-ins first, so the three built-ins never move. A type other than 1 or 2 leaves
     * the user order unchanged but still rebuilds.
     */
    private void sortPlaylists() {
        int sortOrder = Preferences.getPlaylistSortOrder(getActivity());

        switch (Preferences.getPlaylistSortType(getActivity())) {
            case 1:
                if (sortOrder == 1) {
                    Collections.sort(MusicData.userPlaylists, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist lhs, Playlist rhs) {
                            // Names are compared after lowercasing, so Alpha sorts before beta in
                            // ascending order.
                            return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
                        }
                    });
                } else {
                    Collections.sort(MusicData.userPlaylists, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist lhs, Playlist rhs) {
                            return rhs.name.toLowerCase().compareTo(lhs.name.toLowerCase());
                        }
                    });
                }
                break;
            case 2:
                if (sortOrder == 1) {
                    Collections.sort(MusicData.userPlaylists, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist lhs, Playlist rhs) {
                            // Dates are boxed into Long for compareTo. The descending branch swaps
                            // lhs and rhs.
                            return Long.valueOf(lhs.getDateAdded()).compareTo(Long.valueOf(rhs.getDateAdded()));
                        }
                    });
                } else {
                    Collections.sort(MusicData.userPlaylists, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist lhs, Playlist rhs) {
                            return Long.valueOf(rhs.getDateAdded()).compareTo(Long.valueOf(lhs.getDateAdded()));
                        }
                    });
                }
                break;
        }

        // The list is cleared and refilled rather than replaced, so any holder of this same list
        // object sees the new order.
        MusicData.allPlaylists.clear();
        MusicData.allPlaylists.addAll(defaultPlaylists);
        MusicData.allPlaylists.addAll(MusicData.userPlaylists);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 matches the storage request made in onCreateView. On a grant the playlists are
        // loaded, and onResume is called to sort them and attach the adapter.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPlaylists(Preferences.getPlaylistSortType(getActivity()), Preferences.getPlaylistSortOrder(getActivity()));

                onResume();
            }
        }
    }

    /**
     * Loads every playlist from PlaylistDao, splits off the first three as the built-ins and sorts
     * the rest using the same codes as sortPlaylists. The DAO result must hold at least three
     * entries, or get(2) throws.
     */
    private void loadPlaylists(int sort_by, int order_by) {

        defaultPlaylists.clear();
        MusicData.allPlaylists.clear();
        MusicData.userPlaylists.clear();
        MusicData.allPlaylists.addAll(PlaylistDao.getPlaylists(getActivity(), true));

        // The first three entries are the built-in playlists
        defaultPlaylists.add(0, MusicData.allPlaylists.get(0));
        defaultPlaylists.add(1, MusicData.allPlaylists.get(1));
        defaultPlaylists.add(2, MusicData.allPlaylists.get(2));

        // Index 0 is removed three times because each removal shifts the next entry down. [A, B,
        // C, D, E] becomes [D, E].
        MusicData.allPlaylists.remove(0);
        MusicData.allPlaylists.remove(0);
        MusicData.allPlaylists.remove(0);
        MusicData.userPlaylists.addAll(MusicData.allPlaylists);

        switch (sort_by) {
            case 1:
                if (order_by == 1) {
                    Collections.sort(MusicData.userPlaylists, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist lhs, Playlist rhs) {
                            return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
                        }
                    });
                } else {
                    Collections.sort(MusicData.userPlaylists, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist lhs, Playlist rhs) {
                            return rhs.name.toLowerCase().compareTo(lhs.name.toLowerCase());
                        }
                    });
                }
                break;
            case 2:
                if (order_by == 1) {
                    Collections.sort(MusicData.userPlaylists, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist lhs, Playlist rhs) {
                            return Long.valueOf(lhs.getDateAdded()).compareTo(Long.valueOf(rhs.getDateAdded()));
                        }
                    });
                } else {
                    Collections.sort(MusicData.userPlaylists, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist lhs, Playlist rhs) {
                            return Long.valueOf(rhs.getDateAdded()).compareTo(Long.valueOf(lhs.getDateAdded()));
                        }
                    });
                }
                break;
        }

        MusicData.allPlaylists.clear();
        MusicData.allPlaylists.addAll(defaultPlaylists);
        MusicData.allPlaylists.addAll(MusicData.userPlaylists);


    }

    /**
     * Loads the row's songs into MusicData.songQueue the way playPlaylist does, without removing
     * duplicates, then splices them into the service queue after the current song instead of
     * opening the player.
     */
    private void addPlaylistToQueue(int position) {
        if (position == 0) {
            if (MusicData.songQueue == null) {

                MusicData.songQueue = new ArrayList<>();
            } else {
                MusicData.songQueue.clear();
            }
            try {
                // If the loader throws, songQueue stays the empty list and nothing is inserted
                // below.
                MusicData.songQueue = new ArrayList<>(new MostPlayedLoader().getMostPlayedSongs(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position == 1) {
            if (MusicData.songQueue == null) {

                MusicData.songQueue = new ArrayList<>();
            } else {
                MusicData.songQueue.clear();
            }
            if (MusicData.allSongs != null && !MusicData.allSongs.isEmpty()) {
                for (Song song : MusicData.allSongs) {
                    // Each song is rebuilt from its own getters, so the queue gets new Song
                    // objects rather than the ones held in allSongs.
                    MusicData.songQueue.add(new Song(song.getId(), song.getTitle(), 0, 0, song.getArtist(), song.getAlbum(), song.getGenre(), song.getLength(), song.getDateAdded(), song.getData(), song.getAlbumId(), song.getSize(), song.getArtistId()));
                }
            }

            // Newest first, as in playPlaylist.
            Collections.sort(MusicData.songQueue, new Comparator<Song>() {
                @Override
                public int compare(Song song, Song t1) {
                    return t1.getDateAdded().compareTo(song.getDateAdded());
                }
            });
        } else if (position == 2) {
            if (MusicData.songQueue == null) {

                MusicData.songQueue = new ArrayList<>();
            } else {
                MusicData.songQueue.clear();
            }
            try {
                MusicData.songQueue = new ArrayList<>(new MostPlayedLoader().getRecentlyPlayedSongs(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (MusicData.songQueue == null) {

                MusicData.songQueue = new ArrayList<>();
            } else {
                MusicData.songQueue.clear();
            }
            // A null result becomes an empty list, which skips the insert below.
            MusicData.songQueue = PlaylistSongDao.getSongs(getActivity(), MusicData.allPlaylists.get(position).id, MusicData.buildSortKey(Preferences.getSongSortType(getActivity()), Preferences.getSongSortOrder(getActivity())));
            if (MusicData.songQueue == null) {
                MusicData.songQueue = new ArrayList<>();
            }
        }

        // Insert the songs after the current one, behind those queued before
        if (MusicData.songQueue.size() > 0) {
            // Keeps the insert index within the service queue so addAll does not throw. Example:
            // queue size 5, current index 2, position 4: 2 + 4 = 6 is past the end. The position
            // becomes 5 - 2 = 3, so the insert is at 5, the end.
            if (MusicService.getQueue().size() <= MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset()) {
                PlayQueue.getInstance().setOffset(MusicService.getQueue().size() - MusicService.getQueuePosition());
            }
            // Songs go in at the current index plus the offset, and the offset then grows by the
            // count, so a second add lands after the first. With index 2, offset 1 and three
            // songs, the songs go to 3, 4 and 5 and the offset becomes 4.
            MusicService.getQueue().addAll(MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset(), MusicData.songQueue);
            PlayQueue.getInstance().setOffset(PlayQueue.getInstance().getOffset() + MusicData.songQueue.size());
        }
    }

    /**
     * Wires the FAB menu, loads playlists if write permission to storage is already held or
     * requests it with code 101, and applies the stored background. The adapter is attached later,
     * in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.fabMenu);
        searchFab = (FloatingActionButton) rootView.findViewById(R.id.fabSearch);
        sortFab = (FloatingActionButton) rootView.findViewById(R.id.fabSort);
        settingFab = (FloatingActionButton) rootView.findViewById(R.id.fabSetting);

        createPlaylistFab = (FloatingActionButton) rootView.findViewById(R.id.fabCreatePlaylist);


        searchFab.setLabelText(getActivity().getResources().getString(R.string.Search));
        sortFab.setLabelText(getActivity().getResources().getString(R.string.Sort));
        settingFab.setLabelText(getActivity().getResources().getString(R.string.Setting));

        createPlaylistFab.setLabelText(getActivity().getResources().getString(R.string.Create_Playlist));

        searchFab.setOnClickListener(this);
        sortFab.setOnClickListener(this);
        settingFab.setOnClickListener(this);

        createPlaylistFab.setOnClickListener(this);
        // Touching outside the open menu closes it.
        fabMenu.setClosedOnTouchOutside(true);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            loadPlaylists(Preferences.getPlaylistSortType(getActivity()), Preferences.getPlaylistSortOrder(getActivity()));

        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }

        menuButton = (ImageButton) rootView.findViewById(R.id.btn_menu);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rlMain);
        mainContainer = (RelativeLayout) rootView.findViewById(R.id.mainContainerPlaylist);

        playlistView = (RecyclerView) rootView.findViewById(R.id.playlist_view);
        // Rows are laid out by MyLinearLayoutManager. The adapter is set in onResume.
        playlistView.setLayoutManager(new MyLinearLayoutManager(getActivity()));


        // Kept in backgroundRes so that dialogs built later use the same background.
        backgroundRes = new Preferences().getBackgroundRes(getActivity());
        if(rootLayout!=null)
            rootLayout.setBackgroundResource(backgroundRes);
        if(mainContainer!=null)
            mainContainer.setBackgroundResource(backgroundRes);

        adView = (AdView) rootView.findViewById(R.id.adView);

        // The ad view stays in the layout but is hidden when MusicData.showAds is false.
        if (!MusicData.showAds) {
            adView.setVisibility(View.GONE);
        }

        return rootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlaylistListener) {
            listener = (PlaylistListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Dispatches FAB taps and every dialog button by view id. The dialog cases rely on the
     * matching show method having built that dialog first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabSetting:
                fabMenu.close(true);
                Intent intent1 = new Intent(getActivity(), Setting.class);
                startActivity(intent1);
                break;
            case R.id.fabSort:
                fabMenu.close(true);
                // Built before the blur so that sortImage exists as its target. The snapshot
                // covers the whole root layout.
                showSortDialog();
                Blurry.with(getContext())
                        .radius(7)
                        .sampling(8)
                        .async()
                        .capture(rootLayout)
                        .into(sortImage);
                sortDialog.show();
                break;
            case R.id.fabCreatePlaylist:
                fabMenu.close(true);
                // Create mode is set before the dialog is built so that it shows the create
                // heading.
                creatingNewPlaylist = true;
                showPlaylistDialog();
                playlistNameInput.setText("");

                playlistDialog.show();

                break;

            case R.id.fabSearch:
                fabMenu.close(true);
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("FROM", "song");
                startActivity(intent);
                break;

            case R.id.btn_sort_done:
                // Saves the choice and resorts, then hands the rebuilt list to the adapter.
                applySortSelection();
                adapter.setData(MusicData.allPlaylists);
                adapter.notifyDataChanged();
                sortDialog.dismiss();
                break;
            case R.id.btn_sort_cancel:
                sortDialog.dismiss();
                break;
            case R.id.btn_playlist_cancel:

                android.util.Log.e("Case", " " + 29);
                playlistDialog.dismiss();

                break;
            case R.id.btn_playlist_done:
                if (creatingNewPlaylist) {
                    if (playlistNameInput.getText() != null) {
                        String playlistName = playlistNameInput.getText().toString().trim();

                        // A blank or all-space name shows a toast. The code below still closes the
                        // dialog, with nothing created.
                        if (playlistName.isEmpty()) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.PlayList_Name_cannot_be_empty), Toast.LENGTH_SHORT).show();
                        } else {
                            // An id of -1 counts as a failed create and leaves the lists
                            // untouched. Otherwise the new row is read back, appended, and placed
                            // by sortPlaylists.
                            long id = PlaylistCreator.createPlaylist(getActivity(), playlistName);

                            if (id != -1) {
                                MusicData.userPlaylists.add(PlaylistDao.getPlaylist(getActivity(), id));
                                sortPlaylists();
                            }
                        }
                    }
                } else {
                    // Renames the playlist by id and reads it back. Its old entry at
                    // selectedPosition - 3 is replaced by the fresh one at the end, and
                    // sortPlaylists then moves it into place.
                    PlaylistCreator.renamePlaylist(getActivity(), playlistNameInput.getText().toString(), MusicData.allPlaylists.get(selectedPosition).id);
                    Playlist playlist = PlaylistDao.getPlaylist(getActivity(), MusicData.allPlaylists.get(selectedPosition).id);
                    MusicData.userPlaylists.remove(selectedPosition - 3);
                    MusicData.userPlaylists.add(playlist);
                    sortPlaylists();
                }
                // Both modes end by clearing the flag and the field, handing the rebuilt list to
                // the adapter and closing the dialog.
                creatingNewPlaylist = false;
                playlistNameInput.setText("");
                adapter.setData(MusicData.allPlaylists);
                adapter.notifyDataChanged();
                playlistDialog.dismiss();
                break;

            case R.id.btn_delete_cancel:
                deleteDialog.dismiss();
                // Clears both mode flags so that the next dialog starts from a known state.
                creatingNewPlaylist = false;
                multiDeleteMode = false;

                break;
            case R.id.btn_delete_ok:
                if (multiDeleteMode) {
                    // Walks the sorted positions from the highest down, so each userPlaylists
                    // removal leaves the lower indices valid; positions 3 and 5 remove index 2,
                    // then index 0. allPlaylists is untouched inside the loop, so ids are still
                    // read at the original positions.
                    for (int i = pendingDeletePositions.size() - 1; i >= 0; i--) {
                        int pos = pendingDeletePositions.get(i);

                        // Built-in playlists cannot be deleted
                        if (pos > 2) {
                            PlaylistDao.deletePlaylist(getActivity(), MusicData.allPlaylists.get(pendingDeletePositions.get(i)).id);
                            MusicData.userPlaylists.remove(pendingDeletePositions.get(i) - 3);
                        }
                    }

                    MusicData.allPlaylists.clear();
                    MusicData.allPlaylists.addAll(defaultPlaylists);
                    MusicData.allPlaylists.addAll(MusicData.userPlaylists);
                    // Leaves multi-select. refreshOnNextCall stops the next refreshAdapter from
                    // reloading over the list set here.
                    adapter.exitMultiSelect();
                    refreshOnNextCall = false;

                    ((MainActivity) getActivity()).finishActionMode();
                    adapter.setData(MusicData.allPlaylists);
                    adapter.notifyDataChanged();
                    deleteDialog.dismiss();
                    multiDeleteMode = false;
                    // The break skips the single-delete path below.
                    break;
                }
                // Single delete: the id is read before allPlaylists is cleared, then the user
                // entry at selectedPosition - 3 is removed and the list rebuilt.
                PlaylistDao.deletePlaylist(getActivity(), MusicData.allPlaylists.get(selectedPosition).id);
                MusicData.allPlaylists.clear();
                MusicData.userPlaylists.remove(selectedPosition - 3);
                MusicData.allPlaylists.addAll(defaultPlaylists);
                MusicData.allPlaylists.addAll(MusicData.userPlaylists);
                adapter.setData(MusicData.allPlaylists);
                adapter.notifyDataChanged();
                deleteDialog.dismiss();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resorts by the stored preference and rebuilds allPlaylists before the adapter is made.
        sortPlaylists();
        // An adapter is built only when both lists hold entries, which needs loadPlaylists to have
        // run. The fragment then registers itself for clicks, long clicks and play taps.
        if (!defaultPlaylists.isEmpty() && !MusicData.allPlaylists.isEmpty()) {
            adapter = new PlaylistAdapter(getActivity(), MusicData.allPlaylists, true);
            playlistView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            adapter.setOnItemPlayListener(this);

        }
    }
    /**
     * Declares no methods. onAttach keeps the host only when the host implements it.
     */
    public interface PlaylistListener {

    }
}

/*
 * Lists the device's artists for the search screen. MediaStore is read on background tasks into an
 * ArtistAdapter; artists keeps the full set, and filteredArtists keeps the matches with their
 * ranges for highlighting. filterArtists swaps in a new adapter over filteredArtists, and each
 * click handler chooses its list by whether filteredArtists is empty. The overflow menu plays an
 * artist through MusicData and Play, inserts its songs after the current one in MusicService's
 * queue using PlayQueue's offset, or opens the rename dialog. A successful rename reloads this
 * list, sets MainActivity's refresh flags and rebuilds MusicData.folders; the refresh flag is
 * otherwise consumed on becoming visible or on resume.
 */
package com.talverix.musicplayerapp.album;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Album;
import com.talverix.musicplayerapp.Beans.Artist;
import com.talverix.musicplayerapp.MainActivity;
import com.talverix.musicplayerapp.MyLinearLayoutManager;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.adapters.ArtistAdapter;
import com.talverix.musicplayerapp.listeners.SearchQueryListener;
import com.talverix.musicplayerapp.loaders.ArtistLoader;
import com.talverix.musicplayerapp.loaders.ArtistSongLoader;
import com.talverix.musicplayerapp.utils.ArtistEditor;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.PlayQueue;
import com.talverix.musicplayerapp.utils.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Artist list of the search screen. It supports search filtering, playing an artist, adding an
 * artist's songs to play next, and renaming an artist.
 */
public class SearchArtistFragment extends Fragment implements View.OnClickListener, ArtistAdapter.ItemClickListener, ArtistAdapter.ItemOverflowClickListener, SearchQueryListener {

    /**
     * Replaced by loadArtists and by every filterArtists call; the listeners are set on each new
     * adapter, and reloadArtists updates whichever one is current.
     */
    ArtistAdapter adapter;
    /**
     * Null until onCreateView runs, which is why the visibility and resume paths check it before
     * reloading.
     */
    private RecyclerView recyclerView;
    /**
     * The list that click positions are read against when no filter result exists.
     */
    private List<Artist> artists = new ArrayList<>();
    /**
     * Kept so onClick can dismiss the rename dialog from either button.
     */
    private Dialog dialog;
    /**
     * Set by showEditDialog and read after the dialog closes to find the renamed row; null once
     * that rename is found, cancelled or rejected.
     */
    private EditText artistNameEdit;
    /**
     * 0 means no rename is pending; reloadArtists acts only when this is above 0.
     */
    private long editArtistId;
    /**
     * -1 means no row has been chosen for editing.
     */
    private int editPosition= -1;
    /**
     * Empty means no filter results, and positions then refer to artists.
     */
    final List<Artist> filteredArtists = new ArrayList<>();

    /**
     * After this call MusicData.songQueue is always a new list, never null. The old list is cleared
     * first, so any other holder of that same list object sees it empty.
     */
    private void loadArtistSongs(long id) {
        if (MusicData.songQueue != null) {
            MusicData.songQueue.clear();
        }
        // The sort key is built from the saved song sort type and order, so the artist's songs
        // come back in that order; the result is copied into a fresh ArrayList.
        MusicData.songQueue = new ArrayList<>(ArtistSongLoader.getSongs(getActivity(), id, MusicData.buildSortKey(Preferences.getSongSortType(getActivity()), Preferences.getSongSortOrder(getActivity()))));
    }

    /**
     * Builds a new titleless dialog on each call; both buttons report to this fragment's onClick,
     * which tells them apart by view id.
     */
    private void showEditDialog(final long id, String name) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_artistname_layout);
        artistNameEdit = (EditText) dialog.findViewById(R.id.et_artist_name);
        // The text is set before the watcher is attached, so the starting name does not pass
        // through onTextChanged.
        artistNameEdit.setText(name);
        // Kept so that onClick and reloadArtists know which artist is being renamed.
        editArtistId = id;
        // The watcher only enables or greys out the done button; the name itself is read from the
        // field when done is pressed.
        artistNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name greys out the done button and stops it taking clicks.
                if (TextUtils.isEmpty(s)) {
                    dialog.findViewById(R.id.btn_Edit_done).setClickable(false);
                    ((TextView) dialog.findViewById(R.id.btn_Edit_done)).setTextColor(ContextCompat.getColor(getActivity(), R.color.color_disable));
                } else {
                    dialog.findViewById(R.id.btn_Edit_done).setClickable(true);
                    ((TextView) dialog.findViewById(R.id.btn_Edit_done)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        Preferences preferences = new Preferences();
        dialog.findViewById(R.id.imgEditView).setBackgroundResource(preferences.getBackgroundRes(getActivity()));
        dialog.findViewById(R.id.btn_Edit_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.btn_Edit_done).setOnClickListener(this);
        dialog.show();
    }

    /**
     * Builds a new adapter on a worker thread and attaches it on the main thread; started once
     * from onCreateView.
     */
    private void loadArtists() {
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {
                // getActivity() and isAdded() are checked because the fragment may be detached by
                // the time this runs. If it is detached, adapter stays as it was.
                if (getActivity() != null) {
                    if (isAdded()) {
                        // The artists come sorted by MediaStore's ARTIST_KEY column.
                        adapter = new ArtistAdapter(SearchArtistFragment.this, ArtistLoader.getArtists(getActivity(), MediaStore.Audio.Artists.ARTIST_KEY));
                    }
                }
                return "Executed";
            }

            @Override
            protected void onPostExecute(String s) {
                // Checked again on the main thread, since the fragment may have been detached
                // while loading.
                if (isAdded()) {
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(SearchArtistFragment.this);
                    adapter.setOnItemOverflowClickListener(SearchArtistFragment.this);
                    // artists is kept as a separate copy of the adapter's list. filterArtists
                    // reads from it, so filtering never loses the full set.
                    artists.clear();
                    artists.addAll(adapter.getArtists());
                }
            }
        }.execute();
    }

    /**
     * Loads the artists again into the current adapter instead of making a new one. If a filter's
     * adapter is current, setArtists points it at the full list, which is why filteredArtists is
     * then emptied. After a rename it also scrolls to the row with the new name.
     */
    private void reloadArtists() {
        new AsyncTask<Void, Void, List<Artist>>() {
            @Override
            protected List<Artist> doInBackground(Void... params) {
                // Checked on the worker thread so a detached fragment returns null instead of
                // loading.
                if (isAdded()){
                    // The adapter's list is replaced only in onPostExecute, on the main thread,
                    // with notifyDataSetChanged, and so in the adapter shown then.
                    return ArtistLoader.getArtists(getActivity(), MediaStore.Audio.Artists.ARTIST_KEY);
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<Artist> tempArtists) {
                // Skipped when detached, because recyclerView and the adapter then have no screen
                // to update.
                if (isAdded()){
                    if (tempArtists != null) {
                        adapter.setArtists(tempArtists);
                    }
                    // The redraw runs even when loading returned null, repainting the rows the
                    // adapter already has.
                    adapter.notifyDataSetChanged();
                    // artists is refilled from the adapter after the swap, so unfiltered clicks
                    // match the rows just shown.
                    artists.clear();
                    artists.addAll(adapter.getArtists());
                    // The rows now show the whole list, so positions refer to artists again.
                    filteredArtists.clear();
                    // After a rename, scroll to the artist with the new name
                    if (editArtistId > 0) {
                        if (artistNameEdit != null) {
                            for (int i = 0; i < artists.size(); i++) {
                                // The name must match exactly, case included, the text left in the
                                // dialog, and the first such artist wins. With no match both
                                // fields stay set, so the next reload searches again.
                                if (artists.get(i).name.equals(artistNameEdit.getText().toString())) {
                                    Log.d("Match", String.valueOf(artists.get(i).id));
                                    recyclerView.scrollToPosition(i);
                                    // Both fields are cleared after the first match, so later
                                    // reloads do not jump to this row again.
                                    editArtistId = 0;
                                    artistNameEdit = null;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Rebuilds MusicData.folders on a worker thread under the top-level directory of external
     * storage; run after a successful rename.
     */
    private void loadRootFolders() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MusicData.folders.clear();
                final File file = Environment.getExternalStorageDirectory();
                final String[] pathSegments = file.getAbsolutePath().split("/");
                // Keeps only the first path segment. For "/storage/emulated/0", split gives "",
                // "storage", "emulated", "0", so the path is "/storage".
                final String storagePath = "/" + pathSegments[1];
                // MusicData.folders is cleared and refilled on the worker thread, so it is empty
                // until getFolders returns.
                MusicData.folders.addAll(MusicData.getFolders(getActivity(), storagePath, true));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.search_artist_fragment, container, false);

        recyclerView = rootView.findViewById(R.id.artist_view);
        final VerticalRecyclerViewFastScroller fastScroller = rootView.findViewById(R.id.artist_fast_scroller);
        // The adapter is attached only in onPostExecute, which runs on the main thread after this
        // method has returned and the layout manager is set.
        if (getActivity() != null) {
            loadArtists();
        }

        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled also fires with dy 0 after a layout pass. Only real vertical movement
                // shows the scroller.
                if (dy != 0) {
                    fastScroller.setVisibility(View.VISIBLE);
                }
            }
        });

        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);

        // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        return rootView;
    }


    /**
     * Opens the Album screen for the tapped artist, passing FRAGMENT_TYPE "Artist" and the artist
     * id as extras, after setting the static MusicData fields it reads.
     */
    @Override
    public void onItemClick(View view, int position) {
        // Whenever filteredArtists holds anything, the position is read against it; otherwise it
        // is read against artists.
        if (filteredArtists.size() > 0) {

            Intent intent;
            // Album opens at the first song, with autoplay off.
            MusicData.songPosition = 0;
            intent = new Intent(getActivity(), Album.class);
            intent.putExtra("ALBUM_NAME", filteredArtists.get(position).name);
            intent.putExtra("FRAGMENT_TYPE", "Artist");
            intent.putExtra("ID", filteredArtists.get(position).id);
            intent.putExtra("isAuto", false);
            intent.putExtra("isFromPlaylist", false);
            MusicData.isAutoPlay = false;
            startActivity(intent);
        } else {
            Intent intent;

            MusicData.songPosition = 0;
            intent = new Intent(getActivity(), Album.class);
            intent.putExtra("ALBUM_NAME", artists.get(position).name);
            intent.putExtra("FRAGMENT_TYPE", "Artist");
            intent.putExtra("ID", artists.get(position).id);
            intent.putExtra("isAuto", false);
            intent.putExtra("isFromPlaylist", false);
            MusicData.isAutoPlay = false;
            startActivity(intent);
        }
    }

    @Override
    public void filterArtists(String query) {
        // Skipped while the fragment is not added, as recyclerView and the artist list are not
        // ready then.
        if(isAdded()){
            filteredArtists.clear();
            for (int i = 0; i < artists.size(); i++) {
                // The match ignores case. An empty query matches every name, so all artists are
                // copied with a range of 0 to 0.
                if (artists.get(i).name.toLowerCase().contains(query.toLowerCase())) {
                    // indexOf on the lowered strings gives the first occurrence only; for "Anna"
                    // and the query "n", the range is 1 to 2.
                    int startPos = artists.get(i).name.toLowerCase().indexOf(query.toLowerCase());
                    // The range marks the match within the name. For "Adele" and the query "de",
                    // startPos is 1 and endPos is 3.
                    int endPos = startPos + query.length();
                    Artist artist;
                    if (startPos != -1) {
                        // The copy carries the match range into the row, where
                        // SongAdapter.highlight paints it; the Artist in artists keeps its own
                        // range.
                        artist = new Artist(artists.get(i).id, artists.get(i).name, artists.get(i).albumCount, artists.get(i).songCount, startPos, endPos);
                    } else {
                        artist = new Artist(artists.get(i).id, artists.get(i).name, artists.get(i).albumCount, artists.get(i).songCount, 0, 0);
                    }
                    filteredArtists.add(artist);
                }
            }
            // A new adapter wraps filteredArtists itself, the same list that the next call clears
            // and refills.
            adapter = new ArtistAdapter(this, filteredArtists);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemOverflowClickListener(this);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Shows the artist's popup menu anchored to the tapped overflow button, themed through a
     * ContextThemeWrapper.
     */
    @Override
    public void onItemOverflowClick(final View view, final int position) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
        PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_artist, popupMenu.getMenu());
        // These two titles come from string resources at runtime and replace the ones the menu
        // file sets.
        popupMenu.getMenu().findItem(R.id.action_play).setTitle(getResources().getString(R.string.Play));
        popupMenu.getMenu().findItem(R.id.action_play_next).setTitle(getResources().getString(R.string.Add_to_Queue));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final Intent playIntent;
                // The list is chosen when an item is picked, not when the menu opened, so a filter
                // applied in between changes which artist the position names.
                if (filteredArtists.size() > 0) {
                    switch (item.getItemId()) {
                        case R.id.action_play:
                            loadArtistSongs(filteredArtists.get(position).id);
                            // Play opens with the artist's songs loaded into MusicData.songQueue,
                            // starting at index 0.
                            if (MusicData.songQueue != null) {
                                MusicData.songPosition = 0;
                                MusicData.isAutoPlay = false;
                                playIntent = new Intent(getActivity(), Play.class);
                                startActivity(playIntent);
                            }
                            return false;
                        case R.id.action_play_next:
                            loadArtistSongs(filteredArtists.get(position).id);
                            // An artist with no songs adds nothing and leaves the offset
                            // unchanged.
                            if (MusicData.songQueue.size() > 0) {
                                // Insert after the current song, behind the songs already queued to play next
                                for (int i = 0; i < MusicData.songQueue.size(); i++) {
                                    // Keeps the insert index at or below the queue size. With a
                                    // queue of 5, current index 2 and count 4, 5 <= 6, so the
                                    // count becomes 3 and the song goes in at index 5, the end.
                                    if (MusicService.getQueue().size() <= MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset()) {
                                        PlayQueue.getInstance().setOffset(MusicService.getQueue().size() - MusicService.getQueuePosition());
                                    }
                                    // Example: with current index 2 and offset 1, the first song
                                    // goes in at index 3 and the second at 4 as the offset grows
                                    // to 2 and then 3.
                                    MusicService.getQueue().add(MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset(), MusicData.songQueue.get(i));
                                    // Each added song raises the count, so the next one goes in
                                    // after it and the artist's songs keep their loaded order.
                                    PlayQueue.getInstance().setOffset(PlayQueue.getInstance().getOffset() + 1);
                                }
                            }
                            return false;
                        case R.id.action_edit_artist_info:
                            // editPosition records the row; the rename itself is carried out by id
                            // in onClick.
                            editPosition= position;
                            showEditDialog(filteredArtists.get(position).id, filteredArtists.get(position).name);
                            return false;
                    }
                }else {
                    // Same steps as the filtered branch, with the position read against the full
                    // list.
                    switch (item.getItemId()) {
                        case R.id.action_play:
                            loadArtistSongs(artists.get(position).id);
                            if (MusicData.songQueue != null) {
                                MusicData.songPosition = 0;
                                MusicData.isAutoPlay = false;
                                playIntent = new Intent(getActivity(), Play.class);
                                startActivity(playIntent);
                            }
                            return false;
                        case R.id.action_play_next:
                            loadArtistSongs(artists.get(position).id);
                            if (MusicData.songQueue.size() > 0) {
                                for (int i = 0; i < MusicData.songQueue.size(); i++) {
                                    if (MusicService.getQueue().size() <= MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset()) {
                                        PlayQueue.getInstance().setOffset(MusicService.getQueue().size() - MusicService.getQueuePosition());
                                    }
                                    MusicService.getQueue().add(MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset(), MusicData.songQueue.get(i));
                                    PlayQueue.getInstance().setOffset(PlayQueue.getInstance().getOffset() + 1);
                                }
                            }
                            return false;
                        case R.id.action_edit_artist_info:
                            editPosition= position;
                            showEditDialog(artists.get(position).id, artists.get(position).name);
                            return false;
                    }
                }
                return false;
            }
        });
        popupMenu.show();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the fragment becomes visible and MainActivity.shouldRefreshArtists is
        // set.
        if (isVisibleToUser) {
            // recyclerView is null until onCreateView has run. The flag is cleared before the
            // reload, so one flag set causes one reload.
            if (recyclerView != null && MainActivity.shouldRefreshArtists) {
                MainActivity.shouldRefreshArtists = false;
                reloadArtists();
            }
        }
    }

    /**
     * Handles only the two rename-dialog buttons, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_Edit_done:
                // This check is still needed. The watcher runs only on edits made after it is
                // attached, and setOnClickListener makes the button clickable again.
                if (TextUtils.isEmpty(artistNameEdit.getText())) {
                    Toast.makeText(getActivity(), "Please enter artist name", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog closes before the update, so it is gone whether the device
                    // accepts the edit or not.
                    dialog.dismiss();
                    // On success, this screen reloads now. The flags make the artist and album
                    // lists reload the next time they are shown.
                    if (ArtistEditor.updateArtistName(getActivity(), editArtistId, artistNameEdit.getText().toString())) {
                        reloadArtists();
                        MainActivity.shouldRefreshArtists = true;
                        MainActivity.albumsChanged = true;
                        loadRootFolders();
                    }else {
                        // Resetting editArtistId to 0 keeps a later reload from searching for the
                        // rejected name.
                        editArtistId = 0;
                        editPosition = -1;
                        artistNameEdit = null;
                        Toast.makeText(getActivity(), "Edit Not Supported by Device", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.btn_Edit_cancel:
                // Cancel leaves MusicData and the artist lists untouched; only the pending rename
                // is dropped.
                dialog.dismiss();
                // Clearing these keeps the next reload from looking for a name that was cancelled.
                editArtistId = 0;
                artistNameEdit = null;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same flag check as setUserVisibleHint; whichever path runs first clears the flag, so a
        // single request causes a single reload.
        if (isAdded()){
            // This covers the case where the fragment is already visible and so gets no visibility
            // change.
            if (recyclerView != null && MainActivity.shouldRefreshArtists) {
                MainActivity.shouldRefreshArtists = false;
                reloadArtists();
            }
        }
    }

}

/*
 * Shows the device's artists in a RecyclerView, loading them on a background thread in the order
 * given by a saved sort type and sort order. It handles taps, long presses and an overflow menu on
 * each row. The fragment keeps its own artists list that mirrors the adapter's list, so a row
 * position indexes the same artist in both. setupAdapter must run before loadArtists, because
 * loadArtists reuses the adapter it creates. Playback works through shared static fields in
 * MusicData (songQueue, songPosition, isAutoPlay), which are set before the Play screen starts;
 * "play next" instead inserts into MusicService's queue using PlayQueue's offset. A rename runs
 * through an edit dialog and ArtistEditor, then reloads the list and scrolls to the renamed row.
 */
package com.talverix.musicplayerapp.album;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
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
import com.talverix.musicplayerapp.Album;
import com.talverix.musicplayerapp.Beans.Artist;
import com.talverix.musicplayerapp.MainActivity;
import com.talverix.musicplayerapp.MyLinearLayoutManager;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.SearchActivity;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.Setting;
import com.talverix.musicplayerapp.adapters.ArtistAdapter;
import com.talverix.musicplayerapp.loaders.ArtistLoader;
import com.talverix.musicplayerapp.loaders.ArtistSongLoader;
import com.talverix.musicplayerapp.utils.ArtistEditor;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.PlayQueue;
import com.talverix.musicplayerapp.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.blurry.Blurry;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Acts as the click listener for the three FAB buttons and for the buttons of both dialogs, and
 * onClick picks the action by view id. It is also the adapter's listener for row taps, long
 * presses and overflow taps.
 */
public class ArtistFragment extends Fragment implements View.OnClickListener, ArtistAdapter.ItemClickListener, ArtistAdapter.ItemLongClickListener, ArtistAdapter.ItemOverflowClickListener {
    private RelativeLayout mainLayout;
    /**
     * Stays null until setupAdapter's background step assigns it. onItemClick, clearSelection,
     * toggleSelection, playSelectedArtists and loadArtists all dereference it.
     */
    ArtistAdapter adapter;
    public FloatingActionMenu fabMenu;
    private FloatingActionButton searchFab;
    private FloatingActionButton sortFab;
    private FloatingActionButton settingFab;
    /**
     * Read from Preferences in onCreateView. It is used as the main layout's background and as the
     * background of the header images in the sort and edit dialogs. It stays 0 until onCreateView
     * runs.
     */
    private int backgroundResId = 0;

    private RecyclerView artistView;
    /**
     * Created empty in onCreateView and refilled from adapter.getArtists() after every load. Click
     * handlers index it by adapter position, so it must keep the adapter's order.
     */
    private List<Artist> artists;
    private ArtistListener listener;
    /**
     * This dialog and the sort widget fields below are rebuilt on each showSortDialog call, so
     * they always refer to the most recently built dialog.
     */
    private Dialog sortDialog;
    private LinearLayout sortHolder;
    private ImageView sortIcon;
    private TextView sortHeading;
    private RadioButton sortByArtistRadio;
    private RadioButton sortByAlbumRadio;
    private RadioButton sortByTracksRadio;
    private RadioButton sortDescRadio;
    private RadioButton sortAscRadio;
    private TextView sortCancelButton;
    private TextView sortDoneButton;
    /**
     * Holds the SystemClock.elapsedRealtime() value of the last tap that opened an artist.
     * onItemClick uses it to ignore repeat taps.
     */
    private long lastClickTime = 0;
    /**
     * The rename dialog and its state. A nonzero editArtistId together with a non-null
     * artistNameEdit marks a pending rename. The state is cleared on cancel, when the update
     * fails, or when loadArtists finds the renamed row.
     */
    private Dialog editDialog;
    private long editArtistId;
    private EditText artistNameEdit;

    /**
     * Replaces MusicData.songQueue with this artist's songs, ordered by the saved song sort
     * settings. The old list object is cleared first, so anything still holding it sees it empty.
     */
    private void loadSongsForArtist(long artistId) {
        if (MusicData.songQueue != null) {
            MusicData.songQueue.clear();
        }
        // The copy constructor gives songQueue its own list, separate from the loader's result.
        // The order comes from the song sort preferences, not the artist sort preferences.
        MusicData.songQueue = new ArrayList(ArtistSongLoader.getSongs(getActivity(), artistId, MusicData.buildSortKey(Preferences.getSongSortType(getActivity()), Preferences.getSongSortOrder(getActivity()))));
    }


    /**
     * Builds a new rename dialog on each call, prefilled with the current name, and records the
     * artist id for the done branch of onClick.
     */
    private void showEditDialog(long artistId,String ArtistName)
    {
        editDialog = new Dialog(getActivity());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.edit_artistname_layout);
        artistNameEdit = (EditText)editDialog.findViewById(R.id.et_artist_name);
        // The text is set before the TextWatcher is added, so the watcher does not fire for the
        // prefilled name and the done button starts enabled.
        artistNameEdit.setText(ArtistName);
        editArtistId = artistId;
        artistNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field greys out the done button and makes it unclickable. Typing any
                // character restores the normal colour and makes it clickable again.
                if (TextUtils.isEmpty(s)) {
                    editDialog.findViewById(R.id.btn_Edit_done).setClickable(false);
                    ((TextView)editDialog.findViewById(R.id.btn_Edit_done)).setTextColor(ContextCompat.getColor(getActivity(), R.color.color_disable));
                } else {
                    editDialog.findViewById(R.id.btn_Edit_done).setClickable(true);
                    ((TextView)editDialog.findViewById(R.id.btn_Edit_done)).setTextColor(ContextCompat.getColor(getActivity(),R.color.primary_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The header image gets the same background resource as the fragment's main layout.
        editDialog.findViewById(R.id.imgEditView).setBackgroundResource(backgroundResId);
        // Both dialog buttons are handled in this fragment's onClick, under the btn_Edit_cancel
        // and btn_Edit_done ids.
        editDialog.findViewById(R.id.btn_Edit_cancel).setOnClickListener(this);
        editDialog.findViewById(R.id.btn_Edit_done).setOnClickListener(this);
        editDialog.show();
    }

    /**
     * Checks the radio buttons that match the saved preferences. Any value not listed falls to the
     * default case, so name and ascending are checked. For example, a saved type of 3 checks only
     * the album radio.
     */
    private void restoreSortChoices() {
        switch (Preferences.getArtistSortType(getActivity())) {
            case 1:
            default :
                sortByArtistRadio.setChecked(true);
                sortByTracksRadio.setChecked(false);
                sortByAlbumRadio.setChecked(false);
                break;

            case 2:
                sortByArtistRadio.setChecked(false);
                sortByTracksRadio.setChecked(true);
                sortByAlbumRadio.setChecked(false);
                break;

            case 3:
                sortByArtistRadio.setChecked(false);
                sortByTracksRadio.setChecked(false);
                sortByAlbumRadio.setChecked(true);
                break;
        }

        switch (Preferences.getArtistSortOrder(getActivity())) {
            case 1:
            default:
                sortAscRadio.setChecked(true);
                sortDescRadio.setChecked(false);
                break;
            case 2:
                sortAscRadio.setChecked(false);
                sortDescRadio.setChecked(true);
                break;
        }
    }

    /**
     * Reads the dialog's radios into codes. If more than one radio were checked, the later check
     * wins; if none is checked, the default of 1 stays. For example, tracks plus descending gives
     * type 2 and order 2.
     */
    private void applySortChoices() {
        // sort type: 1 = name, 2 = tracks, 3 = albums
        int sortType = 1;
        if (sortByArtistRadio.isChecked()) {
            sortType = 1;
        }
        if (sortByTracksRadio.isChecked()) {
            sortType = 2;
        }
        if (sortByAlbumRadio.isChecked()) {
            sortType = 3;
        }

        // sort order: 1 = ascending, 2 = descending
        int sortOrder = 1;
        if (sortAscRadio.isChecked()) {
            sortOrder = 1;
        }
        if (sortDescRadio.isChecked()) {
            sortOrder = 2;
        }

        // Saved before the reload so that later reloads from onResume, setUserVisibleHint or a
        // rename use the same order.
        Preferences.setArtistSortType(getActivity(), sortType);
        Preferences.setArtistSortOrder(getActivity(), sortOrder);
        loadArtists(buildSortOrder(sortType, sortOrder));
    }


    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static ArtistFragment newInstance() {
        ArtistFragment fragment = new ArtistFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns the type and order codes into a MediaStore sort string. Example: (2, 2) gives
     * NUMBER_OF_TRACKS + " DESC", and (1, 1) gives ARTIST_KEY on its own, which sorts ascending.
     * Any type outside 1 to 3, or order outside 1 to 2, returns null.
     */
    private String buildSortOrder(int sortType, int sortOrder) {
        String sortBy = null;
        switch (sortType) {

            case 1:

                switch (sortOrder) {
                    case 1:
                        sortBy = MediaStore.Audio.Artists.ARTIST_KEY;
                        break;

                    case 2:
                        sortBy = MediaStore.Audio.Artists.ARTIST_KEY + " DESC";
                        break;

                    default:
                        break;
                }
                break;

            case 2:

                switch (sortOrder) {
                    case 1:
                        sortBy = MediaStore.Audio.Artists.NUMBER_OF_TRACKS;
                        break;

                    case 2:
                        sortBy = MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " DESC";
                        break;

                    default:
                        break;
                }
                break;

            case 3:
                switch (sortOrder) {
                    case 1:
                        sortBy = MediaStore.Audio.Artists.NUMBER_OF_ALBUMS;
                        break;

                    case 2:
                        sortBy = MediaStore.Audio.Artists.NUMBER_OF_ALBUMS + " DESC";
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;

        }

        return sortBy;

    }


    /**
     * Reloads into the existing adapter, so setupAdapter must have created it first. The
     * background step loads the new list; the post step, on the UI thread, hands it to the adapter
     * and rebuilds the fragment's own artists list from the adapter, so click positions index the
     * same order.
     */
    private void loadArtists(final String sortBy) {
        new AsyncTask<Void, Void, List<Artist>>() {

            @Override
            protected List<Artist> doInBackground(Void... params) {

                // Checks isAdded so getActivity is not called for a detached fragment. In that
                // case the task returns null.
                if (isAdded()) {
                    return ArtistLoader.getArtists(getActivity(), sortBy);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Artist> result) {

                if (isAdded()) {
                    // A null result leaves the adapter holding its previous list.
                    if (result != null) {
                        adapter.setArtists(result);
                    }
                    adapter.clearItems();
                    // The list is rebuilt from the adapter rather than from result, so it matches
                    // whatever the adapter holds even when result is null.
                    artists.clear();
                    artists.addAll(adapter.getArtists());
                    // A nonzero editArtistId means a rename is pending. The first row whose name
                    // equals the entered text has its index passed to artistView.scrollToPosition,
                    // and the rename state is then cleared so later reloads skip this search. If no
                    // name matches, the state stays set.
                    if(editArtistId > 0 && artistNameEdit != null)
                    {
                        for(int i=0;i<artists.size();i++)
                        {
                            // The match is an exact, case-sensitive equals against the text
                            // currently in the edit field.
                            if(artists.get(i).name.equals(artistNameEdit.getText().toString()))
                            {
                                Log.d("Match", String.valueOf(artists.get(i).id));
                                artistView.scrollToPosition(i);
                                editArtistId=0;
                                artistNameEdit = null;
                                break;
                            }
                        }
                    }
                }
            }

        }.execute();
    }


    /**
     * Loads the artists and builds the adapter in the background. The post step, on the UI thread,
     * attaches the adapter, registers this fragment for all three row callbacks and fills the
     * artists list. If the fragment is not added during the background step, the adapter field
     * keeps its previous value.
     */
    private void setupAdapter(final String sortBy) {
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                if (getActivity() != null && isAdded()) {
                    adapter = new ArtistAdapter(ArtistFragment.this, ArtistLoader.getArtists(getActivity(), sortBy));
                }
                return "Executed";
            }

            @Override
            protected void onPostExecute(String result) {

                if (isAdded()) {
                    // Views are only touched here in the post step, on the UI thread, and only
                    // while the fragment is still added.
                    artistView.setAdapter(adapter);
                    adapter.setOnItemClickListener(ArtistFragment.this);
                    adapter.setOnItemLongClickListener(ArtistFragment.this);
                    adapter.setOnItemOverflowClickListener(ArtistFragment.this);
                    artists.clear();
                    artists.addAll(adapter.getArtists());
                }
            }

        }.execute();

    }

    /**
     * Builds and fills the sort dialog but does not show it. The fabSort branch of onClick starts
     * the blur and then shows it. The final restoreSortChoices call makes the radios reflect the
     * saved preferences each time.
     */
    private void showSortDialog()
    {
        sortDialog = new Dialog(getActivity());
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.artist_sort_type);
        sortHolder = ((LinearLayout)sortDialog.findViewById(R.id.Sort_holder));
        sortIcon = ((ImageView)sortDialog.findViewById(R.id.imgView));
        sortHeading= (TextView)sortDialog.findViewById(R.id.tv_sort_heading);
        sortByArtistRadio=(RadioButton) sortDialog.findViewById(R.id.sort_by_artist);
        sortByAlbumRadio=(RadioButton) sortDialog.findViewById(R.id.sort_by_album);
        sortByTracksRadio=(RadioButton) sortDialog.findViewById(R.id.sort_by_tracks);
        sortAscRadio=(RadioButton) sortDialog.findViewById(R.id.sort_by_assending);
        sortDescRadio=(RadioButton) sortDialog.findViewById(R.id.sort_by_descending);
        sortDoneButton=(TextView) sortDialog.findViewById(R.id.btn_sort_done);
        sortCancelButton=(TextView) sortDialog.findViewById(R.id.btn_sort_cancel);
        // The header image first gets the plain background. onClick then draws a blurred capture
        // of the main layout into the same view.
        sortIcon.setBackgroundResource(backgroundResId);

        sortHeading.setText(getActivity().getResources().getString(R.string.Sort));
        sortByArtistRadio.setText(getActivity().getResources().getString(R.string.artists));
        sortByAlbumRadio.setText(getActivity().getResources().getString(R.string.albums));
        sortByTracksRadio.setText(getActivity().getResources().getString(R.string.Tracks));
        sortAscRadio.setText(getActivity().getResources().getString(R.string.Short_in_Ascending_Order));
        sortDescRadio.setText(getActivity().getResources().getString(R.string.Short_in_descending_Order));
        sortDoneButton.setText(getActivity().getResources().getString(R.string.Done));
        sortCancelButton.setText(getActivity().getResources().getString(R.string.Cancel));
        sortDoneButton.setOnClickListener(ArtistFragment.this);
        sortCancelButton.setOnClickListener(ArtistFragment.this);
        restoreSortChoices();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artists, container, false);
        artistView = (RecyclerView) rootView.findViewById(R.id.artist_view);
        final VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) rootView.findViewById(R.id.artist_fast_scroller);
        // Created before setupAdapter runs, so its post step has a list to fill.
        artists = new ArrayList<>();
        mainLayout = (RelativeLayout)rootView.findViewById(R.id.rlMain);
        fabMenu=(FloatingActionMenu) rootView.findViewById(R.id.fabMenu);
        searchFab=(FloatingActionButton)rootView.findViewById(R.id.fabSearch);
        sortFab=(FloatingActionButton)rootView.findViewById(R.id.fabSort);
        settingFab=(FloatingActionButton)rootView.findViewById(R.id.fabSetting);
        searchFab.setLabelText(getActivity().getResources().getString(R.string.Search));
        sortFab.setLabelText(getActivity().getResources().getString(R.string.Sort));
        settingFab.setLabelText(getActivity().getResources().getString(R.string.Setting));

        searchFab.setOnClickListener(this);
        sortFab.setOnClickListener(this);
        settingFab.setOnClickListener(this);
        fabMenu.setClosedOnTouchOutside(true);
        backgroundResId = new Preferences().getBackgroundRes(getActivity());
        mainLayout.setBackgroundResource(backgroundResId);
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        // The ad view is hidden when the shared MusicData.showAds flag is false.
        if(MusicData.showAds == false){
            adView.setVisibility(View.GONE);
        }
        // The list only loads once write-storage permission is granted. Otherwise permission is
        // requested with code 101, and onRequestPermissionsResult loads the list for that code on
        // a grant.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            if (getActivity() != null) {
                setupAdapter(buildSortOrder(Preferences.getArtistSortType(getActivity()), Preferences.getArtistSortOrder(getActivity())));
            }
        } else {
           ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
        }

        artistView.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        artistView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The fast scroller becomes visible on any vertical scroll. Nothing in this class
                // hides it again.
                if (dy != 0) {
                    fastScroller.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setup fast scroller
        fastScroller.setRecyclerView(artistView);
        // A second scroll listener keeps the fast scroller's handle in step with the list.
        artistView.addOnScrollListener(fastScroller.getOnScrollListener());
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // Only the first result is checked, because only one permission is requested. A
                // denial leaves the list unloaded.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (getActivity() != null) {
                        setupAdapter(buildSortOrder(Preferences.getArtistSortType(getActivity()), Preferences.getArtistSortOrder(getActivity())));
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ArtistListener) {
            listener = (ArtistListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onItemClick(View view, int position) {
        // Skips a position of -1, which is RecyclerView.NO_POSITION.
        if (position > -1) {

            // While any row is selected, taps go to MainActivity.toggleSelection instead of opening
            // the artist.
            if (adapter.getSelectedCount() > 0) {
                ((MainActivity)getActivity()).toggleSelection(position);
            } else {
                // Ignores a tap within 1000 ms of the last accepted tap. Example: last accepted at
                // 5000 ms, a tap at 5600 ms is dropped, and a tap at 6200 ms opens the artist and
                // becomes the new lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                // Resets the shared song position and auto-play flag, then opens the Album screen.
                // It passes the artist's name under ALBUM_NAME and the artist's id under ID, with
                // FRAGMENT_TYPE set to "Artist".
                MusicData.songPosition=0;
                Intent intent=new Intent(getActivity(),Album.class);
                intent.putExtra("ALBUM_NAME",artists.get(position).name);
                intent.putExtra("FRAGMENT_TYPE","Artist");
                intent.putExtra("ID",artists.get(position).id);
                intent.putExtra("isAuto",false);
                intent.putExtra("isFromPlaylist",false);
                MusicData.isAutoPlay = false;
                startActivity(intent);
            }
        }

    }

    /**
     * Play a selected array of artists.
     */
    public void playSelectedArtists(boolean shuffleMode) {
        // Starts a new queue list instead of clearing the old one, unlike loadSongsForArtist.
        MusicData.songQueue = new ArrayList<>();
        List<Integer> positions = adapter.getSelectedPositions();
        // Sorting the positions makes the queue follow list order, not selection order. For
        // example, selecting rows 4 then 1 queues row 1's songs before row 4's. With shuffleMode,
        // the shuffle then mixes songs across all the chosen artists.
        Collections.sort(positions);
        for (int i = 0; i < positions.size(); i++) {
            final long artistId = artists.get(positions.get(i)).id;
            MusicData.songQueue.addAll(ArtistSongLoader.getSongs(getActivity(), artistId, MusicData.buildSortKey(Preferences.getSongSortType(getActivity()), Preferences.getSongSortOrder(getActivity()))));
        }
        if (MusicData.songQueue != null) {
            if (shuffleMode) {
                Collections.shuffle(MusicData.songQueue);
            }

            MusicData.songPosition=0;
            MusicData.isAutoPlay = false;
            startActivity(new Intent(getActivity(), Play.class));
        }
        ((MainActivity)getActivity()).finishActionMode();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ((MainActivity)getActivity()).toggleSelection(position);
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    @Override
    public void onItemOverflowClick(View view, final int position) {
        // The popup is themed with R.style.PopupMenu through a ContextThemeWrapper. The row
        // position is captured when the overflow is tapped and used when a menu item is chosen.
        final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
        PopupMenu popupMenu = new PopupMenu(themeWrapper, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_artist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.action_play:
                        // Replaces the shared queue with this artist's songs and starts playback
                        // from the first song.
                        loadSongsForArtist(artists.get(position).id);
                        if (MusicData.songQueue != null) {
                            MusicData.songPosition=0;
                            MusicData.isAutoPlay = false;
                            startActivity(new Intent(getActivity(), Play.class));
                        }
                        break;
                    case R.id.action_play_next:
                        // Also replaces MusicData.songQueue, which then serves as the list of
                        // songs to insert into MusicService's queue. If the artist has no songs,
                        // nothing is inserted.
                        loadSongsForArtist(artists.get(position).id);
                        if (MusicData.songQueue.size() > 0) {
                            int length = MusicData.songQueue.size();
                            for (int i = 0; i < length; i++) {
                                // Inserts each song at queueOffset + position and advances the
                                // position after every insert, so the artist's songs stay in order
                                // right after the current track. If that index is at or past the
                                // queue's end, the position is first pulled back to the queue's
                                // end. Example: size 10, offset 3, position 8 gives index 11, so
                                // position becomes 2 and the song goes in at 10, the end.
                                if (MusicService.getQueue().size() <= MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset()) {
                                    PlayQueue.getInstance().setOffset(MusicService.getQueue().size() - MusicService.getQueuePosition());
                                }
                                MusicService.getQueue().add(MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset(), MusicData.songQueue.get(i));
                                PlayQueue.getInstance().setOffset(PlayQueue.getInstance().getOffset()+1);
                            }
                        }
                        break;
                    case R.id.action_edit_artist_info:
                        // Opens the rename dialog with the row's current id and name.
                        showEditDialog(artists.get(position).id,artists.get(position).name);
                        break;
                    default:
                        break;
                }

                // Returns false for every item, including the ones it handled.
                return false;
            }
        });
        popupMenu.show();

    }

    /**
     * Flips the row's selection in the adapter and returns the number of rows selected afterwards.
     */
    public int toggleSelection(int position) {
        adapter.toggleItem(position);
        return adapter.getSelectedCount();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads once when the page becomes visible and MainActivity.shouldRefreshArtists is set.
        // A non-null mainLayout shows the view was created. The flag is cleared before loading, so
        // onResume does not reload a second time.
        if (isVisibleToUser && mainLayout != null && MainActivity.shouldRefreshArtists) {
            MainActivity.shouldRefreshArtists = false;
            loadArtists(buildSortOrder(Preferences.getArtistSortType(getActivity()), Preferences.getArtistSortOrder(getActivity())));
        }
    }


    public interface ArtistListener {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared refresh flag when the fragment is destroyed.
        MainActivity.shouldRefreshArtists=false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabSearch:
                fabMenu.close(true);
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("FROM", "artist"));
                break;

            case R.id.fabSetting:
                fabMenu.close(true);
                startActivity(new Intent(getActivity(), Setting.class));
                break;

            case R.id.fabSort:
                fabMenu.close(true);
                showSortDialog();
                // Blurry captures mainLayout with radius 7 and sampling 8, asynchronously, into
                // the dialog's header image. The dialog is shown straight away, so the blur may
                // appear a moment later.
                Blurry.with(getContext()).radius(7).sampling(8).async().capture(mainLayout).into(sortIcon);
                sortDialog.show();
                break;

            case R.id.btn_sort_done:
                // Saves the choices and starts the reload before dismissing the dialog.
                applySortChoices();
                sortDialog.dismiss();
                break;

            case R.id.btn_sort_cancel:
                sortDialog.dismiss();
                break;

            case R.id.btn_Edit_cancel:
                editDialog.dismiss();
                // Clears the rename state so the next reload does not search for a renamed row.
                editArtistId = 0;
                artistNameEdit = null;
                break;

            case R.id.btn_Edit_done:

                // Rejects an empty name with a toast and leaves the dialog open.
                if(TextUtils.isEmpty(artistNameEdit.getText()))
                {
                    Toast.makeText(getActivity(), "Please enter artist name", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    editDialog.dismiss();
                    // The shared MainActivity.isArtistEdited flag is set before the update runs,
                    // whether or not it then succeeds.
                    MainActivity.isArtistEdited = true;
                    // On success, the rename state is kept so loadArtists can scroll to the row
                    // with the new name. On failure, the state is cleared and a toast is shown.
                    if(ArtistEditor.updateArtistName(getActivity(),editArtistId,artistNameEdit.getText().toString()))
                    {
                        loadArtists(buildSortOrder(Preferences.getArtistSortType(getActivity()), Preferences.getArtistSortOrder(getActivity())));
                    }
                    else {
                        editArtistId = 0;
                        artistNameEdit = null;
                        Toast.makeText(getActivity(), "Edit Not Supported by Device", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does the same refresh check as setUserVisibleHint, with isAdded also required.
        if (isAdded() && mainLayout != null && MainActivity.shouldRefreshArtists) {
            MainActivity.shouldRefreshArtists = false;
            loadArtists(buildSortOrder(Preferences.getArtistSortType(getActivity()), Preferences.getArtistSortOrder(getActivity())));

        }

    }

}

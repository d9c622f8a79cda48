/*
 * Shows the device's albums in a list, loads them from MediaStore on background threads, and sorts
 * them by an order built from the stored album sort preferences. initAdapter creates the
 * AlbumAdapter once the storage permission is granted. Later reloads (after sorting, a rename, or
 * when MainActivity.albumsChanged is set) go through loadAlbums, which replaces the adapter's
 * data. The local albums list mirrors the adapter's list after every load, and taps, multi-select
 * playback and renames all index into it by adapter position. Selection mode runs through
 * MainActivity, which calls back into selectItem, refresh and playAlbums.
 */
package com.talverix.musicplayerapp.album;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blackplayer.mp3player.qara.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.talverix.musicplayerapp.Album;
import com.talverix.musicplayerapp.Beans.AlbumBeanNew;
import com.talverix.musicplayerapp.MainActivity;
import com.talverix.musicplayerapp.MyLinearLayoutManager;
import com.talverix.musicplayerapp.Play;
import com.talverix.musicplayerapp.SearchActivity;
import com.talverix.musicplayerapp.Setting;
import com.talverix.musicplayerapp.adapters.AlbumAdapter;
import com.talverix.musicplayerapp.loaders.AlbumLoader;
import com.talverix.musicplayerapp.loaders.AlbumSongLoader;
import com.talverix.musicplayerapp.utils.ArtistEditor;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.blurry.Blurry;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class AlbumsFragment extends Fragment implements View.OnClickListener,
        AlbumAdapter.OnItemClickListener, AlbumAdapter.OnItemSelectListener {
    public FloatingActionMenu fabMenu;
    AlbumAdapter adapter;
    RelativeLayout albumsContainer;
    /**
     * Copy of adapter.getAlbums(), refilled after each load. onItemClick and playAlbums index it
     * with adapter positions, so it must keep the adapter's order.
     */
    private List<AlbumBeanNew> albums;
    private RecyclerView recyclerView;
    /**
     * Time in SystemClock.elapsedRealtime() milliseconds of the last accepted album tap, used for
     * a one-second debounce.
     */
    private long lastClickTime = 0;
    private Dialog sortDialog;
    private RelativeLayout mainLayout;
    /**
     * Background drawable read from Preferences in onCreateView and reused as the sort dialog's
     * image background.
     */
    private int backgroundResId = 0;
    private TextView sortHeading, sortDoneButton, sortCancelButton;
    private FloatingActionButton searchFab, sortFab, settingFab;
    private AdView adView;
    private RadioButton sortByYear, sortByAlbum, sortByTracks, sortByAlbumArtist, sortAscending, sortDescending;
    private LinearLayout sortHolder;
    private ImageView sortImage;

    private VerticalRecyclerViewFastScroller fastScroller;
    private Handler handler;

    /**
     * Hides the fast scroller. The scroll listener reposts it so the scroller disappears 1000 ms
     * after the last vertical scroll.
     */
    private Runnable hideScrollerRunnable = new Runnable() {
        @Override
        public void run() {
            fastScroller.setVisibility(View.GONE);
        }
    };

    //Constructor
    public AlbumsFragment() {

    }

    //Restore sort selection
    private void restoreSortSelection() {
        // Sort type codes are 1 album key, 2 track count, 3 first year, 4 artist. Any other stored
        // value checks the album button, matching the default of 1 in saveSortSelection. This must
        // run after setupSortDialog has looked up the radio buttons.
        switch (Preferences.getAlbumSortType(getActivity())) {
            case 1:
                sortByAlbum.setChecked(true);
                sortByTracks.setChecked(false);
                sortByYear.setChecked(false);
                sortByAlbumArtist.setChecked(false);
                break;
            case 2:
                sortByTracks.setChecked(true);
                sortByYear.setChecked(false);
                sortByAlbum.setChecked(false);
                sortByAlbumArtist.setChecked(false);
                break;
            case 3:
                sortByTracks.setChecked(false);
                sortByAlbum.setChecked(false);
                sortByYear.setChecked(true);
                sortByAlbumArtist.setChecked(false);
                break;
            case 4:
                sortByTracks.setChecked(false);
                sortByAlbum.setChecked(false);
                sortByYear.setChecked(false);
                sortByAlbumArtist.setChecked(true);
                break;
            default:
                sortByAlbum.setChecked(true);
                sortByTracks.setChecked(false);
                sortByYear.setChecked(false);
                sortByAlbumArtist.setChecked(false);
                break;
        }

        // Direction codes are 1 ascending and 2 descending. Any other value shows ascending.
        switch (Preferences.getAlbumSortDirection(getActivity())) {
            case 1:
                sortAscending.setChecked(true);
                sortDescending.setChecked(false);
                break;
            case 2:
                sortAscending.setChecked(false);
                sortDescending.setChecked(true);
                break;
            default:
                sortAscending.setChecked(true);
                sortDescending.setChecked(false);
        }
    }

    // Load all songs
    private void loadSongs() {
        // Rebuilds the shared MusicData.allSongs list off the UI thread. Nothing waits for it, so
        // readers may briefly see the list empty or partly filled.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                MusicData.allSongs.clear();
                // Keeps only the first segment of the external storage path. For example,
                // "/storage/emulated/0" splits into "", "storage", "emulated", "0", and index 1
                // gives "/storage".
                String sdCardPath = "/" + Environment.getExternalStorageDirectory().getAbsolutePath().split("/")[1];
                MusicData.allSongs.addAll(MusicData.getSongsFromFolder(getActivity(), sdCardPath, true));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

        }.execute();
    }

    // Save sort selection
    private void saveSortSelection() {

        int sortType, sortDirection;

        // Later checks win, so if no button is checked the codes stay at the defaults of 1 (album)
        // and 1 (ascending).
        sortType = 1;
        if (sortByAlbum.isChecked()) sortType = 1;
        if (sortByTracks.isChecked()) sortType = 2;
        if (sortByYear.isChecked()) sortType = 3;
        if (sortByAlbumArtist.isChecked()) sortType = 4;

        sortDirection = 1;
        if (sortAscending.isChecked()) sortDirection = 1;
        if (sortDescending.isChecked()) sortDirection = 2;

        Preferences.setAlbumSortType(getActivity(), sortType);
        Preferences.setAlbumSortDirection(getActivity(), sortDirection);

        // Applies the new order at once by reloading from MediaStore, not by re-sorting the
        // in-memory list.
        loadAlbums(buildSortOrder(sortType, sortDirection));
    }

    // new instance
    public static AlbumsFragment newInstance() {
        // Empty arguments bundle. The fragment reads no arguments.
        Bundle args = new Bundle();

        AlbumsFragment fragment = new AlbumsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //Build sort order
    private String buildSortOrder(int sortType, int sortDirection) {
        // Returns null for any type or direction code outside 1–4 and 1–2. For example, type 2
        // with direction 2 gives NUMBER_OF_SONGS + " DESC", and type 3 with direction 1 gives
        // FIRST_YEAR.
        String sortOrder = null;

        switch (sortType) {
            case 1:
                switch (sortDirection) {
                    case 1:
                        sortOrder = MediaStore.Audio.Albums.ALBUM_KEY;
                        break;
                    case 2:
                        sortOrder = MediaStore.Audio.Albums.ALBUM_KEY + " DESC";
                        break;
                }
                break;
            case 2:
                switch (sortDirection) {
                    case 1:
                        sortOrder = MediaStore.Audio.Albums.NUMBER_OF_SONGS;
                        break;
                    case 2:
                        sortOrder = MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC";
                        break;
                }
                break;
            case 3:
                switch (sortDirection) {
                    case 1:
                        sortOrder = MediaStore.Audio.Albums.FIRST_YEAR;
                        break;
                    case 2:
                        sortOrder = MediaStore.Audio.Albums.FIRST_YEAR + " DESC";
                        break;
                }
                break;
            case 4:
                switch (sortDirection) {
                    case 1:
                        // The artist sort uses the column name from MediaStore.Audio.Artists,
                        // passed to the album query as its order column.
                        sortOrder = MediaStore.Audio.Artists.ARTIST;
                        break;
                    case 2:
                        sortOrder = MediaStore.Audio.Artists.ARTIST + " DESC";
                        break;
                }
                break;
        }

        return sortOrder;
    }

    //Load albums
    private void loadAlbums(final String sortOrder) {

        new AsyncTask<Void, Void, List<AlbumBeanNew>>() {

            @Override
            protected List<AlbumBeanNew> doInBackground(Void... voids) {
                // Returns null when the fragment is no longer attached. onPostExecute then keeps
                // the adapter's current albums.
                if (isAdded()) {
                    return AlbumLoader.getAlbums(getActivity(), sortOrder);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<AlbumBeanNew> albumsTemp) {
                super.onPostExecute(albumsTemp);
                // Handed to the adapter here, on the UI thread, which its rows read it from.
                if (albumsTemp != null) {
                    adapter.setAlbums(albumsTemp);
                }
                // Notified even when nothing new arrived, so the list redraws from whatever data
                // the adapter holds.
                adapter.notifyAlbumsChanged();

                albums.clear();
                albums.addAll(adapter.getAlbums());

                // Scrolls only when a rename is pending, meaning editAlbumId > 0 and the adapter
                // still holds the name input view. It jumps to the first album whose title equals
                // the typed name, then clears the pending edit. If no title matches, the pending
                // edit stays set.
                if (adapter.editAlbumId <= 0 || adapter.albumNameInput == null) {
                    return;
                }

                for (int position = 0; position < albums.size(); position++) {

                    if (albums.get(position).title.equals(adapter.albumNameInput.getText().toString())) {
                        recyclerView.scrollToPosition(position);
                        adapter.editAlbumId = 0;
                        adapter.albumNameInput = null;
                        return;
                    }
                }

            }

        }.execute();

    }

    // Initialize the Adapter
    private void initAdapter(final String sortOrder) {

        //Fetch all the albums
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... strings) {

                // Builds the adapter on the background thread. It stays unset if the fragment
                // detached before the query ran.
                if (getActivity() != null && isAdded()) {
                    adapter = new AlbumAdapter(AlbumsFragment.this, AlbumLoader.getAlbums(getActivity(), sortOrder));
                }

                return "Executed";
            }

            @Override
            protected void onPostExecute(String s) {
                if (isAdded()) {
                    //Set the adapter of the recyclerView
                    recyclerView.setAdapter(adapter);
                    // Listeners are attached after setAdapter. The local albums mirror is filled
                    // only here and in loadAlbums.
                    adapter.setOnItemClickListener(AlbumsFragment.this);
                    adapter.setOnItemSelectListener(AlbumsFragment.this);
                    albums.clear();
                    albums.addAll(adapter.getAlbums());
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();


    }

    // Sort Dialog
    private void setupSortDialog() {
        //Instantiate the dialog
        sortDialog = new Dialog(getActivity());
        // A new dialog is built on every sort tap, so the radio button fields always point at the
        // latest dialog's views.
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.album_sort_type);
        sortHolder = (LinearLayout) sortDialog.findViewById(R.id.Sort_holder);
        sortImage = (ImageView) sortDialog.findViewById(R.id.imgView);
        sortHeading = (TextView) sortDialog.findViewById(R.id.tv_sort_heading);
        sortByYear = (RadioButton) sortDialog.findViewById(R.id.sort_by_albumYear);
        sortByAlbum = (RadioButton) sortDialog.findViewById(R.id.sort_by_album);
        sortByTracks = (RadioButton) sortDialog.findViewById(R.id.sort_by_tracks);
        sortByAlbumArtist = (RadioButton) sortDialog.findViewById(R.id.sort_by_album_Artist);
        sortAscending = (RadioButton) sortDialog.findViewById(R.id.sort_by_assending);
        sortDescending = (RadioButton) sortDialog.findViewById(R.id.sort_by_descending);
        sortDoneButton = (TextView) sortDialog.findViewById(R.id.btn_sort_done);
        sortCancelButton = (TextView) sortDialog.findViewById(R.id.btn_sort_cancel);

        // The same background as the main layout. The Blurry capture in onClick is later drawn
        // into this view.
        sortImage.setBackgroundResource(backgroundResId);
        sortHeading.setText(getActivity().getResources().getString(R.string.Sort));
        sortByYear.setText(getActivity().getResources().getString(R.string.Year));
        sortByAlbum.setText(getActivity().getResources().getString(R.string.albums));
        sortByTracks.setText(getActivity().getResources().getString(R.string.Tracks));
        sortByAlbumArtist.setText(getActivity().getResources().getString(R.string.Artist));
        sortAscending.setText(getActivity().getResources().getString(R.string.Short_in_Ascending_Order));
        sortDescending.setText(getActivity().getResources().getString(R.string.Short_in_descending_Order));
        sortDoneButton.setText(getActivity().getResources().getString(R.string.Done));
        sortCancelButton.setText(getActivity().getResources().getString(R.string.Cancel));
        sortDoneButton.setOnClickListener(this);
        sortCancelButton.setOnClickListener(this);

        // Must follow the findViewById calls above, because restoreSortSelection writes to these
        // radio buttons.
        restoreSortSelection();

    }

    // -- Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        //initialize views
        albumsContainer = (RelativeLayout) view.findViewById(R.id.mainContainerAlbums);
        mainLayout = (RelativeLayout) view.findViewById(R.id.rlMain);

        fabMenu = (FloatingActionMenu) view.findViewById(R.id.fabMenu);
        searchFab = (FloatingActionButton) view.findViewById(R.id.fabSearch);
        sortFab = (FloatingActionButton) view.findViewById(R.id.fabSort);
        settingFab = (FloatingActionButton) view.findViewById(R.id.fabSetting);

        searchFab.setLabelText(getActivity().getResources().getString(R.string.Search));
        sortFab.setLabelText(getActivity().getResources().getString(R.string.Sort));
        settingFab.setLabelText(getActivity().getResources().getString(R.string.Setting));
        searchFab.setOnClickListener(this);
        sortFab.setOnClickListener(this);
        settingFab.setOnClickListener(this);

        // Handler on the UI thread, used only to delay hiding the fast scroller.
        handler = new Handler();

        fabMenu.setClosedOnTouchOutside(true);
        backgroundResId = new Preferences().getBackgroundRes(getActivity());
        mainLayout.setBackgroundResource(backgroundResId);

        adView = (AdView) view.findViewById(R.id.adView);
        // The banner is hidden when MusicData.showAds is false and left as laid out otherwise.
        if (!MusicData.showAds) {
            adView.setVisibility(View.GONE);
        }
        //Initialize recyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.album_view);
        //Create a new array list of albums
        albums = new ArrayList<>();
        //Affix an adapter to the recyclerView
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            if (getActivity() != null) {
                initAdapter(buildSortOrder(Preferences.getAlbumSortType(getActivity()), Preferences.getAlbumSortDirection(getActivity())));
            }

        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
        }

        fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.albums_fast_scroller);

        //Setting the layout manager of recyclerView.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only vertical movement shows the scroller. Each scroll cancels the pending hide
                // and posts a new one, so it hides one second after scrolling stops.
                if (dy != 0) {
                    fastScroller.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideScrollerRunnable);
                    handler.postDelayed(hideScrollerRunnable, 1000);
                }
            }
        });

        // Wires the scroller both ways: it drives the list, and its own listener follows list
        // scrolls.
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matches the request code 101 used in onCreateView and checks only the first result, the
        // single permission requested.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (getActivity() != null) {
                initAdapter(buildSortOrder(Preferences.getAlbumSortType(getActivity()), Preferences.getAlbumSortDirection(getActivity())));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    //Callback on single click
    @Override
    public void onItemClick(View view, int position) {

        // While any album is selected, a tap toggles its selection through MainActivity instead of
        // opening the album.
        if (adapter.getSelectedCount() > 0) {
            ((MainActivity) getActivity()).toggleSelection(position);
        } else {
            //Avoid double clicking bug
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // Init the position of the playing
            MusicData.songPosition = 0;

            //The intent for this activity.
            Intent intent = new Intent(getActivity(), Album.class);

            //Put in the intent the necessary information
            intent.putExtra("ALBUM_NAME", albums.get(position).title);
            // Passes the album's title and id from the mirrored list at the tapped position.
            intent.putExtra("ID", albums.get(position).id);
            intent.putExtra("FRAGMENT_TYPE", "Album");
            intent.putExtra("isFromPlaylist", false);
            // Resets the shared playback flags before starting Album. songPosition above is reset
            // for the same reason.
            MusicData.fromPlaylist = false;

            startActivity(intent);

        }
    }

    //Play albums
    public void playAlbums(boolean shuffle) {

        // Replaces the shared queue with a new list rather than clearing the old one.
        MusicData.songQueue = new ArrayList<>();

        List<Integer> selectedIndices = adapter.getSelectedPositions();
        // Sorted so albums queue in list order. For example, selections made as 4 then 1 queue
        // album 1's songs before album 4's.
        Collections.sort(selectedIndices);

        for (int i = 0; i < selectedIndices.size(); i++) {
            long id = albums.get(selectedIndices.get(i)).id;
            // Each album's songs come in the song sort order stored in preferences. Shuffling
            // below mixes the whole combined queue.
            MusicData.songQueue.addAll(AlbumSongLoader.getSongs(getActivity(), id,
                    MusicData.buildSortKey(Preferences.getSongSortType(getActivity()), Preferences.getSongSortOrder(getActivity()))));
        }

        if (MusicData.songQueue != null) {
            if (shuffle) {
                Collections.shuffle(MusicData.songQueue);
            }

            MusicData.songPosition = 0;
            MusicData.fromPlaylist = false;
            startActivity(new Intent(getActivity(), Play.class));
        }
        ((MainActivity) getActivity()).finishActionMode();
    }

    //Callback on item select
    @Override
    public void onItemSelect(View view, int position) {
        // Selection toggles only while attached, since MainActivity is reached through
        // getActivity().
        if (isAdded()) {
            ((MainActivity) getActivity()).toggleSelection(position);
        }
    }

    //Refresh
    public void refresh() {
        // Clears every selection in the adapter.
        adapter.clearSelection();
    }

    //Toggle the selection of an item and return the number of selected items
    public int selectItem(int position) {
        // Returns the selected count after this toggle.
        adapter.toggleSelection(position);
        return adapter.getSelectedCount();
    }

    // Reload data
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // mainLayout is non-null only after onCreateView, so this skips hint changes that
            // arrive before the view exists. The flag is cleared before loading so that onResume
            // does not reload a second time.
            if (mainLayout != null && MainActivity.albumsChanged) {
                MainActivity.albumsChanged = false;
                loadAlbums(buildSortOrder(Preferences.getAlbumSortType(getActivity()), Preferences.getAlbumSortDirection(getActivity())));
            }
        }
    }

    // Click event handling
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_Edit_done:
                // An empty name shows a toast and keeps the dialog open and the edit pending.
                if (TextUtils.isEmpty(adapter.albumNameInput.getText())) {
                    Toast.makeText(getActivity(), "Please enter album name", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    adapter.editDialog.dismiss();
                    // On success the shared songsChanged flag is set and both songs and albums
                    // reload. editAlbumId and albumNameInput stay set so loadAlbums can scroll to
                    // the renamed album.
                    if (ArtistEditor.renameAlbum(getActivity(), adapter.editAlbumId, adapter.albumNameInput.getText().toString())) {
                        MainActivity.songsChanged = true;
                        loadSongs();
                        loadAlbums(buildSortOrder(Preferences.getAlbumSortType(getActivity()), Preferences.getAlbumSortDirection(getActivity())));
                    } else {
                        Toast.makeText(getActivity(), "Edit Not Supported by Device", Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached after a non-empty name whether the rename succeeded or not. Only the
                // edit position is reset here.
                adapter.editPosition = -1;
                break;

            case R.id.btn_Edit_cancel:
                adapter.editDialog.dismiss();
                // Clearing editAlbumId stops the next loadAlbums from scrolling to a cancelled
                // rename.
                adapter.editAlbumId = 0;
                adapter.editPosition = -1;
                break;

            case R.id.fabSearch:
                fabMenu.close(true);
                Intent intent_search = new Intent(getActivity(), SearchActivity.class);
                intent_search.putExtra("FROM", "album");
                startActivity(intent_search);
                break;

            case R.id.fabSetting:
                fabMenu.close(true);
                Intent intent_setting = new Intent(getActivity(), Setting.class);
                startActivity(intent_setting);
                break;

            case R.id.fabSort:
                fabMenu.close(true);
                setupSortDialog();
                // Captures mainLayout, blurs it asynchronously with radius 7 and sampling 8, and
                // draws the result into the dialog's image.
                Blurry.with(getContext()).radius(7).sampling(8).async().capture(mainLayout).into(sortImage);
                sortDialog.show();
                break;

            case R.id.btn_sort_done:
                // Saved before dismissing because saveSortSelection reads the radio buttons and
                // starts the reload.
                saveSortSelection();
                sortDialog.dismiss();
                break;

            case R.id.btn_sort_cancel:
                sortDialog.dismiss();
                break;

        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // Same reload rule as setUserVisibleHint. Whichever runs first while albumsChanged is set
        // does the reload and clears the flag.
        if (isAdded()) {
            if (mainLayout != null && MainActivity.albumsChanged) {
                MainActivity.albumsChanged = false;
                loadAlbums(buildSortOrder(Preferences.getAlbumSortType(getActivity()), Preferences.getAlbumSortDirection(getActivity())));
            }
        }
    }
}

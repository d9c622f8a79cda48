/*
 * Hosts three tab fragments that are created once in onCreate and swapped into one container. It
 * tracks the shown fragment so that selection, action-mode buttons and permission results go to
 * it. toggleSelection asks that fragment for its new selected count and opens, retitles or
 * finishes a support action mode; finishing the mode nulls actionMode and resets the tab's
 * selection. A tab switch always finishes the mode first, and it reloads MusicData.allSongs when
 * isArtistEdited is set.
 */
package com.talverix.musicplayerapp;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.album.AlbumsFragment;
import com.talverix.musicplayerapp.album.ArtistFragment;
import com.talverix.musicplayerapp.album.PlaylistFragment;
import com.talverix.musicplayerapp.adapters.PlaylistAdapter;
import com.talverix.musicplayerapp.utils.MusicData;

/**
 * The main screen: the Albums, Artists and Playlists tabs in one container, and the selection
 * mode that the tabs drive through toggleSelection and finishActionMode.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // Set when an edit elsewhere means a list must reload the next time it is shown.
    public static boolean albumsChanged, shouldRefreshArtists, songsChanged, isArtistEdited;

    /**
     * Each fragment is made once and reused on every switch, so the identity tests against
     * shownFragment keep working.
     */
    private AlbumsFragment albumsFragment;
    private ArtistFragment artistFragment;
    private PlaylistFragment playlistFragment;
    /**
     * Compared by identity to pick which tab gets selection and action-mode calls; anything that
     * is not Albums or Artists counts as Playlists.
     */
    private Fragment shownFragment;
    /**
     * Non-null only while selection mode is open; onDestroyActionMode nulls it, so the next
     * selection starts a fresh mode.
     */
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        albumsFragment = AlbumsFragment.newInstance();
        artistFragment = ArtistFragment.newInstance();
        playlistFragment = PlaylistFragment.newInstance();
        findViewById(R.id.tab_albums).setOnClickListener(this);
        findViewById(R.id.tab_artists).setOnClickListener(this);
        findViewById(R.id.tab_playlists).setOnClickListener(this);
        // Album and AddSongInPlayListActivity refresh PlaylistFragment.adapter after creating a
        // playlist; it holds this one until the Playlists tab, once shown, makes its own.
        PlaylistFragment.adapter = new PlaylistAdapter(this, MusicData.allPlaylists, true);
        showTab(albumsFragment);
        loadLibrary();
    }

    /** Every song of the device (MusicData.allSongs): the All Songs list and the songs offered for a new playlist. */
    private void loadLibrary() {
        // Without storage permission nothing is cleared, so allSongs keeps its earlier contents;
        // onRequestPermissionsResult tries again after the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MusicData.allSongs.clear();
            // The scan root is the first segment of the external storage path: /storage/emulated/0
            // splits into '', 'storage', 'emulated' and '0', which gives /storage.
            MusicData.allSongs.addAll(MusicData.getSongsFromFolder(this, "/" + Environment.getExternalStorageDirectory().getAbsolutePath().split("/")[1], true));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_albums:
                showTab(albumsFragment);
                break;
            case R.id.tab_artists:
                showTab(artistFragment);
                break;
            case R.id.tab_playlists:
                showTab(playlistFragment);
                break;
        }
    }

    private void showTab(Fragment fragment) {
        // Ends selection before shownFragment changes, so the callback's cleanup reaches the tab
        // that owned the selection.
        finishActionMode();
        // After an artist rename on the Artists tab, the library reloads with the new name.
        if (isArtistEdited) {
            isArtistEdited = false;
            loadLibrary();
        }
        shownFragment = fragment;
        // commitNow applies the replace synchronously, so the fragment is attached before
        // setUserVisibleHint is called.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
        fragment.setUserVisibleHint(true);
    }

    /**
     * Toggles one row of the shown tab; the action mode opens on the first selection and closes
     * when none is left.
     */
    public void toggleSelection(int position) {
        int count;
        if (shownFragment == albumsFragment) {
            count = albumsFragment.selectItem(position);
        } else if (shownFragment == artistFragment) {
            count = artistFragment.toggleSelection(position);
        } else {
            // On the Playlists tab, the return value of removeItemAndGetCount is taken as the
            // count.
            count = playlistFragment.removeItemAndGetCount(position);
        }
        // With nothing selected the mode closes rather than showing 0 selected.
        if (count == 0) {
            finishActionMode();
            return;
        }
        // Only the first selection starts a mode; later toggles just retitle it, for example as 3
        // selected.
        if (actionMode == null) {
            actionMode = startSupportActionMode(new SelectionCallback());
        }
        actionMode.setTitle(count + " " + getResources().getString(R.string.selected));
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads the library whatever the answer, because loadLibrary checks the permission again
        // itself.
        loadLibrary();
        shownFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.main_selection, menu);
            // Delete shows only when the mode opens on Playlists; a tab switch finishes the mode,
            // so the menu never outlives the tab it was built for.
            menu.findItem(R.id.main_delete).setVisible(shownFragment == playlistFragment);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.main_delete) {
                playlistFragment.startMultiDelete();
                return true;
            }
            // Every other item plays the selection, shuffled only for main_shuffle; the mode stays
            // open afterwards.
            boolean shuffle = item.getItemId() == R.id.main_shuffle;
            if (shownFragment == albumsFragment) {
                albumsFragment.playAlbums(shuffle);
            } else if (shownFragment == artistFragment) {
                artistFragment.playSelectedArtists(shuffle);
            } else {
                playlistFragment.playAll(shuffle);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulled first so a later toggleSelection starts a new mode instead of retitling a
            // finished one.
            actionMode = null;
            if (shownFragment == albumsFragment) {
                albumsFragment.refresh();
            } else if (shownFragment == artistFragment) {
                artistFragment.clearSelection();
            } else {
                playlistFragment.refreshAdapter();
            }
        }
    }
}

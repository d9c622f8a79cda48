/*
 * Shows the songs of one album, artist, genre or playlist chosen by the launching intent, and runs
 * the actions a user can take on them: play, shuffle, sort, queue, add to or remove from
 * playlists, share, delete, set as ringtone and edit tags. onCreate reads the intent extras, loads
 * the saved sort for the screen type and starts a background load (loadSongsForFragment, or
 * loadFromStorage on playlist screens). That load builds the static songAdapter and fills the
 * shared MusicData.songs, which most handlers index by row position. Dialogs are rebuilt by their
 * setup methods just before being shown, and their buttons, the header buttons and the floating
 * buttons all land in the one onClick switch. Selecting rows starts an action mode whose callback
 * and popup reach the same selection handlers, and playback goes through the static MusicService
 * queue, binding and starting the service when it is not yet running.
 */
package com.talverix.musicplayerapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.Beans.ShareSong;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.Services.MusicService;
import com.talverix.musicplayerapp.adapters.PlaylistAdapter;
import com.talverix.musicplayerapp.adapters.SongAdapter;
import com.talverix.musicplayerapp.bindings.ShareMultiSongBinding;
import com.talverix.musicplayerapp.bindings.ShareMultipleSongBinding;
import com.talverix.musicplayerapp.fragments.AlbumState;
import com.talverix.musicplayerapp.album.PlaylistFragment;
import com.talverix.musicplayerapp.history.MostPlayedLoader;
import com.talverix.musicplayerapp.loaders.AlbumSongLoader;
import com.talverix.musicplayerapp.loaders.ArtistSongLoader;
import com.talverix.musicplayerapp.loaders.PlaylistDao;
import com.talverix.musicplayerapp.loaders.PlaylistSongDao;
import com.talverix.musicplayerapp.playlists.PlaylistCreator;
import com.talverix.musicplayerapp.playlists.PlaylistSongAdder;
import com.talverix.musicplayerapp.utils.ArtistEditor;
import com.talverix.musicplayerapp.utils.ImageHelper;
import com.talverix.musicplayerapp.utils.LocaleHelper;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.PlayQueue;
import com.talverix.musicplayerapp.utils.Preferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

/**
 * Listens for row clicks, play requests and long presses from SongAdapter; each load registers
 * this activity on the adapter again because a load may build a new adapter.
 */
public class Album extends AppCompatActivity implements View.OnClickListener, SongAdapter.OnItemClickListener, SongAdapter.OnItemPlayListener, SongAdapter.OnItemLongClickListener {
    private NestedScrollView scrollView;
    private AppBarLayout appBarLayout;
    private LinearLayout songMenuContainer, shareContentLayout, sortHolderLayout;
    private RecyclerView songRecyclerView, playlistRecyclerView;
    private ImageButton menuButton, appShareButton, playButton, searchButton, settingButton, sortTypeButton, equalizerButton;
    Animation fadeInAnimation;
    /**
     * Static, so it outlives this activity and is read as Album.songAdapter from the
     * add-to-playlist handler; loadFromStorage and loadSongsForFragment replace it with a new
     * adapter, while loadNormalSong and loadFavorite hand new rows to the existing one.
     */
    public static SongAdapter songAdapter;
    PlaylistAdapter playlistAdapter;
    private TextView albumNameView, totalTracksView, sortHeadingView, sortDoneButton, sortCancelButton,
            deleteCancelButton, deleteOkButton, removeCancelButton, removeOkButton, addToPlaylistHeading, savePlaylistDoneButton, savePlaylistHeading,
            savePlaylistNameView, savePlaylistCancelButton, noSongView, shareCancelButton, shareButton, deleteTextView;
    private EditText playlistNameEdit, shareEditText;
    private ImageView sortImageView, addToPlaylistBackground, savePlaylistImage, addToPlaylistImage;
    private CircleImageView shareImageView, albumArtView;
    private RadioButton sortByNameButton, sortByArtistButton, sortByAlbumButton,
            sortByDateAddedButton, sortByAscendingButton, sortByDescendingButton;
    /**
     * Public bars and dialog layouts; the two close buttons in onClick hide singlePressLayout or
     * multipleMenuLayout and slide albumNormalLayout back in.
     */
    public LinearLayout singlePressLayout, multipleMenuLayout, createNewPlaylistLayout, removeDeleteMenuLayout, deleteMenuLayout, playlistMenuLayout;
    private LinearLayout albumNormalLayout, imageLayout, albumTopView;
    private CoordinatorLayout mainContent;
    private RelativeLayout mainLayout;
    /**
     * Filled each time showActionMenu builds the selection popup, then shown or hidden from the
     * show flags below.
     */
    public MenuItem playNextItem, setAsRingtoneItem, playItem, addToPlaylistItem, removeFromPlaylistItem;
    private ShareMultiSongBinding shareMultiSongBinding;
    private FloatingActionMenu floatingMenu;
    private FloatingActionButton searchFab, sortFab, shuffleFab, addToPlaylistFab;
    /**
     * Each setup method creates a fresh Dialog and overwrites its field, so a field refers to the
     * dialog built most recently.
     */
    private Dialog sortDialog, shareDialog, savePlaylistDialog, deleteDialog, removeFromPlaylistDialog, addToPlaylistDialog, shareMultiDialog;
    /**
     * scrollEnabled is only ever false in this class.
     */
    private boolean fromPlaylist, scrollEnabled = false;
    private ActionMode actionMode;
    /**
     * fragmentType holds the FRAGMENT_TYPE extra; "Album", "Artist" and "Genres" choose a song
     * loader and, together with "Playlist", a pair of sort preferences. songPath is the file of
     * the row that the ringtone actions use.
     */
    private String albumName = "", fragmentType = "", songPath = "";
    /**
     * True only between opening the sort dialog and applying or cancelling it; applySortSelection
     * reads the radio buttons only while it is set.
     */
    boolean isSortDialogShown = false;
    private ActionModeCallback actionModeCallback;
    private boolean isServiceBound = false;
    /**
     * The ID extra, read as an album, artist, genre or playlist id depending on the screen; it is
     * boxed, so comparisons such as albumId != 0 unbox it.
     */
    private Long albumId;
    /**
     * albumPosition is the POSITION extra; on playlist screens 0, 1 and 2 select the built-in
     * lists in loadFromStorage and higher values a stored playlist. sortType takes 1 (title), 2
     * (artist), 3 (album) or 5 (date added), and sortOrder 1 (ascending) or 2 (descending), as
     * applySortSelection maps the radio buttons.
     */
    private int albumPosition, songPosition = 0, playRequestCode = 21212, backgroundRes = 0, bottomOffset = 0, sortType = 1, sortOrder = 1;
    private SharedPreferences preferences;
    /**
     * One retriever for the activity's lifetime, reused by every share that reads embedded art and
     * released in onDestroy.
     */
    private MediaMetadataRetriever metadataRetriever;
    private byte[] embeddedPicture;
    /**
     * Set before the write-settings check and read again when that page or a permission request
     * returns with code 198, so it must keep the song chosen before leaving.
     */
    private Uri ringtoneUri;
    /**
     * List behind the add-to-playlist dialog; loadPlaylists puts a create entry with id -7 at
     * index 0 and the stored playlists after it.
     */
    private List<Playlist> playlists;
    public static boolean isDataLoaded;
    /**
     * Song from a row popup's Add to playlist, kept so that creating a new playlist with no
     * selection still adds it; the Done handler clears it after use.
     */
    private Song pendingSong = null;
    /**
     * Time of the last accepted row tap in SystemClock.elapsedRealtime milliseconds, for the
     * one-second tap guard in onSongItemClick.
     */
    private long lastClickTime = 0;
    /**
     * Set from the binder in onServiceConnected; static, so every Album instance shares the last
     * bound service.
     */
    public static MusicService musicService;
    /**
     * Set by updateSelectionState and read by showActionMenu to show or hide Play Next, Set as
     * ringtone and Play.
     */
    boolean showPlayNext = true, showSetRingtone = true, showPlay = false;
    /**
     * Turned off just before finishActionMode after a delete or remove, whose handlers already
     * reset the selection, so onDestroyActionMode skips clearSelection once; the callback sets it
     * back to true.
     */
    private boolean clearSelectionOnFinish = true;
    private Dialog editTrackDialog;
    private EditText trackNameEdit, albumNameEdit, artistNameEdit;
    private Song trackToEdit;
    /**
     * editingSongId above zero with trackNameEdit set tells the next list reload to scroll to the
     * edited song; that reload, or Cancel, clears both.
     */
    private long editingSongId;

    /**
     * Applies the sort dialog's choice, stores it and reloads the list. With the flag false it
     * skips the radio buttons and the dismiss, which is how the delete and remove handlers use it
     * just to reload with the current sort.
     */
    private void applySortSelection() {
        if (isSortDialogShown) {
            // If no type button is checked, sortType keeps its value; there is no type 4 here.
            if (sortByNameButton.isChecked()) {
                sortType = 1;
            } else if (sortByArtistButton.isChecked()) {
                sortType = 2;
            } else if (sortByAlbumButton.isChecked()) {
                sortType = 3;
            } else if (sortByDateAddedButton.isChecked()) {
                sortType = 5;
            }
            if (sortByAscendingButton.isChecked()) {
                sortOrder = 1;
            } else if (sortByDescendingButton.isChecked()) {
                sortOrder = 2;
            }
        }

        // Dismissed only when it was opened, since sortDialog is null until setupSortDialog has
        // run.
        if (isSortDialogShown) {
            sortDialog.dismiss();
        }
        isSortDialogShown = false;
        // Stored under the preference pair for fragmentType before the reload starts; a type
        // outside the four stores nothing.
        saveSortPreferences();

        if (fromPlaylist) {
            loadFavorite(MusicData.buildSortKey(sortType, sortOrder));
        } else {
            loadNormalSong(MusicData.buildSortKey(sortType, sortOrder));
        }
    }

    /**
     * Makes the song at songPath the default ringtone: it finds the song's MediaStore audio row by
     * absolute path, or inserts a row for it, and keeps the content URI in ringtoneUri. On Android
     * M and later it then goes through setAsRingtoneWithPermission; below M it sets the ringtone
     * directly. songPath is set by a long press or by updateSelectionState with exactly one
     * selected row. Any exception is printed and the ringtone is left unchanged.
     */
    private void setRingtoneFromSong() {
        try {
            File songFile = new File(songPath);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, MusicData.songs.get(songPosition).getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
            };
            // The path is bound through the ? placeholder rather than spliced into the SQL, so
            // quotes in file names do not break the query.
            String selection = MediaStore.Audio.Media.DATA + " = ? ";
            String[] selectionArgs = new String[]{
                    songFile.getAbsolutePath()
            };
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            // With several rows for one path, the first row's id is used.
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToNext();
                final long id = cursor.getLong(0);
                ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            } else {
                // No row matched: a row holding only the path and file name is inserted, and the
                // URI that insert returns (null if the insert fails) becomes the ringtone URI.
                ContentValues insertValues = new ContentValues();
                insertValues.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
                insertValues.put(MediaStore.MediaColumns.TITLE, songFile.getName());
                ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insertValues);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setAsRingtoneWithPermission(this);
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                Toast.makeText(this, getResources().getString(R.string.Ringtone_changed_successfully), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the static musicService and isServiceBound in step with the binding;
     * onServiceDisconnected leaves musicService pointing at the old instance.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only for a binder handed out by MusicService in this process.
            MusicService.LocalBinder binder = (MusicService.LocalBinder) iBinder;
            musicService = binder.getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isServiceBound = false;
        }
    };


    /**
     * Rescans the audio files under the storage root into MusicData.allSongs on a background
     * thread after a tag edit; nothing runs on completion.
     */
    private void reloadSongsAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // From this clear until addAll returns, other readers of the shared list see it
                // empty.
                MusicData.allSongs.clear();
                // The filter is the first segment of the external storage path: for
                // /storage/emulated/0, split("/") gives "", "storage", "emulated" and "0", so
                // filterVal is /storage.
                String filterVal = "/" + Environment.getExternalStorageDirectory().getAbsolutePath().split("/")[1];
                MusicData.allSongs.addAll(MusicData.getSongsFromFolder(Album.this, filterVal, true));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    /**
     * Rebuilds playlists in place for the add-to-playlist dialog: the create entry first, then a
     * copy of each stored playlist with its id, name and date added. A null or empty result leaves
     * only the create entry.
     */
    private void loadPlaylists() {
        List<Playlist> playList = new ArrayList<>();
        playList = PlaylistDao.getPlaylists(this, false);
        if (playlists == null) {
            playlists = new ArrayList<>();
        } else {
            playlists.clear();
        }
        // Index 0 is the entry that the dialog's click handler treats as Create Playlist; its id,
        // -7, is not a stored playlist id.
        playlists.add(new Playlist(-7, getResources().getString(R.string.Create_Playlist)));
        if (playList != null && playList.size() > 0) {
            for (int i = 0; i < playList.size(); i++) {
                Playlist playlist = new Playlist(playList.get(i).id, playList.get(i).name);
                playlist.setDateAdded(playList.get(i).getDateAdded());
                playlists.add(playlist);
            }
        }
    }

    /**
     * Shows sortType and sortOrder on the radio buttons; an unknown type shows Title, and any
     * order other than 1 shows Descending. It dereferences the radio fields, so setupSortDialog
     * calls it only after finding them.
     */
    private void updateSortRadioButtons() {
        if (sortType == 1) {
            sortByNameButton.setChecked(true);
            sortByArtistButton.setChecked(false);
            sortByAlbumButton.setChecked(false);
            sortByDateAddedButton.setChecked(false);
        } else if (sortType == 2) {
            sortByNameButton.setChecked(false);
            sortByArtistButton.setChecked(true);
            sortByAlbumButton.setChecked(false);
            sortByDateAddedButton.setChecked(false);
        } else if (sortType == 3) {
            sortByNameButton.setChecked(false);
            sortByArtistButton.setChecked(false);
            sortByAlbumButton.setChecked(true);
            sortByDateAddedButton.setChecked(false);
        } else if (sortType == 5) {
            sortByNameButton.setChecked(false);
            sortByArtistButton.setChecked(false);
            sortByAlbumButton.setChecked(false);
            sortByDateAddedButton.setChecked(true);
        } else {
            sortByNameButton.setChecked(true);
            sortByArtistButton.setChecked(false);
            sortByAlbumButton.setChecked(false);
            sortByDateAddedButton.setChecked(false);
        }

        if (sortOrder == 1) {
            sortByAscendingButton.setChecked(true);
            sortByDescendingButton.setChecked(false);
        } else {
            sortByAscendingButton.setChecked(false);
            sortByDescendingButton.setChecked(true);
        }
    }

    /**
     * Same rescan as reloadSongsAsync, but on the calling thread; the delete handler calls it on
     * the main thread after starting the reload.
     */
    private void refreshSongList() {
        Log.e("SonsFragment", "UpdatedSongList");
        MusicData.allSongs.clear();
        String filterVal = "/" + Environment.getExternalStorageDirectory().getAbsolutePath().split("/")[1];

        MusicData.allSongs.addAll(MusicData.getSongsFromFolder(this, filterVal, true));

    }

    /**
     * Binds to MusicService and also starts it, so it keeps running once the activity unbinds in
     * onStop. On Android O and later, startForegroundService obliges the service to call
     * startForeground shortly after. Callers set MusicData.playPosition (and, for a selection,
     * MusicData.songs) before calling.
     */
    private void bindMusicService() {
        try {
            if (!isFinishing()) {
                Intent intent = new Intent(this, MusicService.class);
                intent.setAction(MusicData.playAction);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a BitmapFactory inSampleSize from the bounds in options: the smaller of the rounded
     * height and width ratios, so neither side falls much below the request. For a 3000x2000 image
     * and an 800x800 request, height 2000/800 = 2.5 rounds to 3 and width 3000/800 = 3.75 rounds
     * to 4, giving 3. The decoder may round a value that is not a power of two down to one.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image within the request on both sides decodes at full size, with inSampleSize 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size, drawing the background
     * first and white where there is none, so transparent parts of a shared image do not come out
     * clear. The view must be laid out: a zero width or height makes createBitmap throw.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the file twice: once reading only its size, then once scaled by
     * calculateInSampleSize to roughly reqWidth by reqHeight. Returns null if the file cannot be
     * decoded.
     */
    private Bitmap decodeSampledBitmap(String imageFile, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;    //If set to true, the decoder will return null (no bitmap), but the out... fields will still be set, allowing the caller to query the bitmap without having to allocate the memory for its pixels.
        BitmapFactory.decodeFile(imageFile, options);

        // options now holds outWidth and outHeight from the bounds pass.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Must be reset, or the second decode would also return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imageFile, options);
    }

    /**
     * Reloads the rows for fragmentType with the given sort key and hands them to the existing
     * songAdapter rather than building a new one, so loadSongsForFragment must have created the
     * adapter first. Inside this method the String parameter sortOrder hides the int field of the
     * same name. An unknown fragmentType hands the adapter null.
     */
    private void loadNormalSong(String sortOrder) {
        new AsyncTask<Void, Void, List<Song>>() {
            @Override
            protected List<Song> doInBackground(Void... params) {
                List<Song> songs;
                switch (fragmentType) {
                    case "Album":
                        songs = AlbumSongLoader.getSongs(Album.this, albumId, sortOrder);
                        break;
                    case "Artist":
                        songs = ArtistSongLoader.getSongs(Album.this, albumId, sortOrder);
                        break;
                    case "Genres":
                        songs = MusicData.getSongsByGenre(Album.this, albumId, sortOrder);
                        break;
                    default:
                        songs = null;
                        break;
                }
                return songs;
            }

            @Override
            protected void onPostExecute(List<Song> songs) {
                // Handed to the adapter here, on the thread that draws its rows.
                songAdapter.setSongs(songs);
                songAdapter.notifyDataSetChanged();
                songAdapter.setOnItemClickListener(Album.this);
                songAdapter.setOnItemPlayListener(Album.this);
                songAdapter.setOnItemLongClickListener(Album.this);
                // MusicData.songs is refilled from the adapter, so it follows the new order that
                // row positions now refer to.
                MusicData.songs.clear();
                MusicData.songs.addAll(songAdapter.getSongs());
                // An empty result leaves the previous total on screen.
                if (MusicData.songs.size() != 0)
                    totalTracksView.setText(getResources().getString(R.string.Total_Tracks) + " " + MusicData.songs.size());
                // After a tag edit, scrolls to the first row whose title, album and artist equal
                // the dialog's text, then clears the edit state so later reloads do not scroll.
                // With no match, the edit state stays set.
                if (editingSongId > 0 && trackNameEdit != null) {
                    for (int i = 0; i < MusicData.songs.size(); i++) {
                        if (MusicData.songs.get(i).getTitle().equals(trackNameEdit.getText().toString())
                                && MusicData.songs.get(i).getAlbum().equals(albumNameEdit.getText().toString())
                                && MusicData.songs.get(i).getArtist().equals(artistNameEdit.getText().toString())) {
                            songRecyclerView.scrollToPosition(i);
                            editingSongId = 0;
                            trackNameEdit = null;
                            artistNameEdit = null;
                            albumNameEdit = null;
                            break;
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Reload for playlist screens after a sort change or tag edit. A stored playlist (position
     * above 2) is queried with the sort key on a background thread; the built-in lists have no
     * query, so the background step returns null and MusicData.songs is sorted in memory instead.
     */
    private void loadFavorite(String sortOrder) {
        new AsyncTask<Void, Void, List<Song>>() {
            @Override
            protected List<Song> doInBackground(Void... params) {
                if (albumPosition > 2) {
                    return PlaylistSongDao.getSongs(Album.this, albumId, sortOrder);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Song> songs) {
                // The songs are handed to the adapter here, on the thread that draws its rows. The
                // built-in lists are the adapter's own list, so they are sorted here too.
                if (albumPosition > 2) {
                    songAdapter.setSongs(songs);
                } else {
                    sortSongs(sortOrder);
                    songAdapter.setSongs(MusicData.songs);
                }
                songAdapter.notifyDataSetChanged();
                songAdapter.setOnItemClickListener(Album.this);
                songAdapter.setOnItemPlayListener(Album.this);
                songAdapter.setOnItemLongClickListener(Album.this);
                // For the built-in lists, MusicData.songs is already the list just given to the
                // adapter, so only stored playlists copy the rows back.
                if (albumPosition > 2) {
                    MusicData.songs.clear();
                    MusicData.songs.addAll(songAdapter.getSongs());
                }

                if (MusicData.songs.size() != 0)
                    totalTracksView.setText(getResources().getString(R.string.Total_Tracks) + " " + MusicData.songs.size());

                if (editingSongId > 0 && trackNameEdit != null) {
                    for (int i = 0; i < MusicData.songs.size(); i++) {
                        if (MusicData.songs.get(i).getTitle().equals(trackNameEdit.getText().toString())
                                && MusicData.songs.get(i).getAlbum().equals(albumNameEdit.getText().toString())
                                && MusicData.songs.get(i).getArtist().equals(artistNameEdit.getText().toString())) {
                            songRecyclerView.scrollToPosition(i);
                            editingSongId = 0;
                            trackNameEdit = null;
                            artistNameEdit = null;
                            albumNameEdit = null;
                            break;
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * First load for playlist screens. albumPosition 0 appends the most played songs, 1 copies all
     * songs newest first, 2 takes the recently played songs, and above 2 a stored playlist with a
     * positive id is queried with the sort key. Only the stored playlist uses the sort key. With
     * none of these, the adapter is left as it was.
     */
    private void loadFromStorage(String sortOrder) {
        // Cleared on the main thread before the task starts, so the list is empty while the task
        // runs.
        if (MusicData.songs != null) {
            MusicData.songs.clear();
        } else {
            MusicData.songs = new ArrayList<>();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                if (albumPosition == 0) {
                    try {
                        MostPlayedLoader loader = new MostPlayedLoader();
                        // Appends into the list just cleared; a loader exception leaves it empty,
                        // and the adapter is still built on it.
                        MusicData.songs.addAll(loader.getMostPlayedSongs(Album.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // songAdapter is assigned on the background thread; AsyncTask makes that write
                    // visible to onPostExecute on the main thread.
                    songAdapter = new SongAdapter(Album.this, MusicData.songs);
                } else if (albumPosition == 1) {
                    MusicData.songs = new ArrayList<>(MusicData.allSongs);
                    // Newest date added first, fixed here whatever the saved sort.
                    Collections.sort(MusicData.songs, new Comparator<Song>() {
                        @Override
                        public int compare(Song song1, Song song2) {
                            return song2.getDateAdded().compareTo(song1.getDateAdded());
                        }
                    });

                    songAdapter = new SongAdapter(Album.this, MusicData.songs);

                } else if (albumPosition == 2) {
                    try {
                        MostPlayedLoader loader = new MostPlayedLoader();
                        // A new list replaces MusicData.songs; if the loader throws, the cleared
                        // list stays.
                        MusicData.songs = new ArrayList<>(loader.getRecentlyPlayedSongs(Album.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    songAdapter = new SongAdapter(Album.this, MusicData.songs);

                } else if (albumId > 0) {
                    songAdapter = new SongAdapter(Album.this, PlaylistSongDao.getSongs(Album.this, albumId, sortOrder));

                } else {
                    return "Executed";
                }
                return "Executed";
            }

            @Override
            protected void onPostExecute(String result) {
                // No rows: show the no-song text and hide shuffle. Add-to-playlist is hidden only
                // for the built-in lists, so an empty stored playlist can still get songs.
                if (songAdapter.getItemCount() <= 0) {
                    noSongView.setText(getResources().getString(R.string.no_song_found));
                    noSongView.setVisibility(View.VISIBLE);
                    shuffleFab.setVisibility(View.GONE);
                    if (albumPosition <= 2) {
                        addToPlaylistFab.setVisibility(View.GONE);
                    }
                } else {
                    noSongView.setVisibility(View.GONE);
                    // Stored playlists left MusicData.songs empty, so it is filled from the
                    // adapter; the built-in lists already use it.
                    if (MusicData.songs.isEmpty()) {
                        MusicData.songs.addAll(songAdapter.getSongs());
                    }
                }
                songAdapter.setOnItemClickListener(Album.this);
                songAdapter.setOnItemPlayListener(Album.this);
                songAdapter.setOnItemLongClickListener(Album.this);
                songRecyclerView.setAdapter(songAdapter);
                if (MusicData.songs.size() != 0)
                    totalTracksView.setText(getResources().getString(R.string.Total_Tracks) + " " + MusicData.songs.size());
                // Runs after MusicData.songs is filled, since the header art comes from its first
                // song.
                updateHeaderArt();
            }
        }.execute();
    }

    /**
     * First load for album, artist and genre screens: on a background thread it builds a new
     * songAdapter from the loader for fragmentType and the sort key, then attaches it to the list
     * and points MusicData.songs at the adapter's rows. With no type or an id of 0, it shows the
     * no-song text and does not start the task.
     */
    private void loadSongsForFragment(String sortOrder) {

        if (MusicData.songs != null) {
            MusicData.songs.clear();
        } else {
            MusicData.songs = new ArrayList<>();
        }
        try {
            // albumId is unboxed for the comparison; getLongExtra gives 0 when the ID extra is
            // missing.
            if (fragmentType != null && albumId != 0) {
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        switch (fragmentType) {
                            case "Album":
                                songAdapter = new SongAdapter(Album.this, AlbumSongLoader.getSongs(Album.this, albumId, sortOrder));

                                break;
                            case "Artist":
                                songAdapter = new SongAdapter(Album.this, ArtistSongLoader.getSongs(Album.this, albumId, sortOrder));
                                break;
                            case "Genres":
                                songAdapter = new SongAdapter(Album.this, MusicData.getSongsByGenre(Album.this, albumId, sortOrder));
                                break;
                            default:
                                // An unknown type returns without building an adapter, leaving
                                // songAdapter as it was.
                                return "Executed";
                        }
                        return "Executed";
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (songAdapter.getItemCount() <= 0) {
                            MusicData.songs.clear();
                            noSongView.setText(getResources().getString(R.string.no_song_found));
                            noSongView.setVisibility(View.VISIBLE);
                            shuffleFab.setVisibility(View.GONE);
                            addToPlaylistFab.setVisibility(View.GONE);
                        } else {
                            noSongView.setVisibility(View.GONE);
                            // MusicData.songs now refers to the list that getSongs returns; no
                            // copy is made here.
                            MusicData.songs = songAdapter.getSongs();
                        }

                        songAdapter.setOnItemClickListener(Album.this);
                        songAdapter.setOnItemPlayListener(Album.this);
                        songAdapter.setOnItemLongClickListener(Album.this);
                        songRecyclerView.setAdapter(songAdapter);
                        if (MusicData.songs.size() != 0)
                            totalTracksView.setText(getResources().getString(R.string.Total_Tracks) + " " + MusicData.songs.size());
                        updateHeaderArt();
                        // Marks the playing song by matching its id against MusicData.songs as the
                        // load has filled it. The saved position is that index.
                        if (MusicService.isPlaying()) {
                            for (int i = 0; i < MusicData.songs.size(); i++) {
                                // Compares the service's current queue song with each row by id;
                                // the first match wins.
                                if (MusicService.songQueue.get(MusicService.currentIndex).getId() == MusicData.songs.get(i).getId()) {
                                    Preferences.setSongPosition(Album.this, i);
                                    songAdapter.notifyDataSetChanged();
                                    SongAdapter.highlightPlaying = true;
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    protected void onPreExecute() {

                    }
                }.execute();

            } else {
                MusicData.songs.clear();
                noSongView.setText(getResources().getString(R.string.no_song_found));
                noSongView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sorts MusicData.songs in place for one of eight keys: title, artist or album compared in
     * lower case, or date added, each ascending or with DESC. An unknown key, or an empty or null
     * list, leaves the list as it is. Collections.sort is stable, so rows with equal keys keep
     * their earlier order.
     */
    private void sortSongs(String sortOrder) {
        if (MusicData.songs == null || MusicData.songs.isEmpty()) return;
        switch (sortOrder) {
            case "title_key":
                Collections.sort(MusicData.songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song song1, Song song2) {
                        return song1.getTitle().toLowerCase().compareTo(song2.getTitle().toLowerCase());
                    }
                });
                break;
            case "title_key DESC":
                Collections.sort(MusicData.songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song song1, Song song2) {
                        return song2.getTitle().toLowerCase().compareTo(song1.getTitle().toLowerCase());
                    }
                });
                break;
            case "artist":
                Collections.sort(MusicData.songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song song1, Song song2) {
                        return song1.getArtist().toLowerCase().compareTo(song2.getArtist().toLowerCase());
                    }
                });
                break;
            case "artist DESC":
                Collections.sort(MusicData.songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song song1, Song song2) {
                        return song2.getArtist().toLowerCase().compareTo(song1.getArtist().toLowerCase());
                    }
                });
                break;
            case "album":
                Collections.sort(MusicData.songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song song1, Song song2) {
                        return song1.getAlbum().toLowerCase().compareTo(song2.getAlbum().toLowerCase());
                    }
                });
                break;
            case "album DESC":
                Collections.sort(MusicData.songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song song1, Song song2) {
                        return song2.getAlbum().toLowerCase().compareTo(song1.getAlbum().toLowerCase());
                    }
                });
                break;
            case "date_added":
                Collections.sort(MusicData.songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song song1, Song song2) {
                        return song1.getDateAdded().compareTo(song2.getDateAdded());
                    }
                });
                break;
            case "date_added DESC":
                Collections.sort(MusicData.songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song song1, Song song2) {
                        return song2.getDateAdded().compareTo(song1.getDateAdded());
                    }
                });
                break;
        }
    }

    /**
     * Deletes the MediaStore audio row with this id; the caller deletes the file itself. IN (?)
     * with one argument matches just that id.
     */
    private void deleteSongFromMediaStore(String id) {
        String where = MediaStore.Audio.Media._ID + " IN (?)";
        final String[] arg = {id};
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, arg);
    }

    /**
     * Builds a new add-to-playlist dialog over the playlists list, so loadPlaylists must run
     * first. Tapping index 0 opens the save-playlist dialog to create a playlist; tapping a stored
     * playlist adds the long-pressed row, or every selected row, to it. Callers blur the screen
     * into addToPlaylistImage and show the dialog.
     */
    private void setupAddToPlaylistDialog() {
        addToPlaylistDialog = new Dialog(this);
        addToPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addToPlaylistDialog.setContentView(R.layout.add_to_playlist);
        playlistRecyclerView = (RecyclerView) addToPlaylistDialog.findViewById(R.id.play_list_view);
        // addToPlaylistBackground and addToPlaylistImage find the same imgView: the background
        // resource goes behind, and the blurred capture later becomes its image.
        addToPlaylistBackground = (ImageView) addToPlaylistDialog.findViewById(R.id.imgView);
        playlistMenuLayout = (LinearLayout) addToPlaylistDialog.findViewById(R.id.play_list_menu);
        addToPlaylistImage = (ImageView) addToPlaylistDialog.findViewById(R.id.imgView);
        addToPlaylistHeading = (TextView) addToPlaylistDialog.findViewById(R.id.add_to_playList_heading);
        addToPlaylistBackground.setBackgroundResource(backgroundRes);
        addToPlaylistHeading.setText(getResources().getString(R.string.Add_to_Playlist));
        playlistAdapter = new PlaylistAdapter(Album.this, playlists, false);
        playlistAdapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<Song> songs;
                if (position == 0) {
                    updateSelectionState(0);
                    addToPlaylistDialog.dismiss();
                    setupSavePlaylistDialog();
                    Blurry.with(Album.this).radius(7).sampling(8).async().capture(mainContent).into(savePlaylistImage);
                    savePlaylistDialog.show();
                } else {
                    // Starts from the playlist's current songs in play order, so the id list
                    // passed below holds both existing and new songs.
                    songs = PlaylistSongDao.getSongs(Album.this, playlists.get(position).id, PlaylistSongDao.PLAY_ORDER);
                    if (songs == null) {
                        songs = new ArrayList<>();
                    }
                    if (Album.songAdapter.getSelectedCount() == 0) {
                        // No selection: the long-pressed row, found by songPosition in the
                        // adapter's list.
                        songs.add(Album.songAdapter.getSongs().get(songPosition));
                        // Removes later songs with the same id and keeps the first; j-- rechecks
                        // the slot that a removal shifts into. Ids 5, 7, 5, 5 become 5, 7.
                        for (int i = 0; i < songs.size(); i++) {
                            for (int j = i + 1; j < songs.size(); j++) {
                                if (songs.get(i).getId() == songs.get(j).getId()) {
                                    songs.remove(j);
                                    j--;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < Album.songAdapter.getSelectedCount(); i++) {
                            // Selected positions index MusicData.songs here, unlike the adapter
                            // list used when nothing is selected.
                            int mPosition = Album.songAdapter.getSelectedPositions().get(i);
                            if (Album.songAdapter.isSelected(mPosition)) {
                                songs.add(MusicData.songs.get(mPosition));
                            }
                        }
                    }
                    for (int i = 0; i < songs.size(); i++) {
                        for (int j = i + 1; j < songs.size(); j++) {
                            if (songs.get(i).getId() == songs.get(j).getId()) {
                                songs.remove(j);
                                j--;
                            }
                        }
                    }
                    // Nothing is written when the list is empty after deduplication.
                    if (songs.size() > 0) {
                        long[] ids = new long[songs.size()];
                        for (int i = 0; i < songs.size(); i++) {
                            ids[i] = songs.get(i).getId();
                        }

                        PlaylistSongAdder.addSongsToPlaylist(Album.this, ids, playlists.get(position).id);
                    }
                    updateSelectionState(0);
                    // Finishing the action mode clears the selection through onDestroyActionMode.
                    finishActionMode();
                    addToPlaylistDialog.dismiss();
                }
            }
        });
        playlistRecyclerView.setLayoutManager(new MyLinearLayoutManager(Album.this));
        playlistRecyclerView.setAdapter(playlistAdapter);
    }


    /**
     * Builds a new save-playlist dialog whose Done and Cancel go to onClick; its image gets
     * backgroundRes, and the caller blurs the screen into it.
     */
    private void setupSavePlaylistDialog() {
        savePlaylistDialog = new Dialog(this);
        savePlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        savePlaylistDialog.setContentView(R.layout.save_play_list);
        createNewPlaylistLayout = (LinearLayout) savePlaylistDialog.findViewById(R.id.create_new_playlist);
        savePlaylistHeading = (TextView) savePlaylistDialog.findViewById(R.id.save_playlis_as_heading);
        savePlaylistImage = (ImageView) savePlaylistDialog.findViewById(R.id.imgView);
        savePlaylistNameView = (TextView) savePlaylistDialog.findViewById(R.id.save_playlist_name);
        playlistNameEdit = (EditText) savePlaylistDialog.findViewById(R.id.et_play_list_name);
        savePlaylistCancelButton = (TextView) savePlaylistDialog.findViewById(R.id.btn_playlist_cancel);
        savePlaylistDoneButton = (TextView) savePlaylistDialog.findViewById(R.id.btn_playlist_done);
        savePlaylistImage.setBackgroundResource(backgroundRes);
        savePlaylistNameView.setText(getResources().getString(R.string.Name));
        savePlaylistHeading.setText(getResources().getString(R.string.Save_Playlist_as));
        savePlaylistDoneButton.setText(getResources().getString(R.string.Done));
        savePlaylistCancelButton.setText(getResources().getString(R.string.Cancel));
        savePlaylistCancelButton.setOnClickListener(this);
        savePlaylistDoneButton.setOnClickListener(this);
    }

    /**
     * Builds a new single-song share card; Share, Cancel and the card image (which opens the image
     * picker with request 555) go to onClick.
     */
    private void setupShareDialog() {
        shareDialog = new Dialog(this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.sharelayout);
        shareContentLayout = (LinearLayout) shareDialog.findViewById(R.id.share_content);
        shareImageView = (CircleImageView) shareDialog.findViewById(R.id.share_image);
        shareEditText = (EditText) shareDialog.findViewById(R.id.share_edit_text);
        shareButton = (TextView) shareDialog.findViewById(R.id.btn_share_share);
        shareCancelButton = (TextView) shareDialog.findViewById(R.id.btn_share_cancel);
        shareCancelButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
    }

    /**
     * Builds a new multi-song share dialog. The second setContentView replaces the first with the
     * bound layout's root, so the views the handlers use are the ones shown.
     */
    private void setupShareMultiDialog() {
        shareMultiDialog = new Dialog(this);
        shareMultiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareMultiDialog.setContentView(R.layout.share_multi_song_dialog_layout);
        shareMultiSongBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.share_multi_song_dialog_layout, null, false);
        shareMultiDialog.setContentView(shareMultiSongBinding.getRoot());
        // Shares every selected song's file plus an image of the dialog's list rendered by
        // captureView; the image URI goes last, after the songs in selection order.
        shareMultiSongBinding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                ImageHelper helper = new ImageHelper();
                for (int i = 0; i < songAdapter.getSelectedCount(); i++) {
                    // Selected positions index the adapter's list here.
                    String path = songAdapter.getSongs().get(songAdapter.getSelectedPositions().get(i)).getData();
                    uris.add(Uri.parse("file://" + new File(path).getAbsolutePath()));
                }
                Bitmap bitmap = captureView(shareMultiSongBinding.recyclerView);
                uris.add(ImageHelper.saveBitmapToUri(Album.this, bitmap));
                new SongShareSheet("https://play.google.com/store/apps/details?id=com.blackplayer.mp3player.music", mainContent, uris).show(getSupportFragmentManager(), getResources().getString(R.string.Share_Using));
                shareMultiDialog.dismiss();
                finishActionMode();
            }
        });
        shareMultiSongBinding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMultiDialog.dismiss();
            }
        });
    }

    /**
     * Builds the tag-editing dialog for trackToEdit, which must be set first, and pre-fills it
     * with the track's title, artist and album. It records editingSongId so the reload after Done
     * can find and scroll to the song. The soft keyboard resizes the dialog rather than covering
     * its fields.
     */
    private void setupEditTrackDialog() {
        editTrackDialog = new Dialog(this);
        editTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editTrackDialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editTrackDialog.setContentView(R.layout.edit_track_layout);
        editingSongId = trackToEdit.getId();
        trackNameEdit = (EditText) editTrackDialog.findViewById(R.id.et_track_name);
        artistNameEdit = (EditText) editTrackDialog.findViewById(R.id.et_artist_name);
        albumNameEdit = (EditText) editTrackDialog.findViewById(R.id.et_album_name);
        trackNameEdit.setText(trackToEdit.getTitle());
        artistNameEdit.setText(trackToEdit.getArtist());
        albumNameEdit.setText(trackToEdit.getAlbum());
        editTrackDialog.findViewById(R.id.imgEditView).setBackgroundResource(backgroundRes);
        editTrackDialog.findViewById(R.id.btn_Edit_cancel).setOnClickListener(this);
        editTrackDialog.findViewById(R.id.btn_Edit_done).setOnClickListener(this);

    }

    /**
     * Builds a new sort dialog and shows the current sortType and sortOrder on its radio buttons;
     * Done and Cancel go to onClick. Callers set isSortDialogShown before showing it.
     */
    private void setupSortDialog() {
        sortDialog = new Dialog(this);
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.sort_type_album_activity);
        sortHolderLayout = (LinearLayout) sortDialog.findViewById(R.id.Sort_holder);
        sortImageView = (ImageView) sortDialog.findViewById(R.id.imgView);
        sortByNameButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_name);
        sortByArtistButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_artist);
        sortByAlbumButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_album);
        sortByDateAddedButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_date_added);
        sortByAscendingButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_assending);
        sortByDescendingButton = (RadioButton) sortDialog.findViewById(R.id.sort_by_descending);
        sortDoneButton = (TextView) sortDialog.findViewById(R.id.btn_sort_done);
        sortCancelButton = (TextView) sortDialog.findViewById(R.id.btn_sort_cancel);
        sortHeadingView = (TextView) sortDialog.findViewById(R.id.tv_sort_heading);
        sortDoneButton.setOnClickListener(this);
        sortCancelButton.setOnClickListener(this);
        sortImageView.setBackgroundResource(backgroundRes);
        sortHeadingView.setText(getResources().getString(R.string.Sort));
        sortByNameButton.setText(getResources().getString(R.string.Title));
        sortByArtistButton.setText(getResources().getString(R.string.artists));
        sortByAlbumButton.setText(getResources().getString(R.string.albums));
        sortByDateAddedButton.setText(getResources().getString(R.string.Date_added));
        sortByAscendingButton.setText(getResources().getString(R.string.Short_in_Ascending_Order));
        sortByDescendingButton.setText(getResources().getString(R.string.Short_in_descending_Order));
        sortDoneButton.setText(getResources().getString(R.string.Done));
        sortCancelButton.setText(getResources().getString(R.string.Cancel));
        updateSortRadioButtons();
    }


    /**
     * Delete confirmation dialog. It shares the delete_confirm layout with the remove dialog, so
     * both have the same button ids, and onClick tells them apart by comparing the clicked view
     * with removeCancelButton and removeOkButton.
     */
    private void setupDeleteDialog() {
        deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_confirm);
        deleteMenuLayout = (LinearLayout) deleteDialog.findViewById(R.id.ll_delete_menu);
        deleteCancelButton = (TextView) deleteDialog.findViewById(R.id.btn_delete_cancel);
        deleteOkButton = (TextView) deleteDialog.findViewById(R.id.btn_delete_ok);
        deleteTextView = (TextView) deleteDialog.findViewById(R.id.delete_text);
        deleteTextView.setText(getResources().getString(R.string.Are_you_sure_you_want_to_delete_selected_track));
        deleteOkButton.setText(getResources().getString(R.string.Done));
        deleteCancelButton.setText(getResources().getString(R.string.Cancel));
        deleteCancelButton.setOnClickListener(this);
        deleteOkButton.setOnClickListener(this);
    }

    /**
     * Remove-from-playlist confirmation built on the same layout as the delete dialog; the fields
     * removeOkButton and removeCancelButton are how onClick recognises its buttons.
     */
    private void setupRemoveDialog() {
        removeFromPlaylistDialog = new Dialog(this);
        removeFromPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        removeFromPlaylistDialog.setContentView(R.layout.delete_confirm);
        removeDeleteMenuLayout = (LinearLayout) removeFromPlaylistDialog.findViewById(R.id.ll_delete_menu);
        removeCancelButton = (TextView) removeFromPlaylistDialog.findViewById(R.id.btn_delete_cancel);
        removeOkButton = (TextView) removeFromPlaylistDialog.findViewById(R.id.btn_delete_ok);
        TextView textView = (TextView) removeFromPlaylistDialog.findViewById(R.id.delete_text);
        textView.setText(getResources().getString(R.string.Are_you_sure_you_want_to_remove_this_song_from_playlist));
        removeOkButton.setText(getResources().getString(R.string.Done));
        removeCancelButton.setText(getResources().getString(R.string.Cancel));
        removeCancelButton.setOnClickListener(this);
        removeOkButton.setOnClickListener(this);
    }

    /**
     * Sets the header title and shows the first song's album art, or a built-in picture chosen by
     * albumPosition modulo the number of pictures: position 7 with 5 pictures uses index 2. With
     * no songs, get(0) throws and the empty catch keeps the previous art.
     */
    private void updateHeaderArt() {
        albumNameView.setText(albumName);
        try {
            Bitmap albumArt = ImageHelper.getAlbumArt(this, MusicData.songs.get(0).getAlbumId());
            if (albumArt != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), albumArt);
                albumArtView.setImageDrawable(bitmapDrawable);
            } else {
                albumArtView.setImageResource(MusicData.albumArts[albumPosition % MusicData.albumArts.length]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the saved sort pair for fragmentType; other types keep the current values. A switch on
     * a null String throws NullPointerException, so fragmentType must be set first.
     */
    private void loadSortPreferences() {
        switch (fragmentType) {
            case "Album":
                sortType = Preferences.getAlbumSortType(this);
                sortOrder = Preferences.getAlbumSortDirection(this);
                break;
            case "Artist":
                sortType = Preferences.getArtistSortType(this);
                sortOrder = Preferences.getArtistSortOrder(this);
                break;
            case "Genres":
                sortType = Preferences.getGenreSortType(this);
                sortOrder = Preferences.getGenreSortOrder(this);
                break;
            case "Playlist":
                sortType = Preferences.getPlaylistSortType(this);
                sortOrder = Preferences.getPlaylistSortOrder(this);
                break;
        }
    }

    /**
     * Stores sortType and sortOrder under the pair for fragmentType; other types store nothing.
     */
    private void saveSortPreferences() {
        switch (fragmentType) {
            case "Album":
                Preferences.setAlbumSortType(this, sortType);
                Preferences.setAlbumSortDirection(this, sortOrder);
                break;

            case "Artist":
                Preferences.setArtistSortType(this, sortType);
                Preferences.setArtistSortOrder(this, sortOrder);

                break;
            case "Genres":
                Preferences.setGenreSortType(this, sortType);
                Preferences.setGenreSortOrder(this, sortOrder);

                break;
            case "Playlist":
                Preferences.setPlaylistSortType(this, sortType);
                Preferences.setPlaylistSortOrder(this, sortOrder);
                break;
        }
    }

    /**
     * Sets ringtoneUri as the default ringtone if the app may write system settings: on Android M
     * and later that is Settings.System.canWrite, below M the WRITE_SETTINGS grant. Without it, on
     * M and later it opens the write-settings page for this package with request 198, and
     * onActivityResult retries when that page returns. Below M, a missing grant does nothing.
     */
    public void setAsRingtoneWithPermission(Activity context) {
        boolean settingsCanWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(context);
        } else {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS);
            settingsCanWrite = (result == PackageManager.PERMISSION_GRANTED);
        }
        if (settingsCanWrite) {
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.Ringtone_changed_successfully), Toast.LENGTH_LONG).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, 198);
            }
        }
    }

    /**
     * Plays the tapped row, or toggles it while rows are selected. Playing a row hands
     * MusicData.songs to the service queue at this position, or binds and starts the service if it
     * is not running, then opens the player with the position, for result.
     */
    @Override
    public void onSongItemClick(View view, int position) {
        try {
            if (songAdapter.getSelectedCount() > 0) {
                toggleSongSelection(position);
            } else {
                // Taps within 1000 ms of the last accepted tap are ignored, so taps at 10.0 s and
                // 10.6 s play once. elapsedRealtime is not affected by changes to the wall clock.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(Album.this, Play.class);
                // Set before bindMusicService, which does not pass the position itself.
                MusicData.playPosition = position;
                MusicData.startPlayerFromList = true;
                if (MusicService.isServiceRunning) {
                    if (musicService != null) {
                        MusicService.setQueue(MusicData.songs);
                        MusicService.playSongAt(position);
                        musicService.play(true);
                    } else {
                        MusicService.playSongAt(position);
                        MusicService.setQueue(MusicData.songs);
                        new MusicService().play(true);
                    }
                } else {
                    bindMusicService();
                }
                // The picture index follows the queue position modulo the number of pictures.
                MusicData.artIndex = MusicService.getQueuePosition() % MusicData.albumArts.length;
                MusicData.isPlaybackStarted = true;
                Bundle bundle = new Bundle();
                bundle.putInt("songPosition", position);
                intent.putExtras(bundle);
                startActivityForResult(intent, playRequestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The base context is wrapped before the activity uses it, so resources and strings resolve
     * through LocaleHelper's wrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onSongSelect(View view, int position) {
        toggleSongSelection(position);
    }

    /**
     * Toggles one row and keeps the action mode in step: the mode starts on the first toggle, its
     * title shows the count, and reaching zero finishes it (onDestroyActionMode then nulls
     * actionMode). actionModeCallback must exist, so this works only after onCreate.
     */
    public void toggleSongSelection(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        int selectedCount = selectSongAt(position);
        if (selectedCount == 0) {
            finishActionMode();
        } else {
            // Three selected rows give "3 " followed by the selected string.
            actionMode.setTitle(selectedCount + " " + getResources().getString(R.string.selected));
            actionMode.invalidate();
        }
        if (songAdapter.getSelectedCount() == 0) {
            songAdapter.clearSelection();
        }
        updateSelectionState(position);
    }

    /**
     * Opens the row's popup menu and keeps songPosition and songPath for its actions and the
     * dialogs they open. The path comes from MusicData.songs at the adapter position, so the two
     * lists must hold the same rows in the same order.
     */
    @Override
    public void onSongLongClick(View view, int position) {
        songPosition = position;
        songPath = MusicData.songs.get(songPosition).getData();
        Context wrapper = new ContextThemeWrapper(Album.this, R.style.PopupMenu);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        // Playlist screens get the menu with Remove; the built-in lists, at POSITION 2 or below,
        // hide it because they are not stored playlists.
        popupMenu.getMenuInflater().inflate(fromPlaylist ? R.menu.popup_menu_album : R.menu.popup_menu_album_without_remove, popupMenu.getMenu());
        if (fromPlaylist && getIntent().getIntExtra("POSITION", 0) <= 2)
            popupMenu.getMenu().findItem(R.id.action_remove).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // loadPlaylists must run before setupAddToPlaylistDialog builds its adapter
                    // over the list.
                    case R.id.action_add_playlist:
                        loadPlaylists();
                        setupAddToPlaylistDialog();
                        // Kept for the case where the user picks Create Playlist from the dialog.
                        pendingSong = songAdapter.getSongs().get(songPosition);
                        Blurry.with(Album.this).radius(7).sampling(8).async().capture(mainContent).into(addToPlaylistImage);
                        addToPlaylistDialog.show();
                        break;
                    case R.id.play_next:
                        // Inserts right after the current song and after any songs already added
                        // with Play Next. For example, with a queue of 5 at position 3 and offset
                        // 1, the song goes in at index 4 and the offset becomes 2, so the next
                        // Play Next song lands at index 5. When position plus offset reaches the
                        // queue size, the offset is reset to size minus position (the end of the queue).
                        if (PlayQueue.getInstance().getOffset() <= 0) {
                            PlayQueue.getInstance().setOffset(1);
                        }
                        if (MusicService.getQueue().size() <= MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset()) {
                            PlayQueue.getInstance().setOffset(MusicService.getQueue().size() - MusicService.getQueuePosition());
                        }
                        MusicService.getQueue().add(MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset(), MusicData.songs.get(songPosition));
                        PlayQueue.getInstance().setOffset(PlayQueue.getInstance().getOffset() + 1);

                        break;
                    case R.id.edit_track_tag:
                        // setupEditTrackDialog reads trackToEdit, so it is set first.
                        trackToEdit = MusicData.songs.get(songPosition);
                        setupEditTrackDialog();
                        editTrackDialog.show();
                        break;
                    case R.id.action_delete:
                        setupDeleteDialog();
                        deleteDialog.show();
                        break;
                    case R.id.action_remove:
                        setupRemoveDialog();
                        removeFromPlaylistDialog.show();
                        break;
                    // Same lookup and permission path as setRingtoneFromSong, for the long-pressed
                    // row.
                    case R.id.set_as_ringtone:
                        try {
                            File songFile = new File(songPath);
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE, MusicData.songs.get(songPosition).getTitle());
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                            String[] projection = new String[]{
                                    MediaStore.Audio.Media._ID,
                            };
                            String selection = MediaStore.Audio.Media.DATA + " = ? ";
                            String[] selectionArgs = new String[]{
                                    songFile.getAbsolutePath()
                            };
                            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                            if (cursor != null && cursor.getCount() >= 1) {
                                cursor.moveToNext();
                                final long id = cursor.getLong(0);
                                ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                            } else {
                                ContentValues insertValues = new ContentValues();
                                insertValues.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
                                insertValues.put(MediaStore.MediaColumns.TITLE, songFile.getName());
                                ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insertValues);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                setAsRingtoneWithPermission(Album.this);
                            } else {
                                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                                Toast.makeText(Album.this, getResources().getString(R.string.Ringtone_changed_successfully), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The share card shows the song's embedded art, or a built-in picture when the
                    // file has none, and the text "Listening to" title "by" artist with both names
                    // in bold.
                    case R.id.share:
                        try {
                            setupShareDialog();
                            shareDialog.show();
                            try {
                                // The shared retriever is pointed at this song's file; an
                                // unreadable file throws, and the image is left as it was.
                                metadataRetriever.setDataSource(Album.this, Uri.fromFile(new File(MusicData.songs.get(songPosition).getData())));
                                embeddedPicture = metadataRetriever.getEmbeddedPicture();
                                if (embeddedPicture != null) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                                    // decodeByteArray returns null for bytes it cannot decode, and
                                    // the image is then left unchanged.
                                    if (bitmap != null) {
                                        shareImageView.setImageDrawable(bitmapDrawable);
                                    }
                                } else {
                                    shareImageView.setImageResource(R.drawable.blues_back);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String shareText = getResources().getString(R.string.Listening_to) + " <b>" + MusicData.songs.get(songPosition).getTitle() + "</b> " + getResources().getString(R.string.by) + " <b>" + MusicData.songs.get(songPosition).getArtist() + "</b>";
                            shareEditText.setText(Html.fromHtml(shareText));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Returns the number of selected rows after the toggle.
     */
    public int selectSongAt(int position) {
        songAdapter.toggleSelection(position);
        return songAdapter.getSelectedCount();
    }


    /**
     * With more than one song selected, Play is shown and Play Next and Set as ringtone are
     * hidden. With exactly one, that song's path is recorded for the ringtone action.
     */
    public void updateSelectionState(int position) {
        // With zero selected, the show flags keep their last values and only
        // AlbumState.isSelectionActive changes.
        if (songAdapter.getSelectedCount() > 1) {
            showPlayNext = false;
            showSetRingtone = false;
            showPlay = true;
        } else if (songAdapter.getSelectedCount() > 0) {
            // Selected positions index MusicData.songs here.
            songPath = MusicData.songs.get(songAdapter.getSelectedPositions().get(0)).getData();
            showPlayNext = true;
            showSetRingtone = true;
            showPlay = false;
        }
        if (songAdapter.getSelectedCount() == 0) {
            AlbumState.isSelectionActive = false;

        }
    }

    /**
     * Shows the share dialog that fits the selection: the single-song card for one row, or the
     * list dialog for several, with each row's art and text. setupShareDialog and
     * setupShareMultiDialog must both have run, as the mnuShare handlers ensure.
     */
    public void showShareDialog() {
        if (songAdapter.getSelectedPositions().size() == 1) {
            // The dialog's share button sends the song at songPosition.
            songPosition = songAdapter.getSelectedPositions().get(0);
            shareDialog.show();
            try {
                Bitmap albumArt = ImageHelper.getAlbumArt(this, MusicData.songs.get(songPosition).getAlbumId());
                if (albumArt != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), albumArt);
                    shareImageView.setImageDrawable(bitmapDrawable);
                } else {
                    // No art found: a built-in picture at MusicData.artIndex.
                    shareImageView.setImageResource(MusicData.albumArts[MusicData.artIndex]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String shareText = getResources().getString(R.string.Listening_to) + " <b>" + MusicData.songs.get(songAdapter.getSelectedPositions().get(0)).getTitle() + "</b> " + getResources().getString(R.string.by) + " <b>" + MusicData.songs.get(songAdapter.getSelectedPositions().get(0)).getArtist() + "</b>";
            shareEditText.setText(Html.fromHtml(shareText));
        } else {
            // Any count other than one, including zero, takes this branch.
            try {
                shareMultiDialog.show();
                ArrayList<ShareSong> shareSongs = new ArrayList<>();
                for (int j = 0; j < songAdapter.getSelectedCount(); j++) {
                    ShareSong shareSong = new ShareSong();
                    int mPosition = songAdapter.getSelectedPositions().get(j);
                    try {
                        Bitmap albumArt = ImageHelper.getAlbumArt(this, MusicData.songs.get(mPosition).getAlbumId());
                        if (albumArt != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), albumArt);
                            shareImageView.setImageDrawable(bitmapDrawable);
                            // Only rows whose album art exists carry a drawable; SongShareAdapter
                            // draws a default picture for the rest.
                            shareSong.setmDrawable(bitmapDrawable);
                        } else {
                            shareImageView.setImageResource(MusicData.albumArts[MusicData.artIndex]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The text keeps its <b> tags; SongShareAdapter renders it with
                        // Html.fromHtml.
                        shareSong.setText(getResources().getString(R.string.Listening_to) + " <b>" + MusicData.songs.get(mPosition).getTitle() + "</b> " + getResources().getString(R.string.by) + " <b>" + MusicData.songs.get(mPosition).getArtist() + "</b>");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareSongs.add(shareSong);
                }
                shareMultiSongBinding.recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
                shareMultiSongBinding.recyclerView.setAdapter(new SongShareAdapter(shareSongs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the selected rows as a new queue from its first song and opens the player. Songs are
     * gathered in selection order by matching ids against MusicData.songs, so a row whose id
     * appears twice there is added twice.
     */
    public void playSelectedSongs() {
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < songAdapter.getSelectedCount(); i++) {
            for (int j = 0; j < MusicData.songs.size(); j++) {
                if (songAdapter.getSongs().get(songAdapter.getSelectedPositions().get(i)).getId() == MusicData.songs.get(j).getId()) {
                    songs.add(MusicData.songs.get(j));
                }
            }
        }
        MusicData.startPlayerFromList = true;
        if (MusicService.isServiceRunning) {
            if (musicService != null) {
                MusicService.setQueue(songs);
                MusicService.playSongAt(0);
                musicService.play(true);
            } else {
                MusicService.setQueue(songs);
                MusicService.playSongAt(0);
                new MusicService().play(true);
            }
        } else {
            // With no running service, the selection replaces MusicData.songs and playPosition is
            // 0 before binding; onRestart rebuilds MusicData.songs from the adapter when the user
            // comes back.
            MusicData.playPosition = 0;
            MusicData.songs = new ArrayList<>(songs);
            bindMusicService();
        }
        MusicData.isPlaybackStarted = true;
        updateSelectionState(0);
        startActivity(new Intent(Album.this, Play.class));
        finishActionMode();
    }


    /**
     * Inserts the selected songs after the current song and after any earlier queued additions,
     * keeping selection order. With a queue of 10 at position 4 and offset 0, the offset becomes
     * 1, the first song goes to index 5 and the offset to 2, then the second song goes to 6 and
     * the offset to 3. Returns without finishing the action mode when songPosition lies past the
     * list.
     */
    public void addSelectedToQueue() {
        if (songPosition >= MusicData.songs.size()) {
            return;
        }
        if (songAdapter.getSelectedPositions() != null && !songAdapter.getSelectedPositions().isEmpty()) {
            for (int i = 0; i < songAdapter.getSelectedPositions().size(); i++) {
                // Selected positions index MusicData.songs.
                Song song = MusicData.songs.get(songAdapter.getSelectedPositions().get(i));
                if (PlayQueue.getInstance().getOffset() <= 0) {
                    PlayQueue.getInstance().setOffset(1);
                }
                if (MusicService.getQueue().size() <= MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset()) {
                    PlayQueue.getInstance().setOffset(MusicService.getQueue().size() - MusicService.getQueuePosition());
                }
                MusicService.getQueue().add(MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset(), song);
                PlayQueue.getInstance().setOffset(PlayQueue.getInstance().getOffset() + 1);
            }
            Toast.makeText(this, "Added in Queue", Toast.LENGTH_SHORT).show();
        }
        finishActionMode();
    }

    /**
     * Every selected song is inserted at the current position plus 1 (at most the queue's end), so
     * they end up right after the current song in reverse selection order. The shared offset is still advanced once per
     * song, which moves where later Play Next and queue adds are placed.
     */
    public void addSelectedToNext() {
        // With a queue of 6 at position 2, selecting A then B: A goes to index 3, then B also goes
        // to 3 and pushes A to 4, so the queue reads B, A after the current song.
        if (songAdapter.getSelectedPositions() != null && !songAdapter.getSelectedPositions().isEmpty()) {
            for (int i = 0; i < songAdapter.getSelectedPositions().size(); i++) {
                Song song = MusicData.songs.get(songAdapter.getSelectedPositions().get(i));
                if (PlayQueue.getInstance().getOffset() <= 0) {
                    PlayQueue.getInstance().setOffset(1);
                }
                if (MusicService.getQueue().size() <= MusicService.getQueuePosition() + PlayQueue.getInstance().getOffset()) {
                    PlayQueue.getInstance().setOffset(MusicService.getQueue().size() - MusicService.getQueuePosition());
                }
                MusicService.getQueue().add(Math.min(MusicService.getQueuePosition() + 1, MusicService.getQueue().size()), song);
                PlayQueue.getInstance().setOffset(PlayQueue.getInstance().getOffset() + 1);
            }
            Toast.makeText(this, "Added to Next", Toast.LENGTH_SHORT).show();
        }
        finishActionMode();
    }

    /**
     * Finishing runs onDestroyActionMode, which clears the selection unless clearSelectionOnFinish
     * was turned off.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    /**
     * 101 returns from AddSongInPlayListActivity and reloads the list, 1 returns from the system
     * effects panel, 555 from the picture picker, and 198 from the write-settings page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from adding songs reloads the list with the saved sort, asking for storage
        // permission again if it is missing; a grant then reloads through
        // onRequestPermissionsResult.
        if (resultCode == RESULT_OK && requestCode == 101) {
            loadSortPreferences();
            int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
                if (fromPlaylist) {
                    loadFromStorage(MusicData.buildSortKey(sortType, sortOrder));
                } else {
                    loadSongsForFragment(MusicData.buildSortKey(sortType, sortOrder));
                }
            } else {
                // REQUEST PERMISSION HERE
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            System.out.println("RESULT_OK");
            // A new Equalizer on the player's audio session, at priority 0, is enabled; it is held
            // only in this local variable.
            android.media.audiofx.Equalizer equalizer = new android.media.audiofx.Equalizer(0, MusicService.mediaPlayer.getAudioSessionId());
            equalizer.setEnabled(true);

        } else if (requestCode == 555 && resultCode == RESULT_OK && data != null) {
            // The picked image's file path is read from its DATA column, decoded at about 800 by
            // 800 and shown as the header art.
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imagePath = cursor.getString(columnIndex);
            cursor.close();
            // Set the Image in ImageView after decoding the String
            albumArtView.setImageBitmap(decodeSampledBitmap(imagePath, 800, 800));
        }
        // resultCode is not checked for 198; whether the app may now write settings decides the
        // outcome.
        if (requestCode == 198 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.Sorry_without_permission_we_can_not_set_ringtone), Toast.LENGTH_LONG).show();
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.Ringtone_changed_successfully), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back closes an open floating menu first and leaves the screen only when the menu is closed.
     */
    @Override
    public void onBackPressed() {
        if (floatingMenu.isOpened()) {
            floatingMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One handler for the header buttons, the floating buttons and every dialog button; the delete
     * and remove dialogs share button ids and are told apart by the clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Artist and album screens share a card for the whole screen with the first song's
            // art; other screens open the app share sheet.
            case R.id.btn_album_app_share:
                if (fragmentType.equalsIgnoreCase("Artist")) {
                    setupShareDialog();
                    shareDialog.show();
                    try {
                        Bitmap bitmap = ImageHelper.getAlbumArt(this, MusicData.songs.get(0).getAlbumId());
                        if (bitmap != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                            shareImageView.setImageDrawable(bitmapDrawable);
                        } else {
                            shareImageView.setImageResource(MusicData.albumArts[MusicData.artIndex]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String shareText = getResources().getString(R.string.Listening_to) + " " + getResources().getString(R.string.Artist) + " <b>" + albumName + "</b>";
                    shareEditText.setText(Html.fromHtml(shareText));
                } else if (fragmentType.equalsIgnoreCase("Album")) {
                    setupShareDialog();
                    shareDialog.show();
                    try {
                        Bitmap bitmap = ImageHelper.getAlbumArt(this, MusicData.songs.get(0).getAlbumId());
                        if (bitmap != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                            shareImageView.setImageDrawable(bitmapDrawable);
                        } else {
                            shareImageView.setImageResource(MusicData.albumArts[MusicData.artIndex]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String shareText = getResources().getString(R.string.Listening_to) + " " + getResources().getString(R.string.Album) + " <b>" + albumName + "</b>";
                    shareEditText.setText(Html.fromHtml(shareText));
                } else {
                    new AppShareSheet("https://play.google.com/store/apps/details?id=com.blackplayer.mp3player.music", mainContent).show(getSupportFragmentManager(), getResources().getString(R.string.Share_Using));
                }
                break;
            case R.id.btn_album_equalizer:
                // EQUALIZER_TYPE 1, the default, opens the in-app equalizer; any other value opens
                // the system effects panel for the player's session with request 1, which
                // onActivityResult answers by enabling an Equalizer.
                if (preferences.getInt("EQUALIZER_TYPE", 1) == 1) {
                    Intent equalizerIntent = new Intent(this, Equalizer.class);
                    startActivity(equalizerIntent);
                } else {
                    Intent equalizerIntent = new Intent(android.media.audiofx.AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    equalizerIntent.putExtra(android.media.audiofx.AudioEffect.EXTRA_AUDIO_SESSION, MusicService.mediaPlayer.getAudioSessionId());
                    startActivityForResult(equalizerIntent, 1);
                }
                break;
            case R.id.btn_album_sort_type:
                // Set before the dialog is built so that Done reads its radio buttons.
                isSortDialogShown = true;
                setupSortDialog();
                Blurry.with(this).radius(7).sampling(8).async().capture(mainContent).into(sortImageView);
                sortDialog.show();
                break;
            case R.id.btn_album_play:
                // Plays the whole list from its first song; an empty list does nothing.
                if (MusicData.songs.size() != 0) {
                    MusicData.startPlayerFromList = true;
                    if (MusicService.isServiceRunning) {
                        if (musicService != null) {
                            MusicService.playSongAt(0);
                            MusicService.setQueue(MusicData.songs);
                            musicService.play(true);
                        } else {
                            MusicService.setQueue(MusicData.songs);
                            MusicService.playSongAt(0);
                            new MusicService().play(true);
                        }
                    } else {
                        MusicData.playPosition = 0;
                        bindMusicService();
                    }
                    MusicData.isPlaybackStarted = true;
                    Intent intent = new Intent(Album.this, Play.class);
                    startActivityForResult(intent, playRequestCode);
                }
                break;
            case R.id.btn_album_search:
                Intent searchIntent = new Intent(Album.this, SearchActivity.class);
                // The FROM extra is "songs" here and "song" from the floating search button.
                searchIntent.putExtra("FROM", "songs");
                startActivity(searchIntent);
                break;
            case R.id.btn_album_setting:
                Intent settingsIntent = new Intent(Album.this, Setting.class);
                startActivity(settingsIntent);
                break;
            case R.id.fabSearch:
                floatingMenu.close(true);
                Intent intent = new Intent(Album.this, SearchActivity.class);
                intent.putExtra("FROM", "song");
                startActivity(intent);
                break;
            case R.id.fabShuffle:
                floatingMenu.close(true);
                // The shuffle reorders MusicData.songs in place and the adapter gets the same
                // list, so the rows show the order that playback starts from, at index 0.
                Collections.shuffle(MusicData.songs);
                songAdapter.setSongs(MusicData.songs);
                if (MusicService.isServiceRunning) {
                    if (musicService != null) {
                        MusicService.playSongAt(0);
                    } else {
                        MusicService.playSongAt(0);
                    }
                    MusicService.setQueue(MusicData.songs);
                } else {
                    MusicData.playPosition = 0;
                    bindMusicService();
                }
                MusicData.isPlaybackStarted = true;
                Intent shuffleIntent = new Intent(Album.this, Play.class);
                startActivityForResult(shuffleIntent, playRequestCode);

                break;
            case R.id.fabSort:
                floatingMenu.close(true);
                isSortDialogShown = true;
                floatingMenu.close(true);
                setupSortDialog();
                // Blurs mainLayout, whereas the header sort button blurs mainContent.
                Blurry.with(this).radius(7).sampling(8).async().capture(mainLayout).into(sortImageView);
                sortDialog.show();
                break;
            case R.id.fabAddToPlayList:
                floatingMenu.close(true);
                intent = new Intent(Album.this, AddSongInPlayListActivity.class);
                // A playlist screen passes the playlist's id and name so the picker adds to it;
                // result 101 reloads the list.
                if (fromPlaylist) {
                    int mPosition = getIntent().getIntExtra("POSITION", 0);
                    // POSITION indexes MusicData.allPlaylists here.
                    intent.putExtra("selectedPlaylistId", MusicData.allPlaylists.get(mPosition).id);
                    intent.putExtra("selectedPlaylistName", MusicData.allPlaylists.get(mPosition).name);
                }
                startActivityForResult(intent, 101);
                break;
            case R.id.share_image:
                Log.e("Case", " 33");
                // The picked image comes back with request 555 in onActivityResult.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 555);
                break;
            case R.id.btn_share:
                Log.e("Case", " 16");
                try {
                    setupShareDialog();
                    shareDialog.show();
                    try {
                        // The card art comes from the song the service is playing, while the text
                        // below uses the first selected row.
                        metadataRetriever.setDataSource(Album.this, MusicService.currentSongUri);
                        embeddedPicture = metadataRetriever.getEmbeddedPicture();
                        if (embeddedPicture != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                            if (bitmap != null) {
                                shareImageView.setImageDrawable(bitmapDrawable);
                            }
                        } else {
                            shareImageView.setImageResource(R.drawable.european_music_back);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With nothing selected, get(0) throws and the outer catch stops the text
                    // update.
                    int position = songAdapter.getSelectedPositions().get(0);
                    String shareText = getResources().getString(R.string.Listening_to) + " <b>" + MusicData.songs.get(position).getTitle() + "</b> " + getResources().getString(R.string.by) + " <b>" + MusicData.songs.get(position).getArtist() + "</b>";
                    shareEditText.setText(Html.fromHtml(shareText));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_long_multiple_playlist:
                Log.e("Case", " 22");
                loadPlaylists();
                setupAddToPlaylistDialog();
                Blurry.with(this).radius(7).sampling(8).async().capture(mainContent).into(addToPlaylistImage);
                addToPlaylistDialog.show();
                break;
            case R.id.btn_long_multiple_play:
                Log.e("Case", " 23");
                List<Song> songs = new ArrayList<>();
                // Same gathering by id as playSelectedSongs.
                for (int i = 0; i < songAdapter.getSelectedCount(); i++) {
                    for (int j = 0; j < MusicData.songs.size(); j++) {
                        if (songAdapter.getSongs().get(songAdapter.getSelectedPositions().get(i)).getId() == MusicData.songs.get(j).getId()) {
                            songs.add(MusicData.songs.get(j));
                        }
                    }
                }
                if (MusicData.songs != null) {
                    MusicData.startPlayerFromList = true;
                    MusicService.playSongAt(0);
                    MusicService.setQueue(songs);
                    new MusicService().play(true);
                    songAdapter.clearSelection();
                    updateSelectionState(0);
                    Intent multipleSelectIntent = new Intent(Album.this, Play.class);
                    startActivityForResult(multipleSelectIntent, playRequestCode);
                }
                break;
            case R.id.btn_long_multiple_delete:
                setupDeleteDialog();
                deleteDialog.show();
                break;
            case R.id.btn_delete:
                Log.e("Case", " 15");
                setupDeleteDialog();
                deleteDialog.show();
                break;
            case R.id.btn_share_share:
                Log.e("Case", " 32");
                // The cursor is hidden while the card is captured so it does not appear in the
                // shared image, then shown again.
                shareEditText.setCursorVisible(false);
                // songPosition is the long-pressed row, or the single selection set by
                // showShareDialog, and indexes the adapter's list.
                String path = songAdapter.getSongs().get(songPosition).getData();
                File file = new File(path);
                Uri imageUri = ImageHelper.saveBitmapToUri(this, captureView(shareContentLayout));
                Uri fileUri = Uri.parse("file://" + file.getAbsolutePath());
                ArrayList<Uri> uris = new ArrayList<Uri>();
                // The song file's URI goes first and the card image second.
                uris.add(fileUri);
                uris.add(imageUri);
                new SongShareSheet("https://play.google.com/store/apps/details?id=com.blackplayer.mp3player.music", mainContent, uris).show(getSupportFragmentManager(), getResources().getString(R.string.Share_Using));
                shareEditText.setCursorVisible(true);
                shareDialog.dismiss();
                finishActionMode();
                break;
            case R.id.btn_share_cancel:
                Log.e("Case", " 31");
                shareDialog.dismiss();
                break;
            // Both confirmation dialogs use this id; the clicked view picks which one to dismiss.
            case R.id.btn_delete_cancel:
                Log.e("Case", " 18");
                (v == removeCancelButton ? removeFromPlaylistDialog : deleteDialog).dismiss();
                finishActionMode();
                break;
            case R.id.btn_menu:
                Context wrapper = new ContextThemeWrapper(Album.this, R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, v);
                popup.getMenuInflater().inflate(R.menu.popup_menu_album_top, popup.getMenu());
                // For a stored playlist the entry reads add more songs; on other screens it is
                // hidden when the list is empty.
                if (fromPlaylist && albumPosition > 2) {
                    popup.getMenu().findItem(R.id.action_add_songs_to_play_list).setTitle(getResources().getString(R.string.add_more_songs));
                } else {
                    popup.getMenu().findItem(R.id.action_add_songs_to_play_list).setTitle(getResources().getString(R.string.add_songs_to_playlist));
                }
                popup.getMenu().findItem(R.id.action_settings).setTitle(getResources().getString(R.string.Setting));
                popup.getMenu().findItem(R.id.action_invite_friend).setTitle(getResources().getString(R.string.Invite_Friends));
                if (!(fromPlaylist && albumPosition > 2)) {
                    if (MusicData.songs == null || MusicData.songs.isEmpty()) {
                        popup.getMenu().findItem(R.id.action_add_songs_to_play_list).setVisible(false);
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_add_songs_to_play_list:
                                Intent intent = new Intent(Album.this, AddSongInPlayListActivity.class);
                                if (fromPlaylist && albumPosition > 2) {
                                    int mPosition = getIntent().getIntExtra("POSITION", 0);
                                    intent.putExtra("selectedPlaylistId", MusicData.allPlaylists.get(mPosition).id);
                                    intent.putExtra("selectedPlaylistName", MusicData.allPlaylists.get(mPosition).name);
                                }
                                startActivityForResult(intent, 101);
                                break;
                            case R.id.action_invite_friend:
                                new AppShareSheet("https://play.google.com/store/apps/details?id=com.blackplayer.mp3player.music", mainContent).show(getSupportFragmentManager(), getResources().getString(R.string.Share_Using));
                                break;
                            case R.id.action_settings:
                                startActivity(new Intent(Album.this, Setting.class));
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
                break;
            case R.id.btn_delete_ok:
                Log.e("Case", " 19");
                // removeOkButton is null until setupRemoveDialog has run, so a click from the
                // delete dialog takes the else branch.
                if (v == removeOkButton) {
                    removeFromPlaylistDialog.dismiss();
                    // mSongs is MusicData.songs itself unless that is null, so removals change the
                    // shared list.
                    List<Song> mSongs = MusicData.songs;
                    if (mSongs == null) {
                        mSongs = new ArrayList<>();
                    }
                    if (songAdapter.getSelectedCount() == 0) {
                        Song song = songAdapter.getSongs().get(songPosition);
                        // Exits by break on the first id match, or by return after the last index,
                        // which skips the reset and reload below.
                        for (int i = 0; ; i++) {
                            if (i >= mSongs.size()) {
                                return;
                            }
                            if (mSongs.get(i).getId() == song.getId()) {
                                PlaylistSongAdder.removeSongFromPlaylist(this, song.getId(), albumId);
                                mSongs.remove(i);
                                break;
                            }
                        }
                    } else {
                        // Each selected row is removed from the playlist and from MusicData.songs
                        // at its first id match.
                        for (int i = 0; i < songAdapter.getSelectedCount(); i++) {
                            int mPosition = songAdapter.getSelectedPositions().get(i);
                            Song song = songAdapter.getSongs().get(mPosition);
                            for (int j = 0; j < mSongs.size(); j++) {
                                if (mSongs.get(j).getId() == song.getId()) {
                                    PlaylistSongAdder.removeSongFromPlaylist(this, song.getId(), albumId);
                                    mSongs.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    // The selection is reset here, so clearSelectionOnFinish stops the action-mode
                    // callback from clearing it again; applySortSelection, with the sort flag
                    // false, just reloads with the current sort.
                    songAdapter.resetSelection();
                    clearSelectionOnFinish = false;
                    updateSelectionState(0);
                    finishActionMode();
                    applySortSelection();
                } else {
                    deleteDialog.dismiss();
                    try {
                        if (songAdapter.getSelectedCount() == 0) {
                            // No selection: the long-pressed row. Its file is deleted if present,
                            // the row is removed from MusicData.songs at that position, and its
                            // MediaStore row is deleted.
                            Song song = songAdapter.getSongs().get(songPosition);
                            File songFile = new File(song.getData());
                            if (songFile.exists()) {
                                songFile.delete();
                            }
                            MusicData.songs.remove(songPosition);
                            deleteSongFromMediaStore(String.valueOf(song.getId()));
                        } else {
                            // Positions index the list as it was before any removal.
                            List<Song> shownSongs = new ArrayList<>(songAdapter.getSongs());
                            for (int i = 0; i < songAdapter.getSelectedCount(); i++) {
                                int pos = songAdapter.getSelectedPositions().get(i);
                                Song song = shownSongs.get(pos);
                                File songFile = new File(song.getData());
                                if (songFile.exists()) {
                                    songFile.delete();
                                }
                                // Removes that Song object rather than a position, since earlier
                                // removals shift the positions in MusicData.songs.
                                MusicData.songs.remove(song);
                                deleteSongFromMediaStore(String.valueOf(song.getId()));
                            }
                        }
                        songAdapter.resetSelection();
                        clearSelectionOnFinish = false;
                        updateSelectionState(0);
                        finishActionMode();
                        applySortSelection();
                        // Rescans MusicData.allSongs on the main thread after the reload has
                        // started.
                        refreshSongList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_playlist:
                Log.e("Case", " 12");
                loadPlaylists();
                setupAddToPlaylistDialog();
                Blurry.with(this).radius(7).sampling(8).async().capture(mainContent).into(addToPlaylistImage);
                addToPlaylistDialog.show();
                break;
            // Same lookup and permission path as setRingtoneFromSong, for songPath and
            // songPosition.
            case R.id.btn_ringtone:
                try {
                    File songFile = new File(songPath);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, MusicData.songs.get(songPosition).getTitle());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    String[] projection = new String[]{
                            MediaStore.Audio.Media._ID,
                    };
                    String selection = MediaStore.Audio.Media.DATA + " = ? ";
                    String[] selectionArgs = new String[]{
                            songFile.getAbsolutePath()
                    };
                    Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    if (cursor != null && cursor.getCount() >= 1) {
                        cursor.moveToNext();
                        final long id = cursor.getLong(0);
                        ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    } else {
                        ContentValues insertValues = new ContentValues();
                        insertValues.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
                        insertValues.put(MediaStore.MediaColumns.TITLE, songFile.getName());
                        ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insertValues);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setAsRingtoneWithPermission(this);
                    } else {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                        Toast.makeText(this, getResources().getString(R.string.Ringtone_changed_successfully), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_playlist_cancel:
                Log.e("Case", " 29");
                savePlaylistDialog.dismiss();
                playlistNameEdit.setText("");
                break;
            case R.id.btn_playlist_done:
                Log.e("Case", " 28");
                // -5 marks that no name, or only a blank one, was entered; it and the -1, -2 and
                // -3 results of createPlaylist all count as not created.
                long playlistId = -5;
                if (playlistNameEdit.getText() != null) {
                    String playlistName = playlistNameEdit.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        playlistId = PlaylistCreator.createPlaylist(this, playlistName);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.PlayList_Name_cannot_be_empty), Toast.LENGTH_SHORT).show();
                    }
                }
                if (playlistId != -5 && playlistId != -1 && playlistId != -2 && playlistId != -3) {
                    PlaylistFragment.adapter.notifyDataSetChanged();
                    Playlist playlist = PlaylistDao.getPlaylist(this, playlistId);

                    // The new playlist joins the shared lists and this dialog's list without a
                    // reload.
                    MusicData.allPlaylists.add(playlist);
                    MusicData.userPlaylists.add(playlist);
                    playlists.add(playlist);
                    List<Song> playlistSongs = new ArrayList<>();
                    int len = MusicData.songs.size();
                    // Selected rows are matched by id against MusicData.songs; with none selected,
                    // the song from a row popup is used once and then cleared.
                    if (songAdapter.getSelectedCount() != 0) {
                        for (int i = 0; i < songAdapter.getSelectedCount(); i++) {
                            for (int j = 0; j < len; j++) {
                                if (songAdapter.getSongs().get(songAdapter.getSelectedPositions().get(i)).getId() == MusicData.songs.get(j).getId()) {
                                    playlistSongs.add(MusicData.songs.get(j));
                                }
                            }
                        }
                    } else {
                        if (pendingSong != null) {
                            playlistSongs.add(pendingSong);
                            pendingSong = null;
                        }
                    }
                    PlaylistFragment.adapter.notifyDataSetChanged();

                    if (playlistSongs.size() > 0) {
                        long[] ids = new long[playlistSongs.size()];
                        for (int i = 0; i < playlistSongs.size(); i++) {
                            ids[i] = playlistSongs.get(i).getId();
                        }
                        PlaylistSongAdder.addSongsToPlaylist(this, ids, playlistId);
                    }
                } else {
                    // Nothing was created (a blank or taken name): the dialog stays open over the
                    // selected songs, for another name.
                    return;
                }

                savePlaylistDialog.dismiss();
                playlistNameEdit.setText("");
                songAdapter.clearSelection();
                updateSelectionState(0);
                finishActionMode();
                PlaylistFragment.adapter.notifyDataSetChanged();
                break;
            case R.id.btn_long_multiple_close:
                Log.e("Case", " 25");
                // Hides the multi-select bar and slides the normal header back in after clearing
                // the selection.
                AlbumState.isSelectionActive = false;
                songAdapter.clearSelection();
                multipleMenuLayout.setVisibility(View.GONE);
                albumNormalLayout.startAnimation(AnimationUtils.loadAnimation(Album.this, R.anim.translet_right));
                albumNormalLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_long_press_close:
                Log.e("Case", " 17");
                // Also ends multi-select mode in MusicData.
                MusicData.multiSelectMode = false;
                AlbumState.isSelectionActive = false;
                singlePressLayout.setVisibility(View.GONE);
                albumNormalLayout.startAnimation(AnimationUtils.loadAnimation(Album.this, R.anim.translate_left));
                albumNormalLayout.setVisibility(View.VISIBLE);
                songAdapter.clearSelection();
                break;
            case R.id.btn_sort_done:
                Log.e("Case", " 8");
                // Set so that applySortSelection reads the radio buttons.
                isSortDialogShown = true;
                applySortSelection();
                break;
            case R.id.btn_sort_cancel:
                // Nothing is applied; the next setupSortDialog shows the saved values again.
                sortDialog.dismiss();
                isSortDialogShown = false;
                break;
            case R.id.btn_Edit_done:
                // All three fields are required; the reload below matches the song by their text.
                if (TextUtils.isEmpty(trackNameEdit.getText()) || TextUtils.isEmpty(artistNameEdit.getText().toString()) || TextUtils.isEmpty(albumNameEdit.getText())) {
                    Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                } else {
                    editTrackDialog.dismiss();
                    // Sets flags so MainActivity refreshes its songs, and its artists or albums
                    // when those changed.
                    MainActivity.songsChanged = true;
                    ArtistEditor.updateSong(this, editingSongId, trackNameEdit.getText().toString(), artistNameEdit.getText().toString(), albumNameEdit.getText().toString());
                    // The reload's onPostExecute reads the dialog's fields to scroll to the song;
                    // it cannot run on the main thread before this handler returns, so the
                    // comparisons below still see the fields.
                    if (fromPlaylist) {
                        loadFavorite(MusicData.buildSortKey(sortType, sortOrder));
                    } else {
                        loadNormalSong(MusicData.buildSortKey(sortType, sortOrder));
                    }
                    if (!trackToEdit.getArtist().equals(artistNameEdit.getText().toString()))
                        MainActivity.shouldRefreshArtists = true;
                    if (!trackToEdit.getAlbum().equals(albumNameEdit.getText().toString()))
                        MainActivity.albumsChanged = true;
                    // Cleared after the comparisons, which need the old artist and album.
                    trackToEdit = null;
                    reloadSongsAsync();
                }
                break;
            case R.id.btn_Edit_cancel:
                editTrackDialog.dismiss();
                // Clears the edit state so that no later reload scrolls.
                editingSongId = 0;
                trackNameEdit = null;
                artistNameEdit = null;
                albumNameEdit = null;
                trackToEdit = null;
                break;
        }
    }


    /**
     * Sets up the layout, ads and sizes, reads the intent, starts the first load and wires the
     * buttons. The load's onPostExecute runs on the main thread only after onCreate returns, so
     * the floating buttons found after the load starts are set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);


        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Ads load unless the stored country code is "IN", the user is premium, or ImageHelper
        // says not to show them; otherwise the banner is hidden.
        if (!"IN".equalsIgnoreCase(Preferences.getCountryCode(this)) && !Preferences.isPremium(this) && ImageHelper.shouldShowAds(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } else {
            mAdView.setVisibility(View.GONE);
        }


        mainContent = (CoordinatorLayout) findViewById(R.id.main_content);
        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        backgroundRes = new Preferences().getBackgroundRes(Album.this);
        if (mainContent != null) {
            mainContent.setBackgroundResource(backgroundRes);
        }
        if (mainLayout != null) {
            mainLayout.setBackgroundResource(backgroundRes);
        }
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        // On Lollipop and later the back button gets the theme's borderless ripple; before that,
        // it has no background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue selectableItem = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableItem, true);
            backButton.setClickable(true);
            backButton.setBackgroundResource(selectableItem.resourceId);
        } else {
            backButton.setBackgroundResource(0);
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        albumNameView = (TextView) findViewById(R.id.album_name);
        appBarLayout = (AppBarLayout) findViewById(R.id.MyAppbar);
        imageLayout = (LinearLayout) findViewById(R.id.llImage);
        albumTopView = (LinearLayout) findViewById(R.id.album_top_view);
        albumNormalLayout = (LinearLayout) findViewById(R.id.ll_album_normal_landing);
        multipleMenuLayout = (LinearLayout) findViewById(R.id.ll_long_multiple_menu_);
        singlePressLayout = (LinearLayout) findViewById(R.id.ll_long_single_press_);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        songMenuContainer = (LinearLayout) findViewById(R.id.album_song_menu_container);
        bottomOffset = getResources().getDimensionPixelSize(R.dimen.menu_size) + getResources().getDimensionPixelSize(R.dimen.banner_size);
        if ((Preferences.getLayoutMode(this)) == 1) {
            // In layout mode 1, small screens (at most 800 px high and 480 px wide) get a header
            // 41% of the screen height: 800 px gives 328 px, and the image block becomes a square
            // of that less dimen_100.
            if (height <= 800 && width <= 480) {
                albumNameView.setTextSize(18);
                albumNameView.setPadding(4, 4, 4, 4);
                ViewGroup.LayoutParams params = albumTopView.getLayoutParams();
                int headerHeight = (height * 41) / 100;
                params.height = headerHeight;
                imageLayout.getLayoutParams().height = (headerHeight - getResources().getDimensionPixelSize(R.dimen.dimen_100));
                imageLayout.getLayoutParams().width = (headerHeight - getResources().getDimensionPixelSize(R.dimen.dimen_100));
                appBarLayout.getLayoutParams().height = headerHeight;
            }
            // The song area fills the screen height less the menu and banner sizes.
            songMenuContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height - (bottomOffset))));
        } else {
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) songMenuContainer.getLayoutParams();
            containerParams.height = (height - getResources().getDimensionPixelSize(R.dimen.dimen_120));
            songMenuContainer.setLayoutParams(containerParams);
        }
        scrollView = (NestedScrollView) findViewById(R.id.scrool_view);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the scroll view handles touches itself
                // only while scrollEnabled is true.
                return !scrollEnabled;
            }
        });
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(1000);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // The extras are read before loadSortPreferences and the load, which depend on
        // fragmentType, albumId and albumPosition.
        fromPlaylist = getIntent().getBooleanExtra("isFromPlaylist", false);
        albumId = getIntent().getLongExtra("ID", 0);
        albumName = getIntent().getStringExtra("ALBUM_NAME");
        fragmentType = getIntent().getStringExtra("FRAGMENT_TYPE");
        albumPosition = getIntent().getIntExtra("POSITION", 0);
        isDataLoaded = false;
        preferences = getSharedPreferences(Preferences.FILE, MODE_PRIVATE);
        metadataRetriever = new MediaMetadataRetriever();
        playlists = new ArrayList<>();
        totalTracksView = (TextView) findViewById(R.id.album_total_track);
        noSongView = (TextView) findViewById(R.id.tvNoSong);
        albumArtView = (CircleImageView) findViewById(R.id.album_album_art);
        songRecyclerView = (RecyclerView) findViewById(R.id.album_list_view);
        songRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        appShareButton = (ImageButton) findViewById(R.id.btn_album_app_share);
        equalizerButton = (ImageButton) findViewById(R.id.btn_album_equalizer);
        sortTypeButton = (ImageButton) findViewById(R.id.btn_album_sort_type);
        playButton = (ImageButton) findViewById(R.id.btn_album_play);
        searchButton = (ImageButton) findViewById(R.id.btn_album_search);
        settingButton = (ImageButton) findViewById(R.id.btn_album_setting);
        searchButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        sortTypeButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        appShareButton.setOnClickListener(this);
        loadSortPreferences();
        // Without storage permission nothing loads until onRequestPermissionsResult gets a grant
        // for request 101.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (fromPlaylist) {
                loadFromStorage(MusicData.buildSortKey(sortType, sortOrder));
            } else {
                loadSongsForFragment(MusicData.buildSortKey(sortType, sortOrder));
            }
        } else {
            // REQUEST PERMISSION HERE
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
        floatingMenu = (FloatingActionMenu) findViewById(R.id.fabMenu);
        searchFab = (FloatingActionButton) findViewById(R.id.fabSearch);
        sortFab = (FloatingActionButton) findViewById(R.id.fabSort);
        shuffleFab = (FloatingActionButton) findViewById(R.id.fabShuffle);
        addToPlaylistFab = (FloatingActionButton) findViewById(R.id.fabAddToPlayList);
        floatingMenu.setClosedOnTouchOutside(true);
        searchFab.setLabelText(getResources().getString(R.string.Search));
        sortFab.setLabelText(getResources().getString(R.string.Sort));
        shuffleFab.setLabelText(getResources().getString(R.string.Shuffle));
        searchFab.setOnClickListener(this);
        sortFab.setOnClickListener(this);
        shuffleFab.setOnClickListener(this);
        // On a stored playlist, the button is labelled add more songs.
        if (fromPlaylist && albumPosition > 2) {
            addToPlaylistFab.setLabelText(getResources().getString(R.string.add_more_songs));
        } else {
            addToPlaylistFab.setLabelText(getResources().getString(R.string.add_songs_to_playlist));
        }
        addToPlaylistFab.setOnClickListener(this);
        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);
        // Needed before the first selection, as toggleSongSelection passes it to
        // startSupportActionMode.
        actionModeCallback = new ActionModeCallback();

        Animation albumArtFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_album);
        albumArtView.startAnimation(albumArtFadeIn);

    }

    /**
     * Releases the metadata retriever and saves the playback position unless AlbumState marks the
     * activity as closing; player errors are logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the retriever; onDestroy is its last use.
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!AlbumState.isActivityClosing && MusicService.mediaPlayer != null) {
                Preferences.saveSeekPosition(this, MusicService.mediaPlayer.getCurrentPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        // Saves the playback position at every pause unless AlbumState marks the activity as
        // closing or there is no player.
        super.onPause();
        try {
            if (!AlbumState.isActivityClosing && MusicService.mediaPlayer != null) {
                Preferences.saveSeekPosition(this, MusicService.mediaPlayer.getCurrentPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 198 sets the ringtone when the first permission is granted; request 101 runs the
        // first load after the storage grant.
        if (requestCode == 198 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.Ringtone_changed_successfully), Toast.LENGTH_LONG).show();
        } else if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (fromPlaylist) {
                loadFromStorage(MusicData.buildSortKey(sortType, sortOrder));
            } else {
                loadSongsForFragment(MusicData.buildSortKey(sortType, sortOrder));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Back from the player: playSelectedSongs may have handed its selection to the service as
     * MusicData.songs, so that is made a list of this screen's rows again for the selection handlers.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        MusicData.songs = new ArrayList<>(songAdapter.getSongs());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds again only if the service is already running, without starting it; the intent
        // carries a stop-foreground action.
        if (MusicService.isServiceRunning && !isFinishing()) {
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction("net.innova_bd.www.musicplayerclient.action.stopforeground");
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (isServiceBound) {
                isServiceBound = false;
            }
            // Unbinds even when isServiceBound is false; unbindService throws
            // IllegalArgumentException for a connection that is not bound, and that is caught.
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Action mode for row selection: its bar holds one view that opens showActionMenu, and its
     * item clicks reach the same handlers as that popup.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Delete and remove turn the flag off because they have already reset the selection.
            if (clearSelectionOnFinish) {
                songAdapter.clearSelection();
            }
            clearSelectionOnFinish = true;
            actionMode = null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.test_menu, menu);
            // mnuList shows this custom view instead of a plain item.
            RelativeLayout actionView = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_menu_layout, null, false);
            menu.findItem(R.id.mnuList).setActionView(actionView);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActionMenu(v);
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the menu unchanged on invalidate.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.mnuPlayNext:
                    addSelectedToNext();

                    return true;

                case R.id.mnuAddToQueue:
                    addSelectedToQueue();

                    return true;

                case R.id.mnuRemoveFromPlaylist:
                    loadPlaylists();
                    setupRemoveDialog();
                    removeFromPlaylistDialog.show();

                    return true;

                case R.id.mnuShare:
                    setupShareDialog();
                    setupShareMultiDialog();
                    showShareDialog();

                    return true;
                case R.id.mnuSetAsRingtone:

                    setRingtoneFromSong();
                    return true;

                case R.id.mnuAddToPlaylist:
                    loadPlaylists();
                    setupAddToPlaylistDialog();
                    Blurry.with(Album.this).radius(7).sampling(8).async().capture(mainContent).into(addToPlaylistImage);
                    addToPlaylistDialog.show();

                    return true;

                case R.id.mnuDelete:
                    setupDeleteDialog();
                    deleteDialog.show();

                    return true;

                case R.id.mnuPlay:
                    playSelectedSongs();

                    return true;
                case android.R.id.home:
                    finishActionMode();
                    return true;
            }
            return false;
        }

        /**
         * Builds the selection popup each time it opens, so its visibility follows the current
         * flags: add or remove by screen type, and Play Next, Set as ringtone and Play from
         * updateSelectionState.
         */
        public void showActionMenu(View view) {
            Context mContext = new ContextThemeWrapper(Album.this, R.style.PopupMenu);
            PopupMenu popupMenu = new PopupMenu(mContext, view);

            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {

                }
            });
            Menu mMenu = popupMenu.getMenu();
            popupMenu.getMenuInflater().inflate(R.menu.song_action_mode, mMenu);
            mMenu.findItem(R.id.mnuPlay).setTitle(getResources().getString(R.string.Play));
            mMenu.findItem(R.id.mnuAddToPlaylist).setTitle(getResources().getString(R.string.Add_to_Playlist));
            mMenu.findItem(R.id.mnuSetAsRingtone).setTitle(getResources().getString(R.string.Set_as_ringtone));
            mMenu.findItem(R.id.mnuShare).setTitle(getResources().getString(R.string.Share_Track));
            mMenu.findItem(R.id.mnuDelete).setTitle(getResources().getString(R.string.Delete));
            mMenu.findItem(R.id.mnuPlayNext).setTitle(getResources().getString(R.string.play_Next));
            mMenu.findItem(R.id.mnuAddToQueue).setTitle(getResources().getString(R.string.Add_to_Queue));
            mMenu.findItem(R.id.mnuRemoveFromPlaylist).setTitle(getResources().getString(R.string.Remove_from_playlist));
            playNextItem = mMenu.findItem(R.id.mnuPlayNext);
            setAsRingtoneItem = mMenu.findItem(R.id.mnuSetAsRingtone);
            playItem = mMenu.findItem(R.id.mnuPlay);
            addToPlaylistItem = mMenu.findItem(R.id.mnuAddToPlaylist);
            removeFromPlaylistItem = mMenu.findItem(R.id.mnuRemoveFromPlaylist);
            if (fromPlaylist && albumPosition > 2) {
                addToPlaylistItem.setVisible(false);
                removeFromPlaylistItem.setVisible(true);
            } else {
                addToPlaylistItem.setVisible(true);
                removeFromPlaylistItem.setVisible(false);
            }
            if (showPlayNext) {
                playNextItem.setVisible(true);
            } else {
                playNextItem.setVisible(false);
            }
            if (showSetRingtone) {
                setAsRingtoneItem.setVisible(true);
            } else {
                setAsRingtoneItem.setVisible(false);
            }
            if (showPlay) {
                playItem.setVisible(true);
            } else {
                playItem.setVisible(false);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.mnuPlayNext:

                            addSelectedToNext();

                            return true;

                        case R.id.mnuAddToQueue:

                            addSelectedToQueue();

                            return true;

                        case R.id.mnuRemoveFromPlaylist:

                            setupRemoveDialog();
                            removeFromPlaylistDialog.show();

                            return true;
                        case R.id.mnuShare:

                            setupShareDialog();
                            setupShareMultiDialog();
                            showShareDialog();

                            return true;
                        case R.id.mnuSetAsRingtone:

                            setRingtoneFromSong();

                            return true;
                        case R.id.mnuAddToPlaylist:

                            loadPlaylists();
                            setupAddToPlaylistDialog();
                            Blurry.with(Album.this).radius(7).sampling(8).async().capture(mainContent).into(addToPlaylistImage);
                            addToPlaylistDialog.show();

                            return true;

                        case R.id.mnuDelete:

                            setupDeleteDialog();
                            deleteDialog.show();

                            return true;

                        case R.id.mnuPlay:

                            playSelectedSongs();

                            return true;
                        case android.R.id.home:

                            finishActionMode();
                            return true;
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Rows of the multi-song share dialog, each showing the song's HTML text and its art or a
     * default picture.
     */
    private class SongShareAdapter extends RecyclerView.Adapter {
        private ArrayList<ShareSong> songs;

        public SongShareAdapter(ArrayList<ShareSong> songList) {
            songs = songList;
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShareSongViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindShareSong((ShareSongViewHolder) viewHolder, position);
        }

        public void bindShareSong(ShareSongViewHolder holder, int position) {
            holder.binding.songText.setText(Html.fromHtml(songs.get(position).getText()));
            if (songs.get(position).getmDrawable() != null)
                holder.binding.songImage.setImageDrawable(songs.get(position).getmDrawable());
            else
                holder.binding.songImage.setImageResource(R.drawable.rock_img);
            // The binding is applied at once, so a captureView of the list right after it sees the
            // data.
            holder.binding.executePendingBindings();
        }

        public ShareSongViewHolder createShareSongViewHolder(ViewGroup parent, int viewType) {
            return new ShareSongViewHolder(getLayoutInflater().inflate(R.layout.share_multiple_song_layout, parent, false));
        }


        class ShareSongViewHolder extends RecyclerView.ViewHolder {
            ShareMultipleSongBinding binding;

            public ShareSongViewHolder(View itemView) {
                super(itemView);
                // Binds the inflated row so the holder reaches its views through the generated
                // binding.
                binding = DataBindingUtil.bind(itemView);
            }
        }
    }
}

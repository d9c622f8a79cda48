/*
 * Holds the static state that screens, the player and the service share, plus helpers that build
 * song queries. There are sort keys, folder listings and genre songs. The lists are public,
 * mutable and static, so every writer changes what all readers see. buildSortKey's strings are
 * meant as the sortOrder argument of the loaders.
 */
package com.talverix.musicplayerapp.utils;

import android.content.Context;
import android.provider.MediaStore;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.loaders.SongQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The lists and values that the screens, the player and the service share. */
public class MusicData {
    /** Intent action that asks MusicService to play {@link #songs} from {@link #playPosition}. */
    public static final String playAction = "com.talverix.musicplayerapp.action.play";

    /** The songs shown on the song-list screen, in adapter order. */
    public static List<Song> songs = new ArrayList<>();
    /** Every song of the device. */
    public static List<Song> allSongs = new ArrayList<>();
    /** The songs offered for a new playlist: the library itself. */
    public static List<Song> songsForNewPlaylist = allSongs;
    /** The list a fragment hands to Play, and its start index. */
    public static List<Song> songQueue = new ArrayList<>();
    public static int songPosition;
    /** Queue index to start at when the service has to be started. */
    public static int playPosition;
    public static int artIndex;
    public static boolean startPlayerFromList;
    public static boolean isPlaybackStarted;
    public static boolean isAutoPlay;
    public static boolean fromPlaylist;
    public static boolean shuffleMode;
    public static boolean multiSelectMode;
    public static boolean showAds;

    /** Every playlist, the three built-ins first. */
    public static List<Playlist> allPlaylists = new ArrayList<>();
    public static List<Playlist> userPlaylists = new ArrayList<>();
    public static List<String> folders = new ArrayList<>();

    /** Built-in pictures shown where a song or album has no art of its own. */
    public static final int[] albumArts = {R.drawable.album_art_1, R.drawable.album_art_2, R.drawable.album_art_3,
            R.drawable.album_art_4, R.drawable.album_art_5};

    /**
     * The media library ORDER BY for a song sort: type 2 artist, 3 album, 5 date added, any other
     * title; order 2 descending, any other ascending. E.g. (5, 2) gives "date_added DESC".
     */
    public static String buildSortKey(int sortType, int sortOrder) {
        // Example: (2, 1) gives "artist", and (9, 2) falls to the default, giving "title_key
        // DESC".
        String key;
        switch (sortType) {
            case 2:
                key = MediaStore.Audio.Media.ARTIST;
                break;
            case 3:
                key = MediaStore.Audio.Media.ALBUM;
                break;
            case 5:
                key = MediaStore.Audio.Media.DATE_ADDED;
                break;
            default:
                key = MediaStore.Audio.Media.TITLE_KEY;
                break;
        }
        // Any sortOrder other than 2, including 0, gives ascending.
        return sortOrder == 2 ? key + " DESC" : key;
    }

    /** Songs whose file lies under the folder: at any depth, or with recursive false only directly in it. */
    public static List<Song> getSongsFromFolder(Context context, String folder, boolean recursive) {
        // The pattern folder + "/%" matches paths that start with the folder and a slash.
        // "/music/%" takes /music/a.mp3 and /music/rock/b.mp3 but not /musicx/c.mp3. Results are
        // in title order.
        List<Song> songs = SongQuery.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{folder + "/%"}, MediaStore.Audio.Media.TITLE_KEY);
        if (!recursive) {
            // Walks backwards, so removing an entry does not shift the ones still to be checked.
            for (int i = songs.size() - 1; i >= 0; i--) {
                // A file is kept only when its parent equals folder exactly. folder must therefore
                // have no trailing slash, or nothing survives.
                if (!folder.equals(new File(songs.get(i).getData()).getParent())) {
                    songs.remove(i);
                }
            }
        }
        return songs;
    }

    /** The folders under root that hold songs (at any depth, or with recursive false only root's own). */
    public static List<String> getFolders(Context context, String root, boolean recursive) {
        List<String> folders = new ArrayList<>();
        // Each folder is listed once, in the order its first song appears by title. With recursive
        // false the list is empty or holds only root.
        for (Song song : getSongsFromFolder(context, root, recursive)) {
            String folder = new File(song.getData()).getParent();
            // contains scans the list, so the work grows with songs times folders.
            if (!folders.contains(folder)) {
                folders.add(folder);
            }
        }
        return folders;
    }

    /** The songs of one genre. */
    public static List<Song> getSongsByGenre(Context context, long genreId, String sortOrder) {
        // The genre's members uri already limits the rows to that genre, so no selection is
        // needed.
        return SongQuery.query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                null, null, sortOrder);
    }
}

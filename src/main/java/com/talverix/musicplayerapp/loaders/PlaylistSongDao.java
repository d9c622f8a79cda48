/*
 * Returns the songs of a stored playlist. It first reads the song ids from the app's database in
 * play order, then resolves them against the media library. Either byIds keeps that order, or one
 * IN query lets the library sort the result.
 */
package com.talverix.musicplayerapp.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.utils.MusicDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The songs of a stored playlist. */
public class PlaylistSongDao {
    public static final String PLAY_ORDER = "play_order";

    /**
     * The playlist's songs that are still in the library: in the playlist's own order for
     * "play_order", else in the library's sortOrder (e.g. "title_key"). The list is a new, mutable one.
     */
    public static List<Song> getSongs(Context context, long playlistId, String sortOrder) {
        List<Long> ids = new ArrayList<>();
        // Ids are always read in play_order, whatever sortOrder asks for; only the branch below
        // decides the final order.
        Cursor c = MusicDbHelper.get(context).getReadableDatabase().query(MusicDbHelper.PLAYLIST_SONGS,
                new String[]{"song_id"}, "playlist_id = ?", new String[]{String.valueOf(playlistId)},
                null, null, PLAY_ORDER);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        // An empty playlist returns before any media-library query is made.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // byIds keeps the playlist's own order, at the cost of one library query per song.
        if (sortOrder == null || PLAY_ORDER.equals(sortOrder)) {
            return SongQuery.byIds(context, ids);
        }
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        // Builds one placeholder per id, so three ids give "?,?,?". The ids are bound as arguments
        // rather than written into the SQL.
        String marks = String.join(",", Collections.nCopies(args.length, "?"));
        return SongQuery.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + " IN (" + marks + ")", args, sortOrder);
    }
}

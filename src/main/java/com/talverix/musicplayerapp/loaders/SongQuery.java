/*
 * Turns media-library audio rows into Song objects. query is the shared reader behind every song
 * loader, and byIds builds on it to fetch songs in a caller-chosen order.
 */
package com.talverix.musicplayerapp.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talverix.musicplayerapp.Beans.Song;

import java.util.ArrayList;
import java.util.List;

/** Reads songs from the media library: one Song per audio row the query returns. */
public class SongQuery {
    /**
     * query reads these columns by position, so adding or reordering one means changing the Song
     * constructor call to match.
     */
    private static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.GENRE, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST_ID};

    public static List<Song> query(Context context, Uri uri, String selection, String[] args, String sortOrder) {
        List<Song> songs = new ArrayList<>();
        Cursor c = context.getContentResolver().query(uri, COLUMNS, selection, args, sortOrder);
        // A null cursor from the resolver yields an empty list rather than null.
        if (c == null) {
            return songs;
        }
        try {
            while (c.moveToNext()) {
                // The two zeros after the title fill Song arguments not read from the library;
                // every other value follows COLUMNS in order.
                songs.add(new Song(c.getLong(0), c.getString(1), 0, 0, c.getString(2), c.getString(3), c.getString(4),
                        c.getLong(5), c.getLong(6), c.getString(7), c.getLong(8), c.getLong(9), c.getLong(10)));
            }
        } finally {
            c.close();
        }
        return songs;
    }

    /** Songs with these ids, in the order of the ids; ids no longer in the library are left out. */
    public static List<Song> byIds(Context context, List<Long> ids) {
        List<Song> songs = new ArrayList<>();
        // One query per id keeps the ids' order and skips any id that returns no row. For n ids
        // this costs n resolver queries.
        for (long id : ids) {
            List<Song> one = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)}, null);
            songs.addAll(one);
        }
        return songs;
    }
}

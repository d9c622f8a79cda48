/*
 * Lists one artist's songs by filtering the library's audio rows on the artist id; SongQuery does
 * the reading.
 */
package com.talverix.musicplayerapp.loaders;

import android.content.Context;
import android.provider.MediaStore;

import com.talverix.musicplayerapp.Beans.Song;

import java.util.List;

/** The songs of one artist. */
public class ArtistSongLoader {

    /**
     * sortOrder becomes the query's ORDER BY; null keeps the library's order.
     */
    public static List<Song> getSongs(Context context, long artistId, String sortOrder) {
        return SongQuery.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.ARTIST_ID + " = ?", new String[]{String.valueOf(artistId)}, sortOrder);
    }
}

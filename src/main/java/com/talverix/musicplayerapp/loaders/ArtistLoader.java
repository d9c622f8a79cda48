/*
 * Reads every artist of the media library, with its album and track counts, into Artist objects.
 * Rows come in the caller's order.
 */
package com.talverix.musicplayerapp.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.talverix.musicplayerapp.Beans.Artist;

import java.util.ArrayList;
import java.util.List;

/** The artists of the media library, with their album and song counts. */
public class ArtistLoader {

    /** sortOrder is an ORDER BY on the artists' columns, or null for the library's order. */
    public static List<Artist> getArtists(Context context, String sortOrder) {
        List<Artist> artists = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, sortOrder);
        // A null cursor from the resolver yields an empty list rather than null.
        if (c == null) {
            return artists;
        }
        try {
            while (c.moveToNext()) {
                // Positions follow the projection: id, name, album count, then track count. The
                // two trailing zeros fill Artist's remaining arguments.
                artists.add(new Artist(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3), 0, 0));
            }
        } finally {
            c.close();
        }
        return artists;
    }
}

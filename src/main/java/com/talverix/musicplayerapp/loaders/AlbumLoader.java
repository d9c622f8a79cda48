/*
 * Reads each album's id and name from the media library's album table into AlbumBeanNew objects,
 * in the caller's order.
 */
package com.talverix.musicplayerapp.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.talverix.musicplayerapp.Beans.AlbumBeanNew;

import java.util.ArrayList;
import java.util.List;

/** The albums of the media library. */
public class AlbumLoader {

    /** sortOrder is an ORDER BY on the albums' columns, or null for the library's order. */
    public static List<AlbumBeanNew> getAlbums(Context context, String sortOrder) {
        List<AlbumBeanNew> albums = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM}, null, null, sortOrder);
        // The resolver may return null instead of a cursor; the caller then gets an empty list,
        // never null.
        if (c == null) {
            return albums;
        }
        try {
            while (c.moveToNext()) {
                // Columns are read by position, so they must stay in the projection's order: id
                // first, then name.
                albums.add(new AlbumBeanNew(c.getLong(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return albums;
    }
}

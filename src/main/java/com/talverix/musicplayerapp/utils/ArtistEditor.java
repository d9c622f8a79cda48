/*
 * Rewrites title, artist or album tags in the media library. Each public method fills a
 * ContentValues and hands it to update, which matches rows on one column and reports whether any
 * changed.
 */
package com.talverix.musicplayerapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

/** Edits song tags in the media library. Each returns false where the library changed nothing or refused. */
public class ArtistEditor {

    public static boolean updateSong(Context context, long songId, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        // Matches by the song's own id, so at most that one song changes.
        return update(context, values, MediaStore.Audio.Media._ID, songId);
    }

    /** Gives every song of the album the new album name. */
    public static boolean renameAlbum(Context context, long albumId, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ALBUM, name);
        return update(context, values, MediaStore.Audio.Media.ALBUM_ID, albumId);
    }

    /** Gives every song of the artist the new artist name. */
    public static boolean updateArtistName(Context context, long artistId, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ARTIST, name);
        return update(context, values, MediaStore.Audio.Media.ARTIST_ID, artistId);
    }

    private static boolean update(Context context, ContentValues values, String column, long id) {
        try {
            // Every row sharing the id in that column is updated, so an album or artist rename
            // changes all its songs. The result is true when at least one row changed.
            return context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    column + " = ?", new String[]{String.valueOf(id)}) > 0;
        } catch (SecurityException e) {
            return false;
        }
    }
}

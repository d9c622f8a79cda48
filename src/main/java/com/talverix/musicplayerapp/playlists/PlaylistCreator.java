/*
 * Writes the user's playlists to the PLAYLISTS table. Creating inserts a row with a name and a
 * creation time; renaming updates only the name of the row with the given _id.
 */
package com.talverix.musicplayerapp.playlists;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talverix.musicplayerapp.utils.MusicDbHelper;

/** Creates and renames the user's playlists. Names are unique. */
public class PlaylistCreator {

    /** The new playlist's id, or -1 when it could not be stored (e.g. the name is taken). */
    public static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Stored in seconds, unlike the play history's millisecond times.
        values.put("date_added", System.currentTimeMillis() / 1000);
        // insert returns the new row id, or -1 when the row could not be added.
        return MusicDbHelper.get(context).getWritableDatabase().insert(MusicDbHelper.PLAYLISTS, null, values);
    }

    /** Renames the playlist; a name another playlist has leaves it as it was. */
    public static void renamePlaylist(Context context, String name, long playlistId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // CONFLICT_IGNORE turns a constraint clash into a no-op instead of an exception. Nothing
        // is returned, so the caller cannot tell whether the rename took place.
        MusicDbHelper.get(context).getWritableDatabase().updateWithOnConflict(MusicDbHelper.PLAYLISTS, values,
                "_id = ?", new String[]{String.valueOf(playlistId)}, SQLiteDatabase.CONFLICT_IGNORE);
    }
}

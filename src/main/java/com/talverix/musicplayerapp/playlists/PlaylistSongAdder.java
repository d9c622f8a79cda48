/*
 * Maintains the PLAYLIST_SONGS rows that tie song ids to a stored playlist. Adding numbers new
 * rows after the playlist's highest play_order; removing deletes one song's row.
 */
package com.talverix.musicplayerapp.playlists;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talverix.musicplayerapp.utils.MusicDbHelper;

/** Adds songs to and removes them from a stored playlist. */
public class PlaylistSongAdder {

    /** Appends the songs in the given order; songs already in the playlist keep their place. */
    public static void addSongsToPlaylist(Context context, long[] songIds, long playlistId) {
        SQLiteDatabase db = MusicDbHelper.get(context).getWritableDatabase();
        String playlist = String.valueOf(playlistId);
        // The transaction groups the max read and all inserts into one unit: a failure rolls them
        // all back, and the numbering cannot interleave with another add on the same connection.
        db.beginTransaction();
        try {
            // Starts from the highest play_order, or 0 for an empty playlist. Adding A and B where
            // the highest is 4 gives them 5 and 6.
            long order = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(play_order), 0) FROM "
                    + MusicDbHelper.PLAYLIST_SONGS + " WHERE playlist_id = ?", new String[]{playlist});
            for (long songId : songIds) {
                // order advances even for an ignored song, so the numbers can have gaps. Readers
                // only sort by play_order, so gaps do not change the order.
                order++;
                db.execSQL("INSERT OR IGNORE INTO " + MusicDbHelper.PLAYLIST_SONGS
                        + " (playlist_id, song_id, play_order) VALUES (?, ?, ?)", new Object[]{playlistId, songId, order});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the song only from this playlist; the song stays in the library and in any other
     * playlist.
     */
    public static void removeSongFromPlaylist(Context context, long songId, long playlistId) {
        MusicDbHelper.get(context).getWritableDatabase().delete(MusicDbHelper.PLAYLIST_SONGS,
                "playlist_id = ? AND song_id = ?", new String[]{String.valueOf(playlistId), String.valueOf(songId)});
    }
}

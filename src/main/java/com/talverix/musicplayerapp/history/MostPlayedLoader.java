/*
 * Keeps one history row per song, holding a play count and a last-played time, in the app's
 * database. It turns the stored song ids back into Song objects from the media library. recordPlay
 * is the only writer. The two getters share read and differ only in the ORDER BY they pass.
 */
package com.talverix.musicplayerapp.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.loaders.SongQuery;
import com.talverix.musicplayerapp.utils.MusicDbHelper;

import java.util.ArrayList;
import java.util.List;

/** Play history: what MusicService records each time a song starts, read back as the built-in lists. */
public class MostPlayedLoader {

    /** Counts one more play of the song and makes it the last played. */
    public static void recordPlay(Context context, long songId) {
        SQLiteDatabase db = MusicDbHelper.get(context).getWritableDatabase();
        // Both statements take the time first and the song id second, so one argument array serves
        // both.
        Object[] args = {System.currentTimeMillis(), songId};
        // The zero-count row is only added when it does not clash with an existing one, so the
        // update below bumps it to 1 on a first play and adds one on every later play.
        db.execSQL("INSERT OR IGNORE INTO " + MusicDbHelper.HISTORY
                + " (last_played, song_id, play_count) VALUES (?, ?, 0)", args);
        db.execSQL("UPDATE " + MusicDbHelper.HISTORY
                + " SET play_count = play_count + 1, last_played = ? WHERE song_id = ?", args);
    }

    /** Played songs, most plays first; equal counts the latest played first. */
    public List<Song> getMostPlayedSongs(Context context) {
        return read(context, "play_count DESC, last_played DESC");
    }

    /** Played songs, the latest played first. */
    public List<Song> getRecentlyPlayedSongs(Context context) {
        return read(context, "last_played DESC");
    }

    private static List<Song> read(Context context, String orderBy) {
        List<Long> ids = new ArrayList<>();
        Cursor c = MusicDbHelper.get(context).getReadableDatabase().query(MusicDbHelper.HISTORY,
                new String[]{"song_id"}, null, null, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        // byIds drops ids whose song has left the library, so the result can be shorter than the
        // history.
        return SongQuery.byIds(context, ids);
    }
}

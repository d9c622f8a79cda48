package com.talverix.musicplayerapp.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talverix.musicplayerapp.utils.MusicDbHelper;

/** Play history: what MusicService records each time a song starts, read back as the built-in lists. */
public class MostPlayedLoader {

    /** Counts one more play of the song and makes it the last played. */
    public static void recordPlay(Context context, long songId) {
        SQLiteDatabase db = MusicDbHelper.get(context).getWritableDatabase();
        Object[] args = {System.currentTimeMillis(), songId};
        db.execSQL("INSERT OR IGNORE INTO " + MusicDbHelper.HISTORY
                + " (last_played, song_id, play_count) VALUES (?, ?, 0)", args);
        db.execSQL("UPDATE " + MusicDbHelper.HISTORY
                + " SET play_count = play_count + 1, last_played = ? WHERE song_id = ?", args);
    }
}

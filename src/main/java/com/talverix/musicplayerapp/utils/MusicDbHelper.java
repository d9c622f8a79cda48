/*
 * Creates the SQLite store for user playlists, the songs in each playlist and per-song play
 * history, and hands out one shared helper for each application context. get replaces the helper
 * when a different application context arrives, and closes the old one first. onCreate builds all
 * three tables the first time the file is opened, at schema version 1.
 */
package com.talverix.musicplayerapp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's own database: user playlists, their songs in play order, and play history. */
public class MusicDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "music_player.db";
    public static final String PLAYLISTS = "playlists";
    public static final String PLAYLIST_SONGS = "playlist_songs";
    public static final String HISTORY = "history";

    private static MusicDbHelper instance;
    private final Context appContext;

    /** The one helper of the running application. */
    public static synchronized MusicDbHelper get(Context context) {
        Context app = context.getApplicationContext();
        // This is an identity check, so a new Application object gets a fresh helper rather than
        // one tied to a dead context; each Robolectric test creates a new Application.
        if (instance == null || instance.appContext != app) {
            if (instance != null) {
                // The old connection is closed before its only reference is overwritten.
                instance.close();
            }
            instance = new MusicDbHelper(app);
        }
        return instance;
    }

    private MusicDbHelper(Context context) {
        // A null cursor factory means the default cursors; version 1 is the schema that onCreate
        // builds.
        super(context, DB_NAME, null, 1);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PLAYLISTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL UNIQUE, date_added INTEGER NOT NULL)");
        // The composite key allows a song at most once per playlist. play_order stores the user's
        // order separately, so sorting by it returns songs in the order they were added.
        db.execSQL("CREATE TABLE " + PLAYLIST_SONGS + " (playlist_id INTEGER NOT NULL, song_id INTEGER NOT NULL,"
                + " play_order INTEGER NOT NULL, PRIMARY KEY (playlist_id, song_id))");
        // song_id is the primary key, so each song holds exactly one play count and one
        // last-played time.
        db.execSQL("CREATE TABLE " + HISTORY + " (song_id INTEGER PRIMARY KEY,"
                + " play_count INTEGER NOT NULL, last_played INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

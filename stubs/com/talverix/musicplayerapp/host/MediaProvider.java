/*
 * Stand-in for the Android system's media library (the MediaStore content provider, authority
 * "media"), which Robolectric does not have. It keeps the audio rows in its own SQLite database and
 * answers the MediaStore.Audio queries the app makes: media rows, albums and artists as views over
 * them, genres and genre members; it takes insert, update and delete of media rows. Ids of albums,
 * artists and genres follow the names, as the device's library does.
 */
package com.talverix.musicplayerapp.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    /** What the library shows for a missing artist or album tag. */
    public static final String UNKNOWN = "<unknown>";

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            GENRES = 7, GENRE_MEMBERS = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", MEDIA);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host_media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " artist TEXT, album TEXT, genre TEXT, year INTEGER, duration INTEGER, date_added INTEGER,"
                        + " _size INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                        + " artist_id INTEGER, album_id INTEGER, genre_id INTEGER)");
                for (String names : new String[]{"artist_names", "album_names", "genre_names"}) {
                    db.execSQL("CREATE TABLE " + names + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                }
                // These keys are plain lower() values, while the real provider builds them with
                // MediaStore.Audio.keyFor, which also drops leading articles and punctuation.
                db.execSQL("CREATE VIEW audio AS SELECT *, _id AS audio_id, lower(title) AS title_key,"
                        + " lower(artist) AS artist_key, lower(album) AS album_key FROM files");
                // album_art is always NULL here, while the device's library gives the path of an
                // album's cached cover art.
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, lower(album) AS album_key,"
                        + " MAX(artist) AS artist, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear,"
                        + " NULL AS album_art FROM files GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM files GROUP BY artist_id");
                db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM files"
                        + " WHERE genre_id IS NOT NULL GROUP BY genre_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String view;
        String idColumn = "_id";
        String id = null;
        switch (MATCHER.match(uri)) {
            case MEDIA_ID:
                id = uri.getLastPathSegment();
            case MEDIA:
                view = "audio";
                break;
            case ALBUM_ID:
                id = uri.getLastPathSegment();
            case ALBUMS:
                view = "albums";
                break;
            case ARTIST_ID:
                id = uri.getLastPathSegment();
            case ARTISTS:
                view = "artists";
                break;
            case GENRES:
                view = "genres";
                break;
            case GENRE_MEMBERS:
                id = uri.getPathSegments().get(3);
                idColumn = "genre_id";
                view = "audio";
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (id != null) {
            selection = and(idColumn, selection);
            selectionArgs = withId(id, selectionArgs);
        }
        // No notification uri is set on the cursor, so unlike the real provider's cursors, this
        // one is not told when the rows change.
        return helper.getReadableDatabase().query(view, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != MEDIA) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (row.getAsString(MediaStore.MediaColumns.TITLE) == null && data != null) {
            String name = new File(data).getName();
            row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        if (row.getAsString(MediaStore.Audio.Media.ARTIST) == null) {
            row.put(MediaStore.Audio.Media.ARTIST, UNKNOWN);
        }
        if (row.getAsString(MediaStore.Audio.Media.ALBUM) == null) {
            row.put(MediaStore.Audio.Media.ALBUM, UNKNOWN);
        }
        if (row.getAsLong(MediaStore.MediaColumns.DATE_ADDED) == null) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insert("files", null, row);
        linkNames(db);
        // Unlike the real provider, insert, update and delete never call notifyChange, so content
        // observers hear of no changes.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.update("files", values, mediaSelection(uri, selection), mediaArgs(uri, selectionArgs));
        linkNames(db);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the rows go, while the real provider also deletes the matching files on storage.
        return helper.getWritableDatabase().delete("files", mediaSelection(uri, selection), mediaArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every uri except a single media row gets the audio list type, while the real provider
        // gives albums, artists and genres their own types, such as vnd.android.cursor.dir/albums.
        return MATCHER.match(uri) == MEDIA_ID ? "vnd.android.cursor.item/audio" : "vnd.android.cursor.dir/audio";
    }

    /** Gives each row the ids of its artist, album and genre names, making ids for new names. */
    private static void linkNames(SQLiteDatabase db) {
        String[][] links = {{"artist", "artist_names"}, {"album", "album_names"}, {"genre", "genre_names"}};
        for (String[] link : links) {
            db.execSQL("INSERT OR IGNORE INTO " + link[1] + " (name) SELECT DISTINCT " + link[0]
                    + " FROM files WHERE " + link[0] + " IS NOT NULL");
            db.execSQL("UPDATE files SET " + link[0] + "_id = (SELECT _id FROM " + link[1]
                    + " WHERE name = files." + link[0] + ")");
        }
    }

    private static String mediaSelection(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return selection;
            case MEDIA_ID:
                return and("_id", selection);
            default:
                throw new IllegalArgumentException("Cannot change " + uri);
        }
    }

    private static String[] mediaArgs(Uri uri, String[] selectionArgs) {
        return MATCHER.match(uri) == MEDIA_ID ? withId(uri.getLastPathSegment(), selectionArgs) : selectionArgs;
    }

    /** "column = ?" and the caller's selection. */
    private static String and(String column, String selection) {
        String clause = column + " = ?";
        return selection == null || selection.isEmpty() ? clause : clause + " AND (" + selection + ")";
    }

    private static String[] withId(String id, String[] selectionArgs) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = id;
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }
}

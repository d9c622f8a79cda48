/*
 * Lists, finds and deletes playlists. The built-ins exist only in memory, with fixed negative ids
 * and localized names, and are never written to the database. User playlists come from the
 * PLAYLISTS table through read, which getPlaylists and getPlaylist share. read always sorts by
 * _id.
 */
package com.talverix.musicplayerapp.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.utils.MusicDbHelper;

import java.util.ArrayList;
import java.util.List;

/** The playlists: three built-ins and the user's own, stored in the app's database. */
public class PlaylistDao {
    /** Ids of the built-ins; stored playlists have positive ids, -7 is a picker's "create" entry. */
    public static final long MOST_PLAYED_ID = -11;
    public static final long ALL_SONGS_ID = -12;
    public static final long RECENTLY_PLAYED_ID = -13;

    /** With builtIns, most played, all songs and recently played come first; then the user's in creation order. */
    public static List<Playlist> getPlaylists(Context context, boolean builtIns) {
        List<Playlist> playlists = new ArrayList<>();
        if (builtIns) {
            playlists.add(new Playlist(MOST_PLAYED_ID, context.getString(R.string.Most_Played)));
            playlists.add(new Playlist(ALL_SONGS_ID, context.getString(R.string.All_Songs)));
            playlists.add(new Playlist(RECENTLY_PLAYED_ID, context.getString(R.string.Recently_Played)));
        }
        // With a null selection, read returns every stored playlist.
        playlists.addAll(read(context, null, null));
        return playlists;
    }

    /** The stored playlist with this id, or null. */
    public static Playlist getPlaylist(Context context, long playlistId) {
        // A built-in's negative id matches no stored row, so asking for one returns null.
        List<Playlist> found = read(context, "_id = ?", new String[]{String.valueOf(playlistId)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Deletes the playlist and its song list. */
    public static void deletePlaylist(Context context, long playlistId) {
        SQLiteDatabase db = MusicDbHelper.get(context).getWritableDatabase();
        String[] args = {String.valueOf(playlistId)};
        // The song rows go first, so the playlist's entries in PLAYLIST_SONGS are removed along
        // with the playlist itself.
        db.delete(MusicDbHelper.PLAYLIST_SONGS, "playlist_id = ?", args);
        db.delete(MusicDbHelper.PLAYLISTS, "_id = ?", args);
    }

    private static List<Playlist> read(Context context, String selection, String[] args) {
        List<Playlist> playlists = new ArrayList<>();
        Cursor c = MusicDbHelper.get(context).getReadableDatabase().query(MusicDbHelper.PLAYLISTS,
                new String[]{"_id", "name", "date_added"}, selection, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Playlist playlist = new Playlist(c.getLong(0), c.getString(1));
                // date_added holds what createPlaylist stored: seconds, not milliseconds.
                playlist.setDateAdded(c.getLong(2));
                playlists.add(playlist);
            }
        } finally {
            c.close();
        }
        return playlists;
    }
}

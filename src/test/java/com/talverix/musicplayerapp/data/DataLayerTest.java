/*
 * Checks the data layer against the sample library installed by TestMedia. It covers sort-key
 * building, album, artist, genre and song loaders, renames through ArtistEditor, user playlists
 * and the history lists. Each test starts from a freshly installed library, so edits made in one
 * test do not affect another. The helpers look items up by name through the loaders themselves, so
 * a lookup after a rename shows what the app would now see.
 */
package com.talverix.musicplayerapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.talverix.musicplayerapp.Beans.AlbumBeanNew;
import com.talverix.musicplayerapp.Beans.Artist;
import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.TestMedia;
import com.talverix.musicplayerapp.history.MostPlayedLoader;
import com.talverix.musicplayerapp.loaders.AlbumLoader;
import com.talverix.musicplayerapp.loaders.AlbumSongLoader;
import com.talverix.musicplayerapp.loaders.ArtistLoader;
import com.talverix.musicplayerapp.loaders.ArtistSongLoader;
import com.talverix.musicplayerapp.loaders.PlaylistDao;
import com.talverix.musicplayerapp.loaders.PlaylistSongDao;
import com.talverix.musicplayerapp.playlists.PlaylistCreator;
import com.talverix.musicplayerapp.playlists.PlaylistSongAdder;
import com.talverix.musicplayerapp.utils.ArtistEditor;
import com.talverix.musicplayerapp.utils.ImageHelper;
import com.talverix.musicplayerapp.utils.MusicData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context ctx;

    @Before
    public void setUp() {
        // Runs before every test, giving each test an unmodified library and a reset set of app
        // statics.
        ctx = TestMedia.install();
    }

    private static String titles(List<Song> songs) {
        List<String> t = new ArrayList<>();
        for (Song s : songs) t.add(s.getTitle());
        return String.join(",", t);
    }

    private AlbumBeanNew album(String title) {
        // Returns null when no album has this title, which is how the tests check that an old name
        // is gone after a rename.
        for (AlbumBeanNew a : AlbumLoader.getAlbums(ctx, "album_key")) if (a.title.equals(title)) return a;
        return null;
    }

    private Artist artist(String name) {
        for (Artist a : ArtistLoader.getArtists(ctx, "artist_key")) if (a.name.equals(name)) return a;
        return null;
    }

    /** Song with this title, from the whole library. */
    private Song song(String title) {
        // Only the first song with a matching title is returned, and null if there is none. Titles
        // in the sample set are unique.
        for (Song s : MusicData.getSongsFromFolder(ctx, Environment.getExternalStorageDirectory().getPath(), true)) if (s.getTitle().equals(title)) return s;
        return null;
    }

    @Test
    public void sortKeys() {
        // Types 4 and 6 also map to title_key. Order 2 adds " DESC" to the same key, so type 5
        // with order 2 gives "date_added DESC".
        String[] asc = {"title_key", "artist", "album", "title_key", "date_added", "title_key"};
        for (int type = 1; type <= 6; type++) {
            assertEquals(asc[type - 1], MusicData.buildSortKey(type, 1));
            assertEquals(asc[type - 1] + " DESC", MusicData.buildSortKey(type, 2));
        }
    }

    @Test
    public void scannedLibraryThroughTheLoaders() {
        StringBuilder albums = new StringBuilder();
        // Both two-song albums tie on numsongs, so album_key decides between them. The untagged
        // album, with fewer songs, comes last.
        for (AlbumBeanNew a : AlbumLoader.getAlbums(ctx, "numsongs DESC, album_key")) albums.append(a.title).append(',');
        assertEquals("Blue Hours,Harbour,<unknown>,", albums.toString());
        long blue = album("Blue Hours").id;
        assertEquals("Night Drive,Morning Light", titles(AlbumSongLoader.getSongs(ctx, blue, "title_key DESC")));
        assertNull(ImageHelper.getAlbumArt(ctx, blue));
        ContentValues older = new ContentValues();
        older.put(MediaStore.Audio.Media.DATE_ADDED, 100);
        // Giving one song date_added 100 makes it the oldest in its album. The next two asserts
        // then show the date sort in both directions: descending puts the other song first,
        // ascending reverses it.
        ctx.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, older, "title = ?", new String[]{"Morning Light"});
        assertEquals("Night Drive,Morning Light", titles(AlbumSongLoader.getSongs(ctx, blue, MusicData.buildSortKey(5, 2))));
        assertEquals("Morning Light,Night Drive", titles(AlbumSongLoader.getSongs(ctx, blue, MusicData.buildSortKey(5, 1))));
        Artist lanterns = artist("The Lanterns");
        // This artist has one album with two songs, and its songs come back sorted by title_key.
        assertEquals(1, lanterns.albumCount);
        assertEquals(2, lanterns.songCount);
        assertEquals("Low Tide,Paper Boats", titles(ArtistSongLoader.getSongs(ctx, lanterns.id, "title_key")));
        Song untagged = song("field_recording");
        // The untagged sample has no artist tag and reads as "<unknown>". Durations come from the
        // samples: 300 for it and 750 for the other.
        assertEquals("<unknown>", untagged.getArtist());
        assertEquals(300L, (long) untagged.getLength());
        assertEquals(750L, (long) song("Paper Boats").getLength());

        long rock;
        // The genre id is looked up by name first, because getSongsByGenre takes an id. Sorting by
        // duration descending puts the 750 ms song ahead of the other Rock song.
        try (Cursor c = ctx.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name = ?", new String[]{"Rock"}, null)) {
            c.moveToFirst();
            rock = c.getLong(0);
        }
        assertEquals("Paper Boats,Low Tide", titles(MusicData.getSongsByGenre(ctx, rock, "duration DESC")));
    }

    @Test
    public void renamesChangeWhatTheLoadersReturn() {
        // A successful rename returns true. After it, the old title finds no album, and the
        // renamed album still holds both songs.
        assertTrue(ArtistEditor.renameAlbum(ctx, album("Harbour").id, "Open Sea"));
        assertNull(album("Harbour"));
        assertEquals("Low Tide,Paper Boats", titles(AlbumSongLoader.getSongs(ctx, album("Open Sea").id, "title_key")));

        // Renaming an artist to a name that already exists merges the two: the result has both
        // albums (1+1) and all songs (2+2), and the old name no longer appears.
        assertTrue(ArtistEditor.updateArtistName(ctx, artist("Asha Rao").id, "The Lanterns"));
        Artist merged = artist("The Lanterns");
        assertEquals(2, merged.albumCount);
        assertEquals(4, merged.songCount);
        assertNull(artist("Asha Rao"));

        assertTrue(ArtistEditor.updateSong(ctx, song("Low Tide").getId(), "High Tide", "Nadia", "Open Sea"));
        assertEquals("Nadia", song("High Tide").getArtist());
        // renameAlbum returns false when no album has the id.
        assertFalse(ArtistEditor.renameAlbum(ctx, 9999, "Nothing"));
    }

    @Test
    public void playlistKeepsOrderSkipsDuplicatesAndRemoves() {
        long id = PlaylistCreator.createPlaylist(ctx, "Road");
        assertTrue(id > 0);
        // A second playlist with the same name fails with -1; the name column is UNIQUE.
        assertEquals(-1, PlaylistCreator.createPlaylist(ctx, "Road"));
        long a = song("Paper Boats").getId(), b = song("Morning Light").getId(), c = song("Low Tide").getId();
        PlaylistSongAdder.addSongsToPlaylist(ctx, new long[]{a, b}, id);
        // a and b are already in the playlist and c is listed twice, so only one copy of c is
        // added, at the end. play_order keeps the order of addition, and title_key gives the
        // alphabetical order.
        PlaylistSongAdder.addSongsToPlaylist(ctx, new long[]{a, b, c, c}, id);
        assertEquals("Paper Boats,Morning Light,Low Tide", titles(PlaylistSongDao.getSongs(ctx, id, "play_order")));
        assertEquals("Low Tide,Morning Light,Paper Boats", titles(PlaylistSongDao.getSongs(ctx, id, "title_key")));

        PlaylistSongAdder.removeSongFromPlaylist(ctx, b, id);
        // Removing the middle song keeps the relative order of the songs that remain.
        assertEquals("Paper Boats,Low Tide", titles(PlaylistSongDao.getSongs(ctx, id, "play_order")));

        long other = PlaylistCreator.createPlaylist(ctx, "Other");
        // Renaming "Other" to the name "Road", which is already taken, leaves the playlist named
        // "Other".
        PlaylistCreator.renamePlaylist(ctx, "Road", other);
        assertEquals("Other", PlaylistDao.getPlaylist(ctx, other).name);
    }

    @Test
    public void builtInsComeFirstAndReadTheHistory() throws Exception {
        PlaylistCreator.createPlaylist(ctx, "Mine");
        // true puts the three built-in lists (Most Played, All Songs, Recently Played) ahead of
        // the user's lists; false returns only the user's lists.
        List<Playlist> all = PlaylistDao.getPlaylists(ctx, true);
        assertEquals(4, all.size());
        assertEquals(PlaylistDao.MOST_PLAYED_ID, all.get(0).id);
        assertEquals("All Songs", all.get(1).name);
        assertEquals(PlaylistDao.RECENTLY_PLAYED_ID, all.get(2).id);
        assertEquals("Mine", all.get(3).name);
        List<Playlist> user = PlaylistDao.getPlaylists(ctx, false);
        assertEquals(1, user.size());
        assertEquals("Mine", user.get(0).name);

        // The play counts are 3, 2 and 1. The last plays, in sequence, were Paper Boats, then Low
        // Tide, then Night Drive. So both the count order and the recency order come out Night
        // Drive, Low Tide, Paper Boats.
        String[] plays = {"Night Drive", "Low Tide", "Night Drive", "Paper Boats", "Low Tide", "Night Drive"};
        for (String title : plays) {
            MostPlayedLoader.recordPlay(ctx, song(title).getId());
            // The pause gives each recorded play a later last-played time than the one before, so
            // recency order is well defined.
            Thread.sleep(2);
        }
        MostPlayedLoader history = new MostPlayedLoader();
        assertEquals("Night Drive,Low Tide,Paper Boats", titles(history.getMostPlayedSongs(ctx)));
        assertEquals("Night Drive,Low Tide,Paper Boats", titles(history.getRecentlyPlayedSongs(ctx)));
        MostPlayedLoader.recordPlay(ctx, song("Paper Boats").getId());
        // One more play moves Paper Boats to the front of the recent list.
        assertEquals("Paper Boats,Night Drive,Low Tide", titles(history.getRecentlyPlayedSongs(ctx)));

        // A deleted song drops out of the history lists.
        ctx.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id IN (?)",
                new String[]{String.valueOf(song("Night Drive").getId())});
        // A song deleted from the library no longer appears even though its history row was
        // written earlier.
        assertEquals("Paper Boats,Low Tide", titles(history.getMostPlayedSongs(ctx)));
    }
}

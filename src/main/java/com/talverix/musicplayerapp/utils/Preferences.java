/*
 * Reads and writes the user's sort choices, playback position, layout mode, country and premium
 * flag in one private SharedPreferences file. Every accessor goes through prefs, and every int
 * goes through getInt or putInt, so the file name and defaults live in one place. Album, artist,
 * genre and playlist screens each have their own pair of keys, one for the sort type and one for
 * the order. The add-songs screen uses SORT_BY and SORT_ORDER.
 */
package com.talverix.musicplayerapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blackplayer.mp3player.qara.R;

import java.util.Locale;

/**
 * The user's stored choices, in the "MUSIC_PLAYER" preferences. Sort types and orders are the
 * codes the screens use (order 1 ascending, 2 descending); each defaults to 1.
 */
public class Preferences {
    public static final String FILE = "MUSIC_PLAYER";

    public Preferences() {
    }

    /**
     * The file is looked up by name on every call. Every method therefore sees the same file
     * without this class holding a reference between calls.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never written returns def. This is how every sort setting starts at 1 on a
     * fresh install.
     */
    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background. A get
     * straight after a put already sees the new value.
     */
    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * The type is turned into a query ordering elsewhere. In the tests, type 5 with order 2
     * becomes "date_added DESC".
     */
    public static int getAlbumSortType(Context context) {
        return getInt(context, "ALBUM_SORT_TYPE", 1);
    }

    public static void setAlbumSortType(Context context, int value) {
        putInt(context, "ALBUM_SORT_TYPE", value);
    }

    /**
     * This key is spelled DIRECTION where the other screens use ORDER, but it holds the same 1/2
     * codes.
     */
    public static int getAlbumSortDirection(Context context) {
        return getInt(context, "ALBUM_SORT_DIRECTION", 1);
    }

    public static void setAlbumSortDirection(Context context, int value) {
        putInt(context, "ALBUM_SORT_DIRECTION", value);
    }

    public static int getArtistSortType(Context context) {
        return getInt(context, "ARTIST_SORT_TYPE", 1);
    }

    public static void setArtistSortType(Context context, int value) {
        putInt(context, "ARTIST_SORT_TYPE", value);
    }

    public static int getArtistSortOrder(Context context) {
        return getInt(context, "ARTIST_SORT_ORDER", 1);
    }

    public static void setArtistSortOrder(Context context, int value) {
        putInt(context, "ARTIST_SORT_ORDER", value);
    }

    public static int getGenreSortType(Context context) {
        return getInt(context, "GENRE_SORT_TYPE", 1);
    }

    public static void setGenreSortType(Context context, int value) {
        putInt(context, "GENRE_SORT_TYPE", value);
    }

    public static int getGenreSortOrder(Context context) {
        return getInt(context, "GENRE_SORT_ORDER", 1);
    }

    public static void setGenreSortOrder(Context context, int value) {
        putInt(context, "GENRE_SORT_ORDER", value);
    }

    public static int getPlaylistSortType(Context context) {
        return getInt(context, "PLAYLIST_SORT_TYPE", 1);
    }

    public static void setPlaylistSortType(Context context, int value) {
        putInt(context, "PLAYLIST_SORT_TYPE", value);
    }

    public static int getPlaylistSortOrder(Context context) {
        return getInt(context, "PLAYLIST_SORT_ORDER", 1);
    }

    public static void setPlaylistSortOrder(Context context, int value) {
        putInt(context, "PLAYLIST_SORT_ORDER", value);
    }

    /** Song sort of the fragments' "play" actions; nothing in the app changes it. */
    public static int getSongSortType(Context context) {
        return getInt(context, "SONG_SORT_TYPE", 1);
    }

    /**
     * Used with getSongSortType. Order 2 adds " DESC" to the key that the type selects.
     */
    public static int getSongSortOrder(Context context) {
        return getInt(context, "SONG_SORT_ORDER", 1);
    }

    /** Song sort of the add-songs screen: 1 title, 2 artist, 3 album, 5 date added, 6 most played. */
    public static int getSortBy(Context context) {
        return getInt(context, "SORT_BY", 1);
    }

    public static void setSortBy(Context context, int value) {
        putInt(context, "SORT_BY", value);
    }

    /**
     * Order for SORT_BY: 1 gives the plain key, 2 gives the same key with " DESC", as the sortKeys
     * test checks for every type from 1 to 6.
     */
    public static int getSortOrder(Context context) {
        return getInt(context, "SORT_ORDER", 1);
    }

    public static void setSortOrder(Context context, int value) {
        putInt(context, "SORT_ORDER", value);
    }

    /** Index of the playing song in the shown list. */
    public static void setSongPosition(Context context, int position) {
        // This is stored under its own key, separate from SEEK_POSITION, so the list index and the
        // time within the song are saved independently.
        putInt(context, "SONG_POSITION", position);
    }

    /** Playback position of the current song, in ms. */
    public static void saveSeekPosition(Context context, int positionMs) {
        putInt(context, "SEEK_POSITION", positionMs);
    }

    /** 1: the song screen's header height follows the screen size; else a fixed header. */
    public static int getLayoutMode(Context context) {
        return getInt(context, "LAYOUT_MODE", 1);
    }

    /** The user's country: the stored one, else the device's. */
    public static String getCountryCode(Context context) {
        // The default is computed from the device locale on every call. A country that was never
        // stored follows later changes to the device locale.
        return prefs(context).getString("COUNTRY_CODE", Locale.getDefault().getCountry());
    }

    /** The purchase flag; nothing in the app sets it, so it stays false. */
    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean("IS_PREMIUM", false);
    }

    /** Drawable of the background behind the lists and dialogs: a plain picture, none of the album art. */
    public int getBackgroundRes(Context context) {
        // Unlike the other members, this is an instance method and reads no preferences. It always
        // returns the same drawable.
        return R.drawable.background;
    }
}

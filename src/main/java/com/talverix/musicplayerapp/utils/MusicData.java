package com.talverix.musicplayerapp.utils;

import com.talverix.musicplayerapp.Beans.Playlist;
import com.talverix.musicplayerapp.Beans.Song;

import java.util.ArrayList;
import java.util.List;

/** The lists and values that the screens, the player and the service share. */
public class MusicData {
    /** Intent action that asks MusicService to play {@link #songs} from {@link #playPosition}. */
    public static final String playAction = "com.talverix.musicplayerapp.action.play";

    /** The songs shown on the song-list screen, in adapter order. */
    public static List<Song> songs = new ArrayList<>();
    /** Every song of the device. */
    public static List<Song> allSongs = new ArrayList<>();
    public static List<Song> songsForNewPlaylist = new ArrayList<>();
    /** The list a fragment hands to Play, and its start index. */
    public static List<Song> songQueue = new ArrayList<>();
    public static int songPosition;
    /** Queue index to start at when the service has to be started. */
    public static int playPosition;
    public static int artIndex;
    public static boolean startPlayerFromList;
    public static boolean isPlaybackStarted;
    public static boolean isAutoPlay;
    public static boolean fromPlaylist;
    public static boolean shuffleMode;
    public static boolean multiSelectMode;
    public static boolean showAds;

    /** Every playlist, the three built-ins first. */
    public static List<Playlist> allPlaylists = new ArrayList<>();
    public static List<Playlist> playlists = new ArrayList<>();
    public static List<Playlist> userPlaylists = new ArrayList<>();
    public static List<String> folders = new ArrayList<>();
}

package com.talverix.musicplayerapp.fragments;

/** Flags of the song-list screen that outlive one Album instance. */
public class AlbumState {
    /** A multi-select is in progress. */
    public static boolean isSelectionActive;
    /** The screen is closing: onPause and onDestroy do not save the seek position. */
    public static boolean isActivityClosing;
}

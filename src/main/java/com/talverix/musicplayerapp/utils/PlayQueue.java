package com.talverix.musicplayerapp.utils;

/** Where the next "Play next" song goes: this many places after the current queue index. */
public class PlayQueue {
    private static final PlayQueue instance = new PlayQueue();
    // Starts one place after the current song: the fragments insert at index + offset as it is.
    private int offset = 1;

    public static PlayQueue getInstance() {
        return instance;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

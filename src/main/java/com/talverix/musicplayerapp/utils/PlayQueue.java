package com.talverix.musicplayerapp.utils;

/** Where the next "Play next" song goes: this many places after the current queue index. */
public class PlayQueue {
    private static final PlayQueue instance = new PlayQueue();
    private int offset;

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

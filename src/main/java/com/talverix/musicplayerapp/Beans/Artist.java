/*
 * Plain data holder for an artist row: its id, name, album and song counts, and the highlighted
 * range of the name, all public fields filled by the constructor.
 */
package com.talverix.musicplayerapp.Beans;

/**
 * One artist of the media library. matchStart and matchEnd are the range of the name that
 * matches the current search query (end exclusive, 0 and 0 without a query).
 */
public class Artist {
    public long id;
    public String name;
    public int albumCount;
    public int songCount;
    public int matchStart;
    public int matchEnd;

    public Artist(long id, String name, int albumCount, int songCount, int matchStart, int matchEnd) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }
}

/*
 * Plain data holder for a playlist's id and name. dateAdded is not a constructor argument, so it
 * stays 0 until setDateAdded is called.
 */
package com.talverix.musicplayerapp.Beans;

/** A playlist: one of the three built-ins or the user's own. Id -7 marks the "Create playlist" entry of a picker. */
public class Playlist {
    public long id;
    public String name;
    private long dateAdded;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }
}

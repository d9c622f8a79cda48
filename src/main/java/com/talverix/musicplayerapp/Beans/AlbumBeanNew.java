/*
 * Plain data holder that pairs an album's media id with its title; both fields are public and
 * mutable.
 */
package com.talverix.musicplayerapp.Beans;

/** One album of the media library. */
public class AlbumBeanNew {
    public long id;
    public String title;

    public AlbumBeanNew(long id, String title) {
        this.id = id;
        this.title = title;
    }
}

/*
 * Mutable holder with getters and setters for one share row's picture and text. Both start null
 * until set, and nothing here checks or formats them.
 */
package com.talverix.musicplayerapp.Beans;

import android.graphics.drawable.Drawable;

/** One row of the multi-song share dialog: the song's picture and its HTML "Listening to" text. */
public class ShareSong {
    private Drawable mDrawable;
    private String text;

    public Drawable getmDrawable() {
        return mDrawable;
    }

    public void setmDrawable(Drawable mDrawable) {
        this.mDrawable = mDrawable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

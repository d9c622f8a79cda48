/*
 * Adds nothing to LinearLayoutManager; the constructor passes the context on, which gives the
 * default vertical, non-reversed layout.
 */
package com.talverix.musicplayerapp;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** The vertical layout every list of the app uses. */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}

package com.talverix.musicplayerapp;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

/** Opens the system share chooser with song files and the card picture as streams, and the link. */
public class SongShareSheet extends AppShareSheet {
    private final ArrayList<Uri> uris;

    public SongShareSheet(String link, View view, ArrayList<Uri> uris) {
        super(link, view);
        this.uris = uris;
    }

    @Override
    protected Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .putExtra(Intent.EXTRA_TEXT, link)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}

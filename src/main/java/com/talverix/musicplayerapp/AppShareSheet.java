/*
 * Sends text to the system share chooser from a fragment that never draws anything. onCreate
 * builds the intent through shareIntent, starts the chooser titled with the fragment's tag, and
 * then dismisses itself. Subclasses change only shareIntent.
 */
package com.talverix.musicplayerapp;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the system share chooser with the app's store link as text. Shown with show(manager, title),
 * it shows no dialog of its own: it starts the chooser from the given screen and goes away.
 */
public class AppShareSheet extends DialogFragment {
    protected final String link;
    private final View view;

    public AppShareSheet(String link, View view) {
        this.link = link;
        this.view = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
        view.getContext().startActivity(Intent.createChooser(shareIntent(), getTag()));
        dismiss();
    }

    /**
     * SongShareSheet overrides this; the base version shares the link alone as plain text.
     */
    protected Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
    }
}

/*
 * Holds the views of the multi-song share dialog, each looked up once by id from the inflated
 * root. Callers can then reach the cancel and share buttons and the song list without searching
 * the view tree again.
 */
package com.talverix.musicplayerapp.bindings;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;

/** Binding of layout share_multi_song_dialog_layout, as the data-binding tool generates it. */
public class ShareMultiSongBinding extends ViewDataBinding {
    public final TextView cancelButton;
    public final RecyclerView recyclerView;
    public final TextView shareButton;

    /**
     * root must be the inflated share_multi_song_dialog_layout view; an id missing from it leaves
     * its field null.
     */
    public ShareMultiSongBinding(View root) {
        super(root);
        cancelButton = root.findViewById(R.id.cancel_button);
        recyclerView = root.findViewById(R.id.recycler_view);
        shareButton = root.findViewById(R.id.share_button);
    }
}

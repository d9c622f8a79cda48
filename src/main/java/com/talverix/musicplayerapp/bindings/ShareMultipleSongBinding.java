/*
 * Holds the picture and text views of one row of the song share layout, each looked up once by id
 * from the row's inflated root.
 */
package com.talverix.musicplayerapp.bindings;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;

/** Binding of layout share_multiple_song_layout, as the data-binding tool generates it. */
public class ShareMultipleSongBinding extends ViewDataBinding {
    public final ImageView songImage;
    public final TextView songText;

    /**
     * An id not found under root leaves its field null.
     */
    public ShareMultipleSongBinding(View root) {
        super(root);
        songImage = root.findViewById(R.id.song_image);
        songText = root.findViewById(R.id.song_text);
    }
}

/*
 * Checks under Robolectric that SongShareSheet turns a list of stream URIs and a link into a
 * system chooser wrapping an ACTION_SEND_MULTIPLE intent, and then leaves no fragment behind. It
 * also checks that the two share layouts produce bindings whose generated view fields are filled
 * in.
 */
package com.talverix.musicplayerapp.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.SongShareSheet;
import com.talverix.musicplayerapp.bindings.ShareMultiSongBinding;
import com.talverix.musicplayerapp.bindings.ShareMultipleSongBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void songSheetSharesTheStreamsWithTheLink() {
        // setup() drives the activity through create, start and resume, so its fragment manager
        // can commit the sheet's show transaction.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.parse("file:///music/1.mp3"), Uri.parse("content://pics/card.png")));

        new SongShareSheet("https://example.org/app", new View(activity), uris).show(activity.getFragmentManager(), "Share using");
        // show() only schedules the fragment transaction. Running it now makes the sheet fire its
        // chooser before the assertions read the started activity.
        activity.getFragmentManager().executePendingTransactions();

        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The stream list must come back equal element by element and in the same order, the file
        // URI first and the content URI second.
        assertEquals(uris, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals("https://example.org/app", send.getStringExtra(Intent.EXTRA_TEXT));
        // No fragment left means the sheet removed itself after launching the chooser rather than
        // staying attached.
        assertEquals(0, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void shareLayoutsBindTheirViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The dialog layout goes through DataBindingUtil.inflate, while the row layout is inflated
        // plainly and bound afterwards, so both ways of creating the generated bindings are
        // covered.
        ShareMultiSongBinding dialog = DataBindingUtil.inflate(inflater, R.layout.share_multi_song_dialog_layout, null, false);
        ShareMultipleSongBinding row = DataBindingUtil.bind(inflater.inflate(R.layout.share_multiple_song_layout, null, false));

        assertNotNull(dialog.shareButton);
        assertNotNull(dialog.cancelButton);
        assertNotNull(dialog.recyclerView);
        assertNotNull(row.songText);
        assertNotNull(row.songImage);
    }
}

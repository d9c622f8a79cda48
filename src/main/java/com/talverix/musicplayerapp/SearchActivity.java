/*
 * Puts a SearchArtistFragment in search_container and forwards every edit of the search field to
 * it through the SearchQueryListener interface. commitNow attaches the fragment before the watcher
 * exists, so the first keystroke finds it ready. Each change passes the whole current text, and an
 * emptied field sends an empty string.
 */
package com.talverix.musicplayerapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.album.SearchArtistFragment;
import com.talverix.musicplayerapp.listeners.SearchQueryListener;

/** The search screen: a search field over the artist results, each typed query filtering them. */
public class SearchActivity extends AppCompatActivity {

    /**
     * Held through the interface, so the watcher depends only on filterArtists.
     */
    private SearchQueryListener queryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        SearchArtistFragment fragment = new SearchArtistFragment();
        queryListener = fragment;
        getFragmentManager().beginTransaction().replace(R.id.search_container, fragment).commitNow();
        EditText searchInput = findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                queryListener.filterArtists(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}

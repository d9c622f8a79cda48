/*
 * Lets the search screen pass each typed query to a list, which filters itself by it.
 */
package com.talverix.musicplayerapp.listeners;

/** A list that the search screen hands each query to. */
public interface SearchQueryListener {
    void filterArtists(String query);
}

/*
 * Holds one library song's fields, all final and set only through the constructor, except
 * isSelected, which is public and starts false. The data string is the file path: MusicService
 * passes it to MediaPlayer.setDataSource and turns it into a file uri. getId is the key that
 * MostPlayedLoader.recordPlay receives.
 */
package com.talverix.musicplayerapp.Beans;

/**
 * One song of the media library. matchStart and matchEnd are the range of the title that
 * matches the current search query (end exclusive, 0 and 0 without a query).
 */
public class Song {
    private final long id;
    private final String title;
    private final int matchStart;
    private final int matchEnd;
    private final String artist;
    private final String album;
    private final String genre;
    /**
     * Boxed Long, so length and dateAdded may be null, and unboxing them into a long would throw
     * NullPointerException.
     */
    private final Long length;
    private final Long dateAdded;
    private final String data;
    /**
     * Unlike length and dateAdded, albumId and artistId are plain longs, so they can never be
     * null.
     */
    private final long albumId;
    private final long size;
    private final long artistId;
    public boolean isSelected;

    public Song(long id, String title, int matchStart, int matchEnd, String artist, String album, String genre,
                Long length, Long dateAdded, String data, long albumId, long size, long artistId) {
        this.id = id;
        this.title = title;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.length = length;
        this.dateAdded = dateAdded;
        this.data = data;
        this.albumId = albumId;
        this.size = size;
        this.artistId = artistId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getMatchStart() {
        return matchStart;
    }

    public int getMatchEnd() {
        return matchEnd;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public Long getLength() {
        return length;
    }

    public Long getDateAdded() {
        return dateAdded;
    }

    public String getData() {
        return data;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getSize() {
        return size;
    }

    public long getArtistId() {
        return artistId;
    }
}

/*
 * A row counts as checked from two sources: the positions in SelectionAdapter and each Song's own
 * isSelected flag. Either one ticks the checkbox and tints the background. With no click listener,
 * a tap flips the flag on the Song object itself, so the tick travels with the song rather than
 * with its position. The playing colour is worked out on every bind by comparing ids with
 * MusicService's current queue entry. highlight is package-visible and is shared with
 * ArtistAdapter.
 */
package com.talverix.musicplayerapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.Services.MusicService;

import java.util.List;

/**
 * Rows of title and artist. A tap goes to the click listener; with none set (the add-songs
 * screen) it ticks the song's own isSelected instead. The check picture reports to the play
 * listener and a long press to the long-click listener. The selection keeps the order in which
 * rows were picked.
 */
public class SongAdapter extends SelectionAdapter {

    /** Set once the playing song's row is known; the service's current song is then drawn in colour. */
    public static boolean highlightPlaying;

    /** The shown list itself (MusicData.songs may be this very list); null shows nothing. */
    public List<Song> songs;
    /**
     * Used to inflate rows and to read colours on every bind.
     */
    private final Context context;
    private OnItemClickListener clickListener;
    private OnItemPlayListener playListener;
    private OnItemLongClickListener longClickListener;

    public SongAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    /** Replaces the list; redraws at once on the UI thread, else the caller calls notifyDataSetChanged() later. */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        // The calling thread's Looper is compared with the main one; on a worker thread the redraw
        // is skipped, as it must come from the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        }
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemPlayListener(OnItemPlayListener listener) {
        playListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    /** Forgets the selection without redrawing, for callers that reload the list next. */
    public void resetSelection() {
        selectedPositions.clear();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than throwing.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.song_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SongHolder holder = (SongHolder) viewHolder;
        // Final so the row-tap listener below can flip this song's flag.
        final Song song = songs.get(position);
        // Example: a song whose position is not selected but whose own flag is true is still drawn
        // ticked, with the selected_row background.
        boolean checked = isSelected(position) || song.isSelected;
        holder.title.setText(highlight(context, song.getTitle(), song.getMatchStart(), song.getMatchEnd()));
        // The colour is chosen on every bind, so a change of current song shows once the rows are
        // redrawn.
        holder.title.setTextColor(context.getResources().getColor(
                highlightPlaying && isPlaying(song) ? R.color.playing_text : R.color.primary_text));
        holder.artist.setText(song.getArtist());
        holder.check.setImageResource(checked ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        holder.itemView.setBackgroundResource(checked ? R.color.selected_row : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSongItemClick(v, position);
                } else {
                    // The redraw repaints the tick from the flag just flipped.
                    song.isSelected = !song.isSelected;
                    notifyDataSetChanged();
                }
            }
        });
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onSongSelect(v, position);
                } else {
                    // Without a play listener the check acts as a row tap, reaching the click
                    // listener or the flag toggle above.
                    holder.itemView.performClick();
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // False leaves the long press unconsumed when no listener is set.
                if (longClickListener == null) {
                    return false;
                }
                longClickListener.onSongLongClick(v, position);
                return true;
            }
        });
    }

    /** Whether the song is the service's current one. */
    private static boolean isPlaying(Song song) {
        List<Song> queue = MusicService.getQueue();
        int index = MusicService.getQueuePosition();
        // The bounds check covers an empty queue or a position of -1 before get is called. Songs
        // match by id, so a song whose id matches the current entry is coloured in every row where
        // it appears.
        return index >= 0 && index < queue.size() && queue.get(index).getId() == song.getId();
    }

    /** The text with the search match [start, end) in bold colour; no or a bad range shows it plain. */
    static CharSequence highlight(Context context, String title, int start, int end) {
        // Example: "Hello" with 1 and 3 marks "el"; 0 and 0, or an end past 5, return the string
        // plain.
        if (title == null || start < 0 || end <= start || end > title.length()) {
            return title;
        }
        SpannableString text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search_match)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans cover the same range and are exclusive at both ends, so text added at either
        // edge does not take on the style.
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final ImageView check;

        SongHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.song_title);
            artist = itemView.findViewById(R.id.song_artist);
            check = itemView.findViewById(R.id.song_check);
        }
    }

    public interface OnItemClickListener {
        void onSongItemClick(View view, int position);
    }

    public interface OnItemPlayListener {
        void onSongSelect(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onSongLongClick(View view, int position);
    }
}

/*
 * Turns a list of artists into RecyclerView rows. Each row's name goes through
 * SongAdapter.highlight with the artist's own match range, and the row is tinted while
 * SelectionAdapter holds its position. A row tap, a long press or an overflow tap is passed on
 * with the bound position to whichever listener is set; a null listener makes that gesture do
 * nothing. The list is held by reference, so after changing it a caller redraws through clearItems
 * or notifyDataSetChanged on the UI thread.
 */
package com.talverix.musicplayerapp.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Artist;

import java.util.List;

/**
 * Artist names, the search match highlighted. A tap goes to the click listener, a long press to
 * the long-click listener and each row's overflow button to the overflow listener.
 */
public class ArtistAdapter extends SelectionAdapter {
    /**
     * Must not be null once rows are drawn: getItemCount and onBindViewHolder call it without a
     * check.
     */
    private List<Artist> artists;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    private ItemOverflowClickListener overflowListener;

    /**
     * Keeps the list itself, not a copy. The host fragment sets the listeners afterwards. May run
     * off the UI thread: it touches no view.
     */
    public ArtistAdapter(Fragment host, List<Artist> artists) {
        this.artists = artists;
    }

    /** Replaces the list without redrawing; call it on the UI thread, as the rows read the list there. */
    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    /** Redraws the rows for the list set last; the list itself is kept. */
    public void clearItems() {
        notifyDataSetChanged();
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnItemOverflowClickListener(ItemOverflowClickListener listener) {
        overflowListener = listener;
    }

    /**
     * Flips the position in the shared selection and redraws every row, so onBindViewHolder
     * repaints the selected_row background.
     */
    public void toggleItem(int position) {
        toggleSelection(position);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArtistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ArtistHolder rows.
        ArtistHolder holder = (ArtistHolder) viewHolder;
        Artist artist = artists.get(position);
        holder.name.setText(SongAdapter.highlight(holder.itemView.getContext(), artist.name, artist.matchStart, artist.matchEnd));
        // Resource 0 removes the background, so a recycled row that showed a selected artist
        // before is cleared.
        holder.itemView.setBackgroundResource(isSelected(position) ? R.color.selected_row : 0);
        // Each listener captures the position this row was bound at, so a tap reports that index
        // until the row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the view's default handling
                // still runs when no listener is set.
                if (longClickListener == null) {
                    return false;
                }
                longClickListener.onItemLongClick(v, position);
                return true;
            }
        });
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overflowListener != null) {
                    overflowListener.onItemOverflowClick(v, position);
                }
            }
        });
    }

    static class ArtistHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View overflow;

        /**
         * The two child views are looked up once per holder, so each bind only sets text and
         * listeners.
         */
        ArtistHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.artist_name);
            overflow = itemView.findViewById(R.id.artist_overflow);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /** The row's overflow (menu) button. */
    public interface ItemOverflowClickListener {
        void onItemOverflowClick(View view, int position);
    }
}

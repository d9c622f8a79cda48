/*
 * Draws playlists as RecyclerView rows in one of two modes fixed at construction. With selection,
 * the check picture mirrors SelectionAdapter's state, its tap goes to the play listener and long
 * presses go to the long-click listener. Without selection, only the row tap is wired and the
 * picture is hidden except on the create entry. removeItem, refreshItems and exitMultiSelect all
 * change the shared selection and differ in whether they redraw. setData swaps the list without
 * redrawing, so notifyDataChanged is needed afterwards.
 */
package com.talverix.musicplayerapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Playlist;

import java.util.List;

/**
 * Playlist names. With selection (the Playlists tab) each row has a check picture that reports to
 * the play listener, and a long press goes to the long-click listener. Without it (the pickers
 * of the dialogs) a row is only tapped; the caller's create entry (id -7) gets an add picture.
 */
public class PlaylistAdapter extends SelectionAdapter {
    /** Id of the "Create Playlist" entry a picker puts at position 0. */
    private static final long CREATE_ENTRY_ID = -7;

    /**
     * Used to inflate every row in onCreateViewHolder.
     */
    private final Context context;
    private List<Playlist> playlists;
    /**
     * Fixed for the adapter's life; it decides which listeners onBindViewHolder attaches and when
     * the check picture shows.
     */
    private final boolean withSelection;
    private OnItemClickListener clickListener;
    private OnItemPlayListener playListener;
    private OnItemLongClickListener longClickListener;

    public PlaylistAdapter(Context context, List<Playlist> playlists, boolean withSelection) {
        this.context = context;
        this.playlists = playlists;
        this.withSelection = withSelection;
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

    /** Toggles the row's selection (PlaylistFragment's selection step). */
    public void removeItem(int position) {
        toggleSelection(position);
    }

    /** Leaves selection mode and redraws. */
    public void refreshItems() {
        clearSelection();
    }

    /** Leaves selection mode; the caller redraws. */
    public void exitMultiSelect() {
        // It empties the shared list directly, skipping the notifyDataSetChanged that
        // clearSelection would do.
        selectedPositions.clear();
    }

    public void setData(List<Playlist> playlists) {
        this.playlists = playlists;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Must not be null once rows are drawn, since size() is called without a check.
        return playlists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(context).inflate(R.layout.playlist_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PlaylistHolder holder = (PlaylistHolder) viewHolder;
        Playlist playlist = playlists.get(position);
        // Read once per bind and used both for the background and for the checkbox picture.
        boolean selected = isSelected(position);
        holder.name.setText(playlist.name);
        holder.itemView.setBackgroundResource(selected ? R.color.selected_row : 0);
        // Example: in a picker, the entry with id -7 gets createEntry true and the add picture;
        // with selection on, the same id is drawn as an ordinary playlist.
        boolean createEntry = !withSelection && playlist.id == CREATE_ENTRY_ID;
        // Visibility is set on every bind so a recycled holder never keeps the previous row's
        // state.
        holder.check.setVisibility(withSelection || createEntry ? View.VISIBLE : View.GONE);
        // The create entry's picture wins over the checkbox; otherwise the checkbox follows the
        // selection.
        holder.check.setImageResource(createEntry ? android.R.drawable.ic_menu_add
                : selected ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });
        // Picker rows stop here, so this adapter attaches no listener to their check picture or
        // long press.
        if (!withSelection) {
            return;
        }
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onItemPlay(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // False lets the long press fall through when no listener is set.
                if (longClickListener == null) {
                    return false;
                }
                longClickListener.onItemLongClick(v, position);
                return true;
            }
        });
    }

    static class PlaylistHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView check;

        PlaylistHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.playlist_name);
            check = itemView.findViewById(R.id.playlist_check);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemPlayListener {
        void onItemPlay(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}

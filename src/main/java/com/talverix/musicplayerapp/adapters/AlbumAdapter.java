/*
 * Binds AlbumBeanNew titles into album_row rows and marks the rows that SelectionAdapter reports
 * as selected with the selected_row colour. Each bind attaches fresh listeners that capture that
 * row's position. Taps and long presses only forward to listeners set from outside, while the edit
 * button builds a new rename dialog and records which album and row it is for. Done and Cancel
 * share editHandler, so the handler must tell them apart by view id. The list is held by
 * reference, and after setAlbums a caller must call notifyAlbumsChanged to redraw.
 */
package com.talverix.musicplayerapp.adapters;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.AlbumBeanNew;

import java.util.List;

/**
 * Album titles. A tap goes to the click listener and a long press to the select listener. Each
 * row's edit button opens the rename dialog, whose Done and Cancel report to the fragment's
 * click handler; the dialog's state stays in the public fields for that handler.
 */
public class AlbumAdapter extends SelectionAdapter {
    public Dialog editDialog;
    /**
     * The dialog's text field, filled in with the album's current title.
     */
    public EditText albumNameInput;
    /** Album being renamed; 0 for none. */
    public long editAlbumId;
    /** Row being renamed; -1 for none. */
    public int editPosition = -1;

    private final View.OnClickListener editHandler;
    private List<AlbumBeanNew> albums;
    private OnItemClickListener clickListener;
    private OnItemSelectListener selectListener;

    /** May run off the UI thread: it touches no view. */
    public AlbumAdapter(View.OnClickListener editHandler, List<AlbumBeanNew> albums) {
        this.editHandler = editHandler;
        this.albums = albums;
    }

    /** Replaces the list without redrawing; call it on the UI thread, as the rows read the list there. */
    public void setAlbums(List<AlbumBeanNew> albums) {
        this.albums = albums;
    }

    public void notifyAlbumsChanged() {
        notifyDataSetChanged();
    }

    public List<AlbumBeanNew> getAlbums() {
        return albums;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        AlbumHolder holder = (AlbumHolder) viewHolder;
        holder.title.setText(albums.get(position).title);
        // Background 0 clears the colour that a recycled row may carry over from a selected row.
        holder.itemView.setBackgroundResource(isSelected(position) ? R.color.selected_row : 0);
        // Listeners are replaced on every bind, so a recycled view never reports its previous
        // row's position.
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
                // Returning false reports the long press as not handled.
                if (selectListener == null) {
                    return false;
                }
                selectListener.onItemSelect(v, position);
                // Returning true consumes the long press, so the view doesn't also run its click
                // listener.
                return true;
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(v, position);
            }
        });
    }

    private void showEditDialog(View anchor, int position) {
        // Records the row and the album before the dialog shows, for the fragment's handler to
        // read on Done.
        editPosition = position;
        editAlbumId = albums.get(position).id;
        editDialog = new Dialog(anchor.getContext());
        // Window features must be requested before setContentView, so this call comes first.
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.edit_album_layout);
        albumNameInput = editDialog.findViewById(R.id.et_album_name);
        albumNameInput.setText(albums.get(position).title);
        editDialog.findViewById(R.id.btn_Edit_done).setOnClickListener(editHandler);
        editDialog.findViewById(R.id.btn_Edit_cancel).setOnClickListener(editHandler);
        editDialog.show();
    }

    /**
     * Looks up the row's views once per inflated row instead of on every bind.
     */
    static class AlbumHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View edit;

        AlbumHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.album_title);
            edit = itemView.findViewById(R.id.album_edit);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }
}

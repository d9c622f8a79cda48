// Stands in for the support library's RecyclerView (android.support.v7.widget.RecyclerView):
// a small vertical list that builds one row per item.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private Adapter adapter;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The rows are always laid out vertically, whichever manager is given. */
    public void setLayoutManager(LayoutManager layout) {
    }

    /** Shows the adapter's items, one row per position. */
    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.recyclerView = null;
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuildRows();
    }

    /** Brings the row at that position to the top. */
    public void scrollToPosition(int position) {
        View row = getChildAt(position);
        if (row != null) {
            scrollTo(0, row.getTop());
        }
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    /** Drops all rows and creates and binds a holder for each position of the adapter. */
    void rebuildRows() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            // Each position gets a fresh holder of view type 0, unlike the library, which asks
            // getItemViewType and creates and recycles holders only for visible rows; so child i
            // here is always item i.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    /** Supplies the rows. */
    public static abstract class Adapter {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public final void notifyDataSetChanged() {
            // Rebuilds every row at once, where the library only schedules a new layout.
            if (recyclerView != null) {
                recyclerView.rebuildRows();
            }
        }
    }

    /** Holds one row's view. */
    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static abstract class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** LayoutManager: the list always lays its rows out vertically. */
    public static abstract class LayoutManager {
    }
}

// Stands in for the support library's RecyclerView (android.support.v7.widget.RecyclerView),
// under the obfuscated member names the app calls: a small vertical list that builds one row per item.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private a_2 adapter;
    private final List<n> scrollListeners = new ArrayList<>();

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
    public void setAdapter(a_2 newAdapter) {
        if (adapter != null) {
            adapter.recyclerView = null;
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuildRows();
    }

    /** scrollToPosition: brings the row at that position to the top. */
    public void a(int position) {
        View row = getChildAt(position);
        if (row != null) {
            scrollTo(0, row.getTop());
        }
    }

    /** addOnScrollListener. */
    public void a(n listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (n listener : new ArrayList<>(scrollListeners)) {
            listener.a(this, l - oldl, t - oldt);
        }
    }

    /** Drops all rows and creates and binds a holder for each position of the adapter. */
    void rebuildRows() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.a();
        for (int position = 0; position < count; position++) {
            w holder = adapter.a(this, 0);
            adapter.a(holder, position);
            addView(holder.itemView);
        }
    }

    /** Adapter: supplies the rows. */
    public static abstract class a_2 {
        RecyclerView recyclerView;

        /** getItemCount. */
        public abstract int a();

        /** onCreateViewHolder. */
        public abstract w a(ViewGroup parent, int viewType);

        /** onBindViewHolder. */
        public abstract void a(w holder, int position);

        /** notifyDataSetChanged. */
        public final void c() {
            if (recyclerView != null) {
                recyclerView.rebuildRows();
            }
        }

        public final void notifyDataSetChanged() {
            c();
        }
    }

    /** ViewHolder: holds one row's view. */
    public static abstract class w {
        public final View itemView;

        public w(View itemView) {
            this.itemView = itemView;
        }
    }

    /** OnScrollListener, obfuscated name. */
    public static abstract class n {
        /** onScrollStateChanged. */
        public void a(RecyclerView recyclerView, int newState) {
        }

        /** onScrolled. */
        public void a(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** OnScrollListener under its real name; hands on to the obfuscated one. */
    public static abstract class OnScrollListener extends n {
        @Override
        public void a(RecyclerView recyclerView, int newState) {
            onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void a(RecyclerView recyclerView, int dx, int dy) {
            onScrolled(recyclerView, dx, dy);
        }

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** LayoutManager: the list always lays its rows out vertically. */
    public static abstract class LayoutManager {
    }
}

// Stands in for danoz' VerticalRecyclerViewFastScroller
// (xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller): a framework FrameLayout
// with a handle that follows the list's scroll and, dragged, scrolls the list.
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        // Only the framework reads attrs, while danoz' scroller also reads its handle and bar
        // colours from layout attributes, so here the handle is always a gray 6 by 48 dp bar.
        super(context, attrs);
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        float density = getResources().getDisplayMetrics().density;
        addView(handle, new LayoutParams((int) (6 * density), (int) (48 * density), Gravity.END));
    }

    public void setRecyclerView(RecyclerView list) {
        recyclerView = list;
    }

    /** The listener to add to the list so that the handle follows its scroll. */
    public RecyclerView.OnScrollListener getOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                int range = scrollRange(list);
                float fraction = range > 0 ? (float) list.getScrollY() / range : 0f;
                handle.setTranslationY(fraction * (getHeight() - handle.getHeight()));
            }
        };
    }

    /** Dragging along the scroller scrolls the list to the same fraction of its length. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        recyclerView.scrollTo(0, (int) (fraction * scrollRange(recyclerView)));
        return true;
    }

    private static int scrollRange(RecyclerView list) {
        int count = list.getChildCount();
        int contentHeight = count > 0 ? list.getChildAt(count - 1).getBottom() : 0;
        return Math.max(0, contentHeight - list.getHeight());
    }
}

// Stands in for the support library's LinearLayoutManager (android.support.v7.widget.LinearLayoutManager):
// the vertical layout that the stand-in RecyclerView always uses.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}

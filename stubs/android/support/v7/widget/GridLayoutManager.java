// Stand-in for the support library's GridLayoutManager: the number of columns of the
// RecyclerView (a framework GridView) it is set on.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager {
    int spanCount;
    RecyclerView recyclerView;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        if (recyclerView != null)
            recyclerView.setNumColumns(spanCount);
    }
}

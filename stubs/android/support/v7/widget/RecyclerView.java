// Stand-in for the support library's RecyclerView: a framework GridView that shows an Adapter's
// items in the columns of its GridLayoutManager, each item inset by the offsets its decorations
// give.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends GridView {
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final State state = new State();
    private Adapter adapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        layoutManager.recyclerView = this;
        setNumColumns(layoutManager.spanCount);
    }

    /**
     * The grid measures its cells itself, so the size hint changes nothing here.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.shown = new Items(adapter);
        setAdapter(adapter.shown);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        refresh();
    }

    public void removeItemDecoration(ItemDecoration decoration) {
        decorations.remove(decoration);
        refresh();
    }

    /**
     * The adapter position of an item view, or -1 when it is not one of this grid's items.
     */
    public int getChildAdapterPosition(View child) {
        return child.getParent() instanceof Cell ? ((Cell) child.getParent()).holder.position : -1;
    }

    private void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Holds one item view, padded by the decorations' offsets.
     */
    private static class Cell extends FrameLayout {
        ViewHolder holder;

        Cell(Context context) {
            super(context);
        }
    }

    /**
     * Shows the Adapter's items to the GridView, reusing a cell's holder when the grid hands the
     * cell back.
     */
    private class Items extends BaseAdapter {
        private final Adapter adapter;

        Items(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell = (Cell) convertView;
            if (cell == null) {
                cell = new Cell(getContext());
                cell.holder = adapter.onCreateViewHolder(cell, 0);
                cell.addView(cell.holder.itemView);
            }
            cell.holder.position = position;
            adapter.onBindViewHolder(cell.holder, position);

            Rect total = new Rect();
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, cell.holder.itemView, RecyclerView.this, state);
                total.left += offsets.left;
                total.top += offsets.top;
                total.right += offsets.right;
                total.bottom += offsets.bottom;
            }
            cell.setPadding(total.left, total.top, total.right, total.bottom);
            return cell;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private BaseAdapter shown;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /**
         * The data changed: the grid binds its visible items again.
         */
        public void notifyDataSetChanged() {
            if (shown != null)
                shown.notifyDataSetChanged();
        }

        /**
         * One item changed. The grid has no single-item refresh, so it binds its visible items
         * again.
         */
        public void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The adapter position this holder was last bound to.
         */
        public int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.setEmpty();
        }
    }

    public static class State {
    }
}

/*
 * Creates and binds a holder for every row, always with view type 0, and rebuilds them all on each
 * change, unlike the library, which keeps only rows on screen and recycles them.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.recyclerview.widget.RecyclerView: a plain vertical, scrolling list that binds
 * every row of its adapter.
 */
public class RecyclerView extends ScrollView {
    private final LinearLayout rows;
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        layout.recyclerView = this;
    }

    /**
     * The animator is ignored, so rows change without the library's animations.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        rebind();
    }

    @SuppressWarnings("unchecked")
    void rebind() {
        rows.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
            adapter.onBindViewHolder(holder, i);
            rows.addView(holder.itemView);
        }
    }

    public void scrollToPosition(int position) {
        post(() -> {
            View row = rows.getChildAt(position);
            if (row != null) scrollTo(0, row.getTop());
        });
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            float top = row.getTop() - getScrollY();
            if (y >= top && y < top + row.getHeight() && x >= row.getLeft() && x < row.getRight()) return row;
        }
        return null;
    }

    public int getChildAdapterPosition(View row) {
        return rows.indexOfChild(row);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, event)) return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** A listener that sees the list's touch events first; true takes the event. */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            // Rebinds at once, where the library waits for its next layout pass.
            if (recyclerView != null && recyclerView.adapter == this) recyclerView.rebind();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    public abstract static class ItemAnimator {
    }
}

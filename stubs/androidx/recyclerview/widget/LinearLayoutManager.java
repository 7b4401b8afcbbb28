package androidx.recyclerview.widget;

import android.content.Context;

/** Stand-in for androidx.recyclerview.widget.LinearLayoutManager: the vertical list is all it lays out. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) recyclerView.scrollToPosition(position);
    }
}

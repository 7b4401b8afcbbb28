package androidx.recyclerview.widget;

/** Stand-in for androidx.recyclerview.widget.DefaultItemAnimator: rows change without animation. */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}

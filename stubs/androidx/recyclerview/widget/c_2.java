package androidx.recyclerview.widget;

/** Stand-in for androidx.recyclerview.widget.DefaultItemAnimator (minified c_2): rows change without animation. */
public class c_2 extends RecyclerView.ItemAnimator {
}

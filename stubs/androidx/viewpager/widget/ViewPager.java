package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Stand-in for androidx.viewpager.widget.ViewPager: holds the pages of its adapter. */
public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All pages are made at once and stacked with no swiping, unlike the library.
     */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object page = adapter.instantiateItem(this, i);
            if (page instanceof View && ((View) page).getParent() == null) addView((View) page);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOffscreenPageLimit(int limit) {
    }
}

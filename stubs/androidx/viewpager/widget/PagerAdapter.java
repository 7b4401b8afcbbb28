package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for androidx.viewpager.widget.PagerAdapter. */
public abstract class PagerAdapter {

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Abstract here; the library's default throws UnsupportedOperationException.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);
}

package f1;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for androidx.viewpager.widget.PagerAdapter (minified f1.a_2). */
public abstract class a_2 {

    /** getCount */
    public abstract int e();

    /** getPageTitle */
    public CharSequence g(int position) {
        return null;
    }

    /** instantiateItem */
    public abstract Object i(ViewGroup container, int position);

    /** isViewFromObject */
    public abstract boolean j(View view, Object object);
}

/*
 * An ImageView with only the inflation constructor; its two static string constants are not used
 * by the view itself.
 */
package ph.alberix.tunnel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The power button's round background view; it also holds the config cipher's constants, left empty here. */
public class CircleImageView extends ImageView {
    public static final String PLEX_SOURCE = "";
    public static final String PLEX_KEY = "";

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Adds only the constructor that layout inflation uses, so the view can be placed in XML.
 */
package ph.alberix.tunnel.util;

import android.content.Context;
import android.util.AttributeSet;

/** The connection timer on the main screen. */
public class Chronometer extends android.widget.Chronometer {

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

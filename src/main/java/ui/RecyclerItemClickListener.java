/*
 * Watches touches on the list through a gesture detector. Single taps are reported from
 * onInterceptTouchEvent, and long presses from the detector's own callback. Each report carries
 * the row under the touch point and its adapter position.
 */
package ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Turns taps and long presses on a list's rows into row clicks. */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestures;
    private final OnItemClickListener listener;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Returning true marks the tap as handled, which makes the detector's onTouchEvent
                // return true for the up event that completes it.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
                // A long press is reported without consuming the event, so the list still gets it.
                if (row != null) listener.onLongItemClick(row, recyclerView.getChildAdapterPosition(row));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // The && stops early, so an event reaches the detector only when it lands on a row;
        // touches outside the rows pass on to the list.
        View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (row != null && gestures.onTouchEvent(event)) {
            // Returning true takes the tap from the list; the position can be
            // RecyclerView.NO_POSITION when the row has no adapter position, for example while it
            // is being removed.
            listener.onItemClick(row, recyclerView.getChildAdapterPosition(row));
            return true;
        }
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }
}

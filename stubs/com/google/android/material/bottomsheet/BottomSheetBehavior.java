package com.google.android.material.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior: the sheet shows only its first
 * child (the handle) when collapsed, all of it when expanded. A change reads STATE_SETTLING until it lands
 * on the next turn of the main loop; setting the state it already has does nothing.
 */
public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3, STATE_COLLAPSED = 4, STATE_HIDDEN = 5, STATE_SETTLING = 2;
    private final V sheet;
    private final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private int state = STATE_COLLAPSED;

    private BottomSheetBehavior(V sheet) {
        this.sheet = sheet;
        sheet.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        // Keeps the behavior in the view's tag and replaces any other tag; the real one needs a
        // CoordinatorLayout parent and throws without one.
        if (!(view.getTag() instanceof BottomSheetBehavior)) view.setTag(new BottomSheetBehavior<>(view));
        return (BottomSheetBehavior<V>) view.getTag();
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        if (newState == state) return;
        state = STATE_SETTLING;
        sheet.post(() -> {
            state = newState;
            place();
            // Only onStateChanged fires; onSlide is never called, and there is no drag or
            // animation.
            for (BottomSheetCallback callback : new ArrayList<>(callbacks)) callback.onStateChanged(sheet, newState);
        });
    }

    private void place() {
        View handle = sheet instanceof ViewGroup ? ((ViewGroup) sheet).getChildAt(0) : null;
        int peek = handle != null ? handle.getHeight() : 0;
        sheet.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        if (state != STATE_SETTLING) sheet.setTranslationY(state == STATE_EXPANDED ? 0 : sheet.getHeight() - peek);
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        callbacks.add(callback);
    }

    public abstract static class BottomSheetCallback {
        public abstract void onSlide(View view, float slideOffset);

        public abstract void onStateChanged(View view, int newState);
    }
}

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
    private static final int EXPANDED = 3, COLLAPSED = 4, HIDDEN = 5, SETTLING = 2;
    private final V sheet;
    private final List<g_2> callbacks = new ArrayList<>();
    private int state = COLLAPSED;

    private BottomSheetBehavior(V sheet) {
        this.sheet = sheet;
        sheet.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
    }

    /** from */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> c0(V view) {
        if (!(view.getTag() instanceof BottomSheetBehavior)) view.setTag(new BottomSheetBehavior<>(view));
        return (BottomSheetBehavior<V>) view.getTag();
    }

    /** getState */
    public int f0() {
        return state;
    }

    /** setState */
    public void y0(int newState) {
        if (newState == state) return;
        state = SETTLING;
        sheet.post(() -> {
            state = newState;
            place();
            for (g_2 callback : new ArrayList<>(callbacks)) callback.b(sheet, newState);
        });
    }

    private void place() {
        View handle = sheet instanceof ViewGroup ? ((ViewGroup) sheet).getChildAt(0) : null;
        int peek = handle != null ? handle.getHeight() : 0;
        sheet.setVisibility(state == HIDDEN ? View.GONE : View.VISIBLE);
        if (state != SETTLING) sheet.setTranslationY(state == EXPANDED ? 0 : sheet.getHeight() - peek);
    }

    /** addBottomSheetCallback */
    public void m0(g_2 callback) {
        callbacks.add(callback);
    }

    /** BottomSheetCallback (minified g_2): a(sheet, slideOffset) onSlide, b(sheet, newState) onStateChanged. */
    public abstract static class g_2 {
        public abstract void a(View view, float slideOffset);

        public abstract void b(View view, int newState);
    }
}

package com.google.android.material.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for com.google.android.material.navigation.NavigationView: the header layout and the menu
 * named by the layout's app:headerLayout and app:menu, the menu's items as a list of rows.
 */
public class NavigationView extends LinearLayout {
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("headerLayout".equals(attrs.getAttributeName(i))) {
                LayoutInflater.from(context).inflate(attrs.getAttributeResourceValue(i, 0), this, true);
            } else if ("menu".equals(attrs.getAttributeName(i))) {
                Menu menu = new PopupMenu(context, this).getMenu();
                new MenuInflater(context).inflate(attrs.getAttributeResourceValue(i, 0), menu);
                for (int j = 0; j < menu.size(); j++) addView(row(menu.getItem(j)));
            }
        }
    }

    private View row(MenuItem item) {
        TextView row = new TextView(getContext());
        row.setText(item.getTitle());
        row.setTextSize(16);
        row.setPadding(48, 32, 48, 32);
        row.setOnClickListener(v -> {
            // The returned boolean is ignored, so no item gets checked as it would in the real
            // view.
            if (listener != null) listener.onNavigationItemSelected(item);
        });
        return row;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public View getHeaderView(int index) {
        // Indexes all children, menu rows included; headers come first only if headerLayout
        // precedes menu in the attributes.
        return getChildAt(index);
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}

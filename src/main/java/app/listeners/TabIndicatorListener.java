/*
 * Swaps the indicator drawable in each tab's custom view as tabs are selected and unselected, so
 * the chosen tab shows the selected background.
 */
package app.listeners;

import ai.norsatix.assistant.R;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class TabIndicatorListener implements TabLayout.OnTabSelectedListener {
    // Tab left: show the unselected indicator.
    @Override
    public final void onTabUnselected(TabLayout.Tab tabItem) {
        View view = tabItem.getCustomView();
        // Tabs without a custom view are left alone; a custom view that lacks R.id.indicator would
        // throw.
        if (view != null) {
            view.findViewById(R.id.indicator).setBackgroundResource(R.drawable.tab_unselected);
        }
    }

    // Tab chosen: show the selected indicator.
    @Override
    public final void onTabSelected(TabLayout.Tab tabItem) {
        View view = tabItem.getCustomView();
        if (view != null) {
            view.findViewById(R.id.indicator).setBackgroundResource(R.drawable.tab_selected);
        }
    }

    // Tab chosen again: nothing changes.
    @Override
    public final void onTabReselected(TabLayout.Tab tabItem) {
    }
}

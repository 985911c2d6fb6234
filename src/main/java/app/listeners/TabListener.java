/*
 * Tab selection listener with two roles chosen by action. With action 0, selecting or unselecting
 * a tab recolors the tab_text view inside the tab's custom view, using colors from the
 * ExploreFragment target. With any other action, selecting a tab moves the ViewPager2 target to
 * the matching page, and unselecting does nothing. Reselecting a tab is ignored in both roles.
 */
package app.listeners;

import ai.norsatix.assistant.R;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/*
 标签页事件监听
 */
public final class TabListener implements TabLayout.OnTabSelectedListener {
    public final int action;
    /**
     * This is an ExploreFragment for action 0 and a ViewPager2 otherwise. A target of the wrong
     * type throws ClassCastException at the cast.
     */
    public final Object target;

    public TabListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        switch (action) {
            case 0:
                View customView = tab.getCustomView();
                // A tab without a custom view keeps its colors. requireContext throws
                // IllegalStateException if the fragment is not attached.
                if (customView != null) {
                    TextView tab_text = (TextView) customView.findViewById(R.id.tab_text);
                    tab_text.setTextColor(((ExploreFragment) target).requireContext().getColor(R.color.text_tab_unselect));
                }
                return;
            // In pager mode, unselecting a tab does nothing.
            default:
                return;
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        switch (action) {
            case 0:
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tab_text = (TextView) customView.findViewById(R.id.tab_text);
                    tab_text.setTextColor(((ExploreFragment) target).requireContext().getColor(R.color.text_tab_select));
                }
                return;
            // Tab position is used as the page index, so tabs and pages must be in the same order.
            // For example, selecting tab 2 smooth-scrolls to page 2.
            default:
                ((ViewPager2) target).setCurrentItem(tab.getPosition(), true);
        }
    }
}

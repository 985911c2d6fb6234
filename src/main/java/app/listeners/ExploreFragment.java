/*
 * Inflates the explore layout and, once the view exists, fills a ViewPager2 with a single
 * VipWebFragment page and links it to a TabLayout through TabLayoutMediator. Tabs get custom
 * TextViews coloured by selection, the first tab is selected explicitly, and only then is a
 * TabListener attached to react to later changes. The adapter's fields must be filled before
 * setAdapter because getItemCount reads the fragment list.
 */
package app.listeners;

import ai.norsatix.assistant.R;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class ExploreFragment extends Fragment {
    public static final int INDEX = 0;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_explore, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("t0", "onResume");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        this.viewPager = (ViewPager2) view.findViewById(R.id.view_pager);
        ArrayList list = new ArrayList();
        list.add(new VipWebFragment());
        ArrayList list2 = new ArrayList();
        list2.add("AI学习");
        Context context = getContext();
        ExplorePagerAdapter adapter = new ExplorePagerAdapter(
                getChildFragmentManager(),
                getLifecycle()
        );
        // Assigned before setAdapter because the pager calls getItemCount, which dereferences
        // fragments; the tab callback reads titles by position, so the two lists must stay the
        // same length.
        adapter.fragments = list;
        adapter.titles = list2;
        adapter.context = context;
        this.viewPager.setAdapter(adapter);
        TabLayout tabLayout = this.tabLayout;
        ViewPager2 viewPager = this.viewPager;
        TabLayoutMediator.TabConfigurationStrategy callback = (tab, position) -> {
            // Each tab shows its page's title in a tab_text view, which TabListener recolours;
            // the first tab starts selected.
            TextView tabText = new TextView(context);
            tabText.setId(R.id.tab_text);
            tabText.setGravity(Gravity.CENTER);
            tabText.setText((CharSequence) adapter.titles.get(position));
            tabText.setTextColor(context.getColor(position == 0 ? R.color.text_tab_select : R.color.text_tab_unselect));
            tab.setCustomView(tabText);
        };
        // attach() creates one tab per adapter item and runs the callback for each, so the tabs
        // exist only after this line.
        new TabLayoutMediator(tabLayout, viewPager, callback).attach();
        // getTabAt(0) is null only when the adapter has no items; a tab with no parent TabLayout
        // is rejected with IllegalArgumentException.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            TabLayout parent = tab.parent;
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.selectTab(tab, true);
        }
        // Added after the initial selection, so that selection is not delivered to the
        // TabListener.
        this.tabLayout.addOnTabSelectedListener(new TabListener(0, this));
    }
}

package app.listeners;

import ai.norsatix.assistant.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.lifecycle.d_2;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class ExploreFragment extends androidx.fragment.app.t {
    public static final int INDEX = 0;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    @Override
    public final View p(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_explore, container, false);
    }

    @Override
    public final void t() {
        this.X = true;
        Log.d("t0", "onResume");
    }

    @Override
    public final void x(View view) {
        this.tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        this.viewPager = (ViewPager2) view.findViewById(R.id.view_pager);
        // The fragment and title lists are parallel by index, so adding a page needs an entry in
        // both.
        ArrayList list = new ArrayList();
        list.add(new VipWebFragment());
        ArrayList list2 = new ArrayList();
        list2.add("AI学习");
        Context context = i();
        ExplorePagerAdapter adapter = new ExplorePagerAdapter(
                h(),
                this.m0
        );
        adapter.fragments = list;
        adapter.titles = list2;
        adapter.context = context;
        this.viewPager.setAdapter(adapter);
        TabLayout tabLayout = this.tabLayout;
        ViewPager2 viewPager = this.viewPager;
        d_2 callback = new d_2(this, 1, adapter);
        // The callback holds the adapter so it can label each tab for its page.
        new i3.q_2(tabLayout, viewPager, callback).a();
        q6.f_2 tab = tabLayout.f(0);
        if (tab != null) {
            TabLayout parent = tab.c;
            if (parent == null) {
                // Same message TabLayout uses for a detached tab.
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.i(tab, true);
        }
        // The listener is added after the first tab is selected, so that initial selection does
        // not reach it.
        this.tabLayout.a(new TabListener(0, this));
    }
}

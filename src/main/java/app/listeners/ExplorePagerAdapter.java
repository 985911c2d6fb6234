/*
 * Serves ViewPager2 pages from a fragments list filled after construction; the item count is that
 * list's size, and titles is read per position by ExploreFragment's tab callback. All fields are
 * null until assigned, so getItemCount throws if the pager queries it earlier.
 */
package app.listeners;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public final class ExplorePagerAdapter extends FragmentStateAdapter {
    public ArrayList fragments;
    public ArrayList titles;
    public Context context;

    @Override
    public final int getItemCount() {
        return this.fragments.size();
    }

    public ExplorePagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    /** The page at position is the fragment at the same index of fragments. */
    @Override
    public Fragment createFragment(int position) {
        return (Fragment) this.fragments.get(position);
    }
}

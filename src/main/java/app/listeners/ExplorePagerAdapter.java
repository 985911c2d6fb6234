package app.listeners;

import android.content.Context;

import androidx.viewpager2.adapter.d_2;

import java.util.ArrayList;

/**
 * Page count comes from fragments, which must be assigned before the adapter is attached.
 */
public final class ExplorePagerAdapter extends d_2 {
    public ArrayList fragments;
    public ArrayList titles;
    public Context context;

    @Override
    public final int getItemCount() {
        return this.fragments.size();
    }

    public ExplorePagerAdapter(androidx.fragment.app.k0_2 fragmentManager, androidx.lifecycle.t lifecycle) {
        super(fragmentManager, lifecycle);
    }
}

/*
 * Inflates the main layout and shows a one-row list: a stored "selected_icon" preference picks
 * which MenuEntry constant fills the row, and a RoleAdapter built through its MainFragment
 * constructor, which fixes its row mode at 0, binds it.
 */
package app.listeners;

import ai.norsatix.assistant.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assistant.ui.MenuEntry;
import app.support.ApiEndpoints;

import java.util.ArrayList;

public class MainFragment extends Fragment {
    public RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        requireActivity();
        // Orientation value 1, the same value given to the divider decoration below, so the
        // dividers match the list's orientation; layout is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
        this.recyclerView.setLayoutManager(layoutManager);
        RecyclerView recyclerView = this.recyclerView;
        // Item animations are turned off and up to 20 off-screen item views are kept for reuse.
        recyclerView.setItemAnimator(null);
        RecyclerView recyclerView2 = this.recyclerView;
        recyclerView2.setItemViewCacheSize(20);
        RecyclerView recyclerView3 = this.recyclerView;
        recyclerView3.setDrawingCacheEnabled(true);
        RecyclerView recyclerView4 = this.recyclerView;
        recyclerView4.setDrawingCacheQuality(1048576);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(ApiEndpoints.prefsName, 0);
        sharedPreferences.edit();
        // A missing key yields 0 and the XIAOSI entry; any nonzero stored value selects XIAOSIM,
        // so the list always holds exactly one item.
        int iconResId = sharedPreferences.getInt("selected_icon", 0);
        ArrayList items = new ArrayList();
        if (iconResId == 0) {
            items.add(MenuEntry.XIAOSI);
        } else {
            items.add(MenuEntry.XIAOSIM);
        }
        FragmentActivity activity = requireActivity();
        RoleAdapter adapter = new RoleAdapter(this, activity, items);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), 1));
    }
}

/*
 * A fragment that lists roles in a vertical RecyclerView. After the view is inflated,
 * onViewCreated builds the filtered role list, binds it through RoleAdapter and adds dividers
 * between the rows.
 */
package app.listeners;

import ai.norsatix.assistant.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assistant.ui.MenuEntry;

import java.util.ArrayList;

/**
 * The second tab: every role except the two 小思 entries, in enum order, as RoleAdapter rows of
 * view type 1 (a tap opens the role's chat, or the heart-rate page).
 */
public class HeartRateHost extends Fragment {
    public RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_main, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the normal, not reversed,
        // item order.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        ArrayList items = new ArrayList();
        // values() returns the constants in declaration order, so the list keeps that order minus
        // the two excluded entries.
        for (MenuEntry entry : MenuEntry.values()) {
            if (entry != MenuEntry.XIAOSI && entry != MenuEntry.XIAOSIM) {
                items.add(entry);
            }
        }
        // This constructor sets viewType 1 for RoleAdapter.
        this.recyclerView.setAdapter(new RoleAdapter(this, requireActivity(), items));
        // 1 is DividerItemDecoration.VERTICAL, which draws a line between the rows of the vertical
        // list.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), 1));
    }
}

package app.listeners;

import ai.norsatix.assistant.R;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assistant.ui.MenuEntry;
import app.support.ApiEndpoints;

import java.util.ArrayList;

public class MainFragment extends androidx.fragment.app.t {
    public RecyclerView recyclerView;

    @Override
    public final View p(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_main, container, false);
    }

    @Override
    public final void x(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        D();
        // 1 selects vertical orientation.
        LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        this.recyclerView.setLayoutManager(layoutManager);
        RecyclerView recyclerView = this.recyclerView;
        // A null animator turns off change animations, so rebinding does not flicker.
        recyclerView.setItemAnimator(null);
        RecyclerView recyclerView2 = this.recyclerView;
        recyclerView2.setItemViewCacheSize(20);
        RecyclerView recyclerView3 = this.recyclerView;
        recyclerView3.setDrawingCacheEnabled(true);
        RecyclerView recyclerView4 = this.recyclerView;
        // 1048576 is the high drawing-cache quality flag.
        recyclerView4.setDrawingCacheQuality(1048576);
        SharedPreferences sharedPreferences = i().getSharedPreferences(ApiEndpoints.prefsName, 0);
        sharedPreferences.edit();
        // A stored 0 or a missing value selects XIAOSI. Any other value selects XIAOSIM, and the
        // list always holds exactly one entry.
        int iconResId = sharedPreferences.getInt("selected_icon", 0);
        ArrayList items = new ArrayList();
        if (iconResId == 0) {
            items.add(MenuEntry.XIAOSI);
        } else {
            items.add(MenuEntry.XIAOSIM);
        }
        androidx.fragment.app.x_2 activity = D();
        // This constructor sets viewType 0 for RoleAdapter.
        RoleAdapter adapter = new RoleAdapter(this, activity, items);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.g(new androidx.recyclerview.widget.k_2(D()));
    }
}

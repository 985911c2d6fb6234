package app.listeners;

import ai.norsatix.assistant.R;

import android.view.View;

public final class TabIndicatorListener implements q6.c_2 {
    // Tab left: show the unselected indicator.
    @Override // q6.c_2
    public final void a(q6.f_2 tabItem) {
        View view = tabItem.b;
        if (view != null) {
            view.findViewById(R.id.indicator).setBackgroundResource(R.drawable.tab_unselected);
        }
    }

    // Tab chosen: show the selected indicator.
    @Override // q6.c_2
    public final void b(q6.f_2 tabItem) {
        View view = tabItem.b;
        if (view != null) {
            view.findViewById(R.id.indicator).setBackgroundResource(R.drawable.tab_selected);
        }
    }
}

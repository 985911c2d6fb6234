package ai.norsatix.assistant.ui.RecyclerView;

import android.view.View;

/**
 * Click listener for menu entries; the action is selected by {@link #kind}.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int kind;

    public MenuClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0-1 go to NutritionMenuViewHolder and 2-3 to ReportMenuViewHolder. Any other value
        // goes to onFileClick.
        switch (kind) {
            case 0:
                RecyclerViewAdapter.NutritionMenuViewHolder.onCameraClick(view);
                return;
            case 1:
                RecyclerViewAdapter.NutritionMenuViewHolder.onGalleryClick(view);
                return;
            case 2:
                RecyclerViewAdapter.ReportMenuViewHolder.onCameraClick(view);
                return;
            case 3:
                RecyclerViewAdapter.ReportMenuViewHolder.onGalleryClick(view);
                return;
            default:
                RecyclerViewAdapter.ReportMenuViewHolder.onFileClick(view);
                return;
        }
    }
}

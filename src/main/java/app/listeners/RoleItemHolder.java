package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RoleAdapter.onCreateViewHolder fills these views right after construction.
 */
public final class RoleItemHolder extends androidx.recyclerview.widget.g1_2 {
    public ImageView icon;
    public TextView titleView;
    public TextView descriptionView;

    public RoleItemHolder(View view) {
        super(view);
    }
}

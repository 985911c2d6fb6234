/*
 * Holds a row's icon, title and description views for RoleAdapter's secondary mode, which assigns
 * them right after construction.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SecondaryRoleHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView titleView;
    public TextView descriptionView;

    public SecondaryRoleHolder(View view) {
        super(view);
    }
}

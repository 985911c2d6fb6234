/*
 * Holds a row's icon, title and description views, which RoleAdapter looks up and assigns right
 * after construction in mode 0.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RoleItemHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView titleView;
    public TextView descriptionView;

    public RoleItemHolder(View view) {
        super(view);
    }
}

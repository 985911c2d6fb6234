/*
 * Binds MenuEntry rows into a RecyclerView in one of two modes fixed by the constructor: the
 * MainFragment constructor sets viewType 0 with RoleItemHolder, the HeartRateHost constructor sets
 * viewType 1 with SecondaryRoleHolder. Both modes inflate the same row layout and bind it the same
 * way (label, fixed description, Glide-loaded icon, position-based background), differing only in
 * holder class and the action code, 1 or 2, handed to NavigationClickListener. The switches read
 * the viewType field rather than RecyclerView's parameter, so creation and binding agree on the
 * holder class.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.ui.RecyclerView.NavigationClickListener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.assistant.ui.MenuEntry;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public final class RoleAdapter extends RecyclerView.Adapter {
    /**
     * Set once per constructor to 0 or 1; every switch below treats any value other than 0 as the
     * secondary mode.
     */
    public final int viewType;
    public final Fragment fragment;
    /**
     * Both constructors set -1 and the field is final, so no position ever matches and every row
     * is bound unselected.
     */
    public final int selectedPosition;
    public final FragmentActivity activity;
    public final ArrayList items;
    /**
     * Glide request manager tied to the activity's lifecycle and shared by all rows.
     */
    public final RequestManager imageLoader;

    public RoleAdapter(MainFragment listener, FragmentActivity activity, ArrayList items) {
        super();
        this.viewType = 0;
        this.fragment = listener;
        this.selectedPosition = -1;
        this.activity = activity;
        this.items = items;
        this.imageLoader = Glide.with(activity);
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
            default:
                // Both modes count the whole list; an empty list shows no rows.
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (this.viewType) {
            case 0:
                // The cast holds because onCreateViewHolder builds a RoleItemHolder whenever
                // viewType is 0.
                RoleItemHolder roleItemHolder = (RoleItemHolder) viewHolder;
                MenuEntry menuEntry = (MenuEntry) this.items.get(position);
                roleItemHolder.titleView.setText(menuEntry.label);
                roleItemHolder.descriptionView.setText("快来和我对话吧~");
                Integer iconRes = menuEntry.iconRes;
                RequestBuilder request = this.imageLoader.load(iconRes);
                RequestBuilder withPlaceholder = (RequestBuilder) request.placeholder(R.mipmap.img_loading);
                RequestBuilder withError = (RequestBuilder) withPlaceholder.error(R.mipmap.img_load_error);
                // Glide shows img_loading while the icon loads and img_load_error if it fails;
                // loading into the ImageView replaces any earlier request on it, so a recycled row
                // does not keep a previous icon.
                withError.into(roleItemHolder.icon);
                // Both branches set a background on every bind because holders are recycled: a
                // view first bound at position 0 and later rebound elsewhere must lose the solid
                // colour.
                if (position == 0) {
                    roleItemHolder.itemView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.firstItemColor));
                } else {
                    roleItemHolder.itemView.setBackgroundResource(R.drawable.item_bg_selector);
                }
                roleItemHolder.itemView.setSelected(position == this.selectedPosition);
                final int i2 = 1;
                // A new listener per bind carries this adapter, action code 1 and this row's
                // entry, so a recycled view never acts on its old entry.
                roleItemHolder.itemView.setOnClickListener(new NavigationClickListener(
                        this,
                        i2,
                        menuEntry)
                );
                break;
            default:
                // Same binding as mode 0, with SecondaryRoleHolder and action code 2.
                SecondaryRoleHolder secondaryRoleHolder = (SecondaryRoleHolder) viewHolder;
                MenuEntry menuEntry2 = (MenuEntry) this.items.get(position);
                secondaryRoleHolder.titleView.setText(menuEntry2.label);
                secondaryRoleHolder.descriptionView.setText("快来和我对话吧~");
                Integer iconRes2 = menuEntry2.iconRes;
                RequestBuilder request2 = this.imageLoader.load(iconRes2);
                RequestBuilder withPlaceholder2 = (RequestBuilder) request2.placeholder(R.mipmap.img_loading);
                RequestBuilder withError2 = (RequestBuilder) withPlaceholder2.error(R.mipmap.img_load_error);
                withError2.into(secondaryRoleHolder.icon);
                if (position == 0) {
                    secondaryRoleHolder.itemView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.firstItemColor));
                } else {
                    secondaryRoleHolder.itemView.setBackgroundResource(R.drawable.item_bg_selector);
                }
                secondaryRoleHolder.itemView.setSelected(position == this.selectedPosition);
                final int i3 = 2;
                secondaryRoleHolder.itemView.setOnClickListener(new NavigationClickListener(
                        this,
                        i3,
                        menuEntry2)
                );
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (this.viewType) {
            case 0:
                // The parent supplies layout params but the view is not attached to it;
                // RecyclerView adds the view itself.
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_role_layout, viewGroup, false);
                RoleItemHolder holder = new RoleItemHolder(inflate);
                holder.icon = (ImageView) inflate.findViewById(R.id.item_image);
                holder.titleView = (TextView) inflate.findViewById(R.id.item_title);
                holder.descriptionView = (TextView) inflate.findViewById(R.id.item_description);
                return holder;
            default:
                View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_role_layout, viewGroup, false);
                SecondaryRoleHolder secondaryRoleHolder = new SecondaryRoleHolder(inflate2);
                secondaryRoleHolder.icon = (ImageView) inflate2.findViewById(R.id.item_image);
                secondaryRoleHolder.titleView = (TextView) inflate2.findViewById(R.id.item_title);
                secondaryRoleHolder.descriptionView = (TextView) inflate2.findViewById(R.id.item_description);
                return secondaryRoleHolder;
        }
    }

    /**
     * Secondary-mode constructor; the host is kept in the same Fragment field as MainFragment.
     */
    public RoleAdapter(HeartRateHost listener, FragmentActivity activity, ArrayList items) {
        super();
        this.viewType = 1;
        this.fragment = listener;
        this.selectedPosition = -1;
        this.activity = activity;
        this.items = items;
        this.imageLoader = Glide.with(activity);
    }
}

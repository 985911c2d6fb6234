package ai.norsatix.assistant.ui.RecyclerView;

import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.activity.LoginActivity;
import ai.norsatix.assistant.activity.MessageActivity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.listeners.HeartRateHost;
import app.listeners.MainFragment;
import app.listeners.RoleAdapter;

import app.assistant.ui.MenuEntry;

import app.account.AccountUtil;

/**
 * Click listener that opens a page for a role, or handles a link; the action is selected by {@link #kind}.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object data;

    /**
     * Argument order is owner, kind, data. data is a String for kind 0 and a MenuEntry otherwise.
     */
    public NavigationClickListener(Object owner, int kind, Object data) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                RecyclerViewAdapter.DialogViewHolder.onLinkClick((DialogContext) owner, (String) data, view);
                return;
            case 1:
                {
                    RoleAdapter adapter = (RoleAdapter) owner;
                    MenuEntry role = (MenuEntry) data;
                    // Kind 1 requires the adapter's fragment to be a MainFragment, or the cast
                    // throws.
                    Fragment fragment = (MainFragment) adapter.fragment;
                    // without a stored token the user has to log in first
                    if (AccountUtil.getToken(fragment.requireActivity()).isEmpty()) {
                        fragment.startActivity(new Intent(fragment.requireActivity(), LoginActivity.class));
                    } else {
                        Intent intent;
                        // Only MenuEntry.MUSEUM opens the camera chat. Every other role opens
                        // MessageActivity.
                        if (role.equals(MenuEntry.MUSEUM)) {
                            intent = new Intent(fragment.requireActivity(), ChatCameraActivity.class);
                        } else {
                            intent = new Intent(fragment.requireActivity(), MessageActivity.class);
                        }
                        // Both screens read the role key from the "selected_role" extra.
                        intent.putExtra("selected_role", role.assistantId);
                        fragment.startActivity(intent);
                    }
                    return;
                }
            // Every kind other than 0 and 1 lands here and requires the adapter's fragment to be a
            // HeartRateHost.
            default:
                {
                    RoleAdapter adapter = (RoleAdapter) owner;
                    MenuEntry role = (MenuEntry) data;
                    Fragment fragment = (HeartRateHost) adapter.fragment;
                    // Same login check as kind 1: an empty token sends the user to LoginActivity.
                    if (AccountUtil.getToken(fragment.requireActivity()).isEmpty()) {
                        fragment.startActivity(new Intent(fragment.requireActivity(), LoginActivity.class));
                    } else {
                        Intent intent;
                        // MenuEntry.HEARTRATE opens a web page with the role's title and icon instead,
                        // and no role key is passed.
                        if (role.equals(MenuEntry.HEARTRATE)) {
                            intent = new Intent(fragment.requireActivity(), CustomWebActivity.class);
                            intent.putExtra("title", role.label);
                            intent.putExtra("icon", role.iconRes);
                            intent.putExtra("url", "https://www.health.example/#/HeartRate");
                        } else {
                            // MenuEntry.MUSEUM opens the camera chat, as in kind 1.
                            intent = new Intent(fragment.requireActivity(), role.equals(MenuEntry.MUSEUM) ? ChatCameraActivity.class : MessageActivity.class);
                            intent.putExtra("selected_role", role.assistantId);
                        }
                        fragment.startActivity(intent);
                    }
                    return;
                }
        }
    }
}

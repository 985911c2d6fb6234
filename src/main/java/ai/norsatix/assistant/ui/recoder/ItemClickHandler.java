/*
 * Handles taps in the "+" grid. The position picks camera, album or a voice call, and each choice
 * is carried out on the MessageActivity that hosts the input view. The grid is toggled first, so
 * it closes before a permission dialog, picker or new screen appears.
 */
package ai.norsatix.assistant.ui.recoder;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.MessageActivity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item clicks of CustomInputView's "+" grid: 0 camera, 1 album, 2 voice call with the role. The
 * grid closes after each click.
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int flag;
    public final CustomInputView view;

    public ItemClickHandler(int flag, CustomInputView view) {
        this.flag = flag;
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        MessageActivity activity = (MessageActivity) view.context;
        // This is a toggle, not a close, so it relies on the grid being open when one of its items
        // is tapped.
        view.togglePlusMenu();
        switch (position) {
            case 0:
                // A true result means a permission request (code 1010) now owns the flow.
                if (!activity.checkAndRequestPermission(R.string.CameraPermissionTips, 1010, "android.permission.CAMERA", "first_ask_Camera", "相机权限说明")) {
                    activity.openCamera();
                }
                return;
            case 1:
                // The health role may pick several images; the others pick one.
                if (activity.roleId.equals("6512af54fa180000070039f5")) {
                    activity.pickImageLauncher.launch("image/*");
                } else {
                    activity.permissionLauncher.launch("image/*");
                }
                return;
            // Position 2 and any later position start the voice call.
            default:
                // Ongoing playback is stopped before the call screen opens, so the two do not play
                // over each other.
                activity.stopPlayback();
                Intent intent = new Intent(activity, ChatActivity.class);
                // The call screen receives the current role under the "selected_role" extra.
                intent.putExtra("selected_role", activity.roleId);
                activity.startActivity(intent);
        }
    }
}

/*
 * Stand-in (stubs/java) for the list click listener appcompat's AlertController.AlertParams
 * installs (inaccessible in the served appcompat jar); only the merged AlertDialog.Builder code in
 * app.codec.util.Payload builds it, and no feature runs through it.
 */
package alertdialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/** Passes a list click to the params' click listener, then dismisses unless single choice. */
public class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams params;
    public final AlertController controller;

    public ListItemClickListener(AlertParams params, AlertController controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((DialogInterface.OnClickListener) params.onClickListener).onClick(controller.dialog, position);
        if (!params.isSingleChoice) {
            controller.dialog.dismiss();
        }
    }
}

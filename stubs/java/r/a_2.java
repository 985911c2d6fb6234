/*
 * Stand-in (stubs/java) for the list click listener appcompat's AlertController.AlertParams
 * installs (inaccessible in the served appcompat jar); only the merged AlertDialog.Builder code in
 * app.codec.util.Payload builds it, and no job runs through it.
 */
package r;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/** Passes a list click to the params' click listener, then dismisses unless single choice. */
public class a_2 implements AdapterView.OnItemClickListener {
    public final b_2 params;
    public final d_2 controller;

    public a_2(b_2 params, d_2 controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((DialogInterface.OnClickListener) params.j).onClick(controller.dialog, position);
        if (!params.c) {
            controller.dialog.dismiss();
        }
    }
}

/*
 * Stand-in (stubs/java) for appcompat's AlertController (package-private in the served appcompat
 * jar) under the field names the merged AlertDialog.Builder code in app.codec.util.Payload uses;
 * no job runs through it.
 */
package r;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.R;

/**
 * The parts of an alert dialog: d title, n custom title view, l title view, j icon, k icon view,
 * e list, o its adapter, p checked item; r, s, t the list, single-choice and plain item layouts.
 */
public class d_2 {
    public final DialogInterface dialog;
    public CharSequence d;
    public ListView e;
    public Drawable j;
    public ImageView k;
    public TextView l;
    public View n;
    public ListAdapter o;
    public int p = -1;
    public int r = R.layout.abc_select_dialog_material;
    public int s = R.layout.select_dialog_singlechoice_material;
    public int t = R.layout.select_dialog_item_material;

    public d_2(DialogInterface dialog) {
        this.dialog = dialog;
    }
}

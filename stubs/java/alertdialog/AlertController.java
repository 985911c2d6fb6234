/*
 * Stand-in (stubs/java) for appcompat's AlertController (package-private in the served appcompat
 * jar); only the merged AlertDialog.Builder code in app.codec.util.Payload uses it, and no feature
 * runs through it.
 */
package alertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.R;

/**
 * The parts of an alert dialog: its title, custom title view, title view, icon, icon view, list,
 * list adapter and checked item, and the list, single-choice and plain item layouts.
 */
public class AlertController {
    public final DialogInterface dialog;
    public CharSequence title;
    public ListView listView;
    public Drawable icon;
    public ImageView iconView;
    public TextView titleView;
    public View customTitleView;
    public ListAdapter adapter;
    public int checkedItem = -1;
    /**
     * Fixed layouts here; appcompat's AlertController reads these three from the dialog theme's
     * AlertDialog style.
     */
    public int listLayout = R.layout.abc_select_dialog_material;
    public int singleChoiceItemLayout = R.layout.select_dialog_singlechoice_material;
    public int listItemLayout = R.layout.select_dialog_item_material;

    /**
     * Takes only the dialog; appcompat's constructor also takes the context and window.
     */
    public AlertController(DialogInterface dialog) {
        this.dialog = dialog;
    }

    /** The list view of an alert dialog. */
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}

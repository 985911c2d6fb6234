/*
 * Stand-in (stubs/java) for appcompat's AlertController.CheckedItemAdapter (inaccessible in the
 * served appcompat jar); only the merged AlertDialog.Builder code in app.codec.util.Payload builds
 * it, and no feature runs through it.
 */
package alertdialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/** Array adapter of dialog items whose rows have stable ids. */
public class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
    public CheckedItemAdapter(Context context, int resource, int textViewResourceId, CharSequence[] items) {
        // Null items give an empty, growable list here; appcompat passes the array, and
        // ArrayAdapter throws on null.
        super(context, resource, textViewResourceId,
                items == null ? new ArrayList<CharSequence>() : new ArrayList<>(Arrays.asList(items)));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

/*
 * Stand-in (stubs/java) for appcompat's AlertController.AlertParams (inaccessible in the served
 * appcompat jar) under the field names the merged AlertDialog.Builder code in
 * app.codec.util.Payload uses; no job runs through it.
 */
package r;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * What a builder collected: a list adapter, b checked item, c single choice, d themed context,
 * e inflater, f icon, g title, h custom title view, i key listener, j item click listener.
 */
public class b_2 {
    public Object a;
    public int b = -1;
    public boolean c;
    public final ContextThemeWrapper d;
    public final LayoutInflater e;
    public Object f;
    public Object g;
    public Object h;
    public Object i;
    public Object j;

    public b_2(ContextThemeWrapper context) {
        this.d = context;
        this.e = LayoutInflater.from(context);
    }
}

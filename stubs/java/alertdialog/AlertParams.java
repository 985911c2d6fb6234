/*
 * Stand-in (stubs/java) for appcompat's AlertController.AlertParams (inaccessible in the served
 * appcompat jar); only the merged AlertDialog.Builder code in app.codec.util.Payload uses it, and
 * no feature runs through it.
 */
package alertdialog;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * What a builder collected: list adapter, checked item, whether the list is single choice, themed
 * context, inflater, icon, title, custom title view, key listener and item click listener.
 */
public class AlertParams {
    /**
     * Held as Object here where appcompat types them (adapter, drawable, text, view, listeners),
     * so users must cast.
     */
    public Object adapter;
    public int checkedItem = -1;
    public boolean isSingleChoice;
    public final ContextThemeWrapper context;
    public final LayoutInflater inflater;
    public Object icon;
    public Object title;
    public Object customTitleView;
    public Object onKeyListener;
    public Object onClickListener;

    public AlertParams(ContextThemeWrapper context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
}

/*
 * Consumes every key event, Back included, so a dialog using it cannot be dismissed by a key
 * press.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyBlocker implements DialogInterface.OnKeyListener {

    // 拦截所有按键
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}

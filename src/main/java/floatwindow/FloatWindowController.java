/*
 * Puts the float window on screen and keeps static handles to it, so later code can update or
 * remove it. show builds the holder, wires its close button to ClickHandler 6, adds it as a
 * non-focusable overlay on the right edge, and only then records it.
 */
package floatwindow;

import ai.norsatix.assistant.ui.RecyclerView.ClickHandler;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Creates the float window and adds it to the screen as an overlay; its close button stops
 * FloatWindowService (ClickHandler 6). Holds the window and its WindowManager for removal.
 */
public final class FloatWindowController {
    /** The window on screen, or null. */
    public static FloatWindowHolder floatWindow;
    /**
     * Static and overwritten on every show, so it always refers to the manager of the latest
     * window.
     */
    public static WindowManager windowManager;
    public final Context context;

    public FloatWindowController(Context context) {
        this.context = context;
    }

    /** Adds the float window to the screen (needs the overlay permission). */
    public static void show(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        FloatWindowHolder holder = new FloatWindowHolder(context);
        // The close handler gets a fresh controller that holds only the context.
        holder.closeButton.setOnClickListener(new ClickHandler(6, new FloatWindowController(context)));
        // TYPE_APPLICATION_OVERLAY exists from API 26, and addView throws without the overlay
        // permission; FLAG_NOT_FOCUSABLE leaves keyboard and back key to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pins the window to the right edge, vertically centred.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(holder, params);
        // Recorded only after addView succeeds; a second show adds another window and this field
        // then keeps only the newest.
        floatWindow = holder;
    }
}

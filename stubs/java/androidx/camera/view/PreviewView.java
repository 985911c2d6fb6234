/*
 * Stand-in (stubs/java) for CameraX's PreviewView, which no registry here serves. It shows what
 * the stand-in camera sees: one solid colour.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

/** The view that shows the camera preview. */
public class PreviewView extends FrameLayout {
    /** The colour the stand-in camera sees (the same as ImageCapture's pictures). */
    private static final int FRAME_COLOR = 0xFF607D8B;

    /**
     * Answers no surface requests here; CameraX's provider creates a SurfaceView or TextureView
     * for each request.
     */
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    /** Creates the view from a layout. */
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Returns the surface provider to give to Preview.setSurfaceProvider. */
    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(FRAME_COLOR);
    }
}

/*
 * Draws a bitmap line that sweeps down the view from just above the top edge to the bottom edge,
 * repeating every 3 seconds. The constructor loads the line image from resources or, if decoding
 * fails, builds a 200×20 gradient bar instead. onSizeChanged builds a new animator for the current
 * height and hands this view to its update listener. onDraw paints the bitmap centered
 * horizontally with its top edge at scanOffset. Attaching to the window restarts a stopped
 * animator, and detaching cancels it.
 */
package ai.norsatix.assistant.ui.view;

import ai.norsatix.assistant.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import callback.ScanLineUpdateListener;

public class ScannerLineView extends View {
    /**
     * Never null after construction, because the constructor substitutes the generated bar when
     * decoding returns null.
     */
    public final Bitmap scanLineBitmap;
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Top edge of the line in view pixels, read by onDraw.
     */
    public float scanOffset;
    /**
     * Null until the first size change, which is why the attach and detach callbacks check it.
     */
    public ValueAnimator scanAnimator;
    public final static int DEFAULT_VALUE = 0;

    public ScannerLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), R.mipmap.scan_line);
        if (decoded == null) {
            // Fall back to a generated gradient line when the resource can't be decoded
            Bitmap defaultLine = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultLine);
            Paint paint = new Paint();
            // Runs top to bottom, from the half-transparent color at the top row to fully
            // transparent at the bottom row.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, defaultLine.getHeight(),
                    Color.parseColor("#801FC08A"), Color.TRANSPARENT, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
            canvas.drawRect(0, 0, defaultLine.getWidth(), defaultLine.getHeight(), paint);
            decoded = defaultLine;
        }
        scanLineBitmap = decoded;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach has canceled the animator, re-attaching starts it again from the
        // beginning.
        if (scanAnimator != null && !scanAnimator.isStarted()) {
            scanAnimator.start();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scanLineBitmap != null) {
            // Centers the bitmap horizontally: a 400 px wide view and a 200 px bitmap give x =
            // 100. A bitmap wider than the view gives a negative x, so both sides are clipped
            // evenly.
            float x = (getWidth() - scanLineBitmap.getWidth()) / 2f;
            canvas.drawBitmap(scanLineBitmap, x, scanOffset, linePaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without the cancel, the old animator would keep running its own listener alongside the
        // new one.
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        // Starting at minus the bitmap height keeps the line fully hidden above the top at the
        // start of each cycle. For a 20 px bitmap in a 300 px view, the value runs from -20 to
        // 300.
        scanAnimator = ValueAnimator.ofFloat(-scanLineBitmap.getHeight(), getHeight());
        scanAnimator.setDuration(3000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scanAnimator.addUpdateListener(new ScanLineUpdateListener(DEFAULT_VALUE,this));
        scanAnimator.start();
    }
}

/*
 * Draws a row of rounded bars, each centred vertically, whose heights animate toward target values
 * written from outside. A caller fills targetHeights, resets animProgress and lastFrameTime, then
 * invalidates the view. Each onDraw advances progress by elapsed time over 180 ms and moves
 * currentHeights toward the targets by an elastic-eased factor. It keeps redrawing until progress
 * reaches 1. Bar count, colour and spacing can come from XML attributes, and the count is at least
 * 19.
 */
package ai.norsatix.assistant.ui.recoder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ai.norsatix.assistant.R;

/**
 * 录音波形可视化视图
 * 各条形的目标高度由 CustomInputView#setRecoderVolume 写入，每次新值触发带弹跳的动画过渡
 */
public class VoiceWaveView extends View {
    // 波形条动画参数
    private static final long ANIM_DURATION = 180;               // 过渡动画时长(ms)
    /**
     * Default bar count, used when no count attribute is given.
     */
    private static final int  BAR_COUNT     = 61;
    public final int  barColor;
    // 条形绘制相关
    public final Paint barPaint;                            // 波形条画笔
    public int        barCount;                             // 波形条数量
    public int        barSpacing;                           // 波形条间距(px)
    public final int maxHeight;                           // 波形条最大高度(px)
    public final float[] currentHeights;                       // 当前各条形渲染高度
    public final float[] targetHeights;                        // 各条形目标高度（由音量驱动）
    public float animProgress;                                 // 动画进度 [0,1]
    public long  lastFrameTime;                                // 上一帧时间戳


    /** 正弦调制相位，每次音量更新时累加，使波峰在各条间移动 */
    public float phase = 0f;

    public static final int defaultWaveColor = Color.parseColor("#4CAF50");

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        barCount= BAR_COUNT;
        int color = defaultWaveColor;
        // Defaults are 3 dp spacing and 50 dp maximum height, converted to pixels; only the
        // spacing can be overridden by an attribute.
        barSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VoiceWaveView);
            barCount = ta.getInt(R.styleable.VoiceWaveView_voiceWaveCount, BAR_COUNT);
            color = ta.getColor(R.styleable.VoiceWaveView_voiceWaveColor, color);
            barSpacing = ta.getDimensionPixelSize(R.styleable.VoiceWaveView_voiceWaveSpacing, barSpacing);
            ta.recycle();
        }
        barColor = color;
        // 条形数下限为 19
        barCount = Math.max(barCount, 19);
        // Both arrays are sized from the final barCount; any later barCount must not exceed this
        // length.
        currentHeights = new float[barCount];
        targetHeights = new float[barCount];
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);

        lastFrameTime = System.currentTimeMillis();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.currentTimeMillis();
        // A frame 30 ms after the last one adds 30/180 ≈ 0.167 to the progress.
        float dt = (now - lastFrameTime) / (float) ANIM_DURATION;
        animProgress = Math.min(1f, animProgress + dt);
        lastFrameTime = now;
        // 弹性缓动（easeOutElastic）
        float eased = 0f;
        // Progress 0 gives a factor of 0, leaving heights unchanged; progress 1 snaps to exactly
        // 1.
        if (animProgress != 0f) {
            if (animProgress == 1f) {
                eased = 1f;
            } else {
                double decay = Math.pow(2.0, -10.0F * animProgress);
                // At progress 0.5 the decay is 2^-5 ≈ 0.031 and the sine is sin(2.83π) = 0.5, so
                // eased ≈ 1.016, a slight overshoot.
                eased = (float) (Math.sin((animProgress - 0.075) * (2.0 * Math.PI) / 0.3) * decay + 1.0);
            }
        }
        for (int i = 0; i < barCount; i++) {
            // The factor is applied to the remaining gap on every frame, so the steps compound; a
            // factor above 1 pushes a bar past its target.
            currentHeights[i] += (targetHeights[i] - currentHeights[i]) * eased;
        }
        int viewW = getWidth();
        int viewH = getHeight();
        int centerY = viewH / 2;
        // 按视图宽度与条形数自适应条形宽度，下限 2px 保证不消失
        int barWidth = Math.max(2, (viewW - (barCount - 1) * barSpacing) / barCount);
        for (int i = 0; i < barCount; i++) {
            float x = i * (barWidth + barSpacing);
            float barHeight = currentHeights[i];
            // 上下对称绘制，圆角矩形
            float left = x;
            float top = centerY - barHeight / 2f;
            float right = x + barWidth;
            float bottom = centerY + barHeight / 2f;
            float radius = barWidth / 2f;
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, barPaint);
        }
        // 动画未结束则继续刷新，保证平滑过渡
        if (animProgress < 1f) postInvalidate();
    }
}

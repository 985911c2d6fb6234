/*
 * Plots two temperature polylines, day and night, over one horizontal slot of width itemSpacing
 * per entry in weatherItems. Each point gets a rounded label box showing its value. onDraw works
 * out a shared minimum and range and calls drawTemperatureLine once for each line, so both use the
 * same vertical scale. weatherItems and itemSpacing must be set from outside before anything is
 * drawn; a null or empty list draws nothing. Each element must be a WeatherItemInfo whose
 * temperatures are integer strings, or the cast or Integer.parseInt throws.
 */
package ai.norsatix.assistant.ui.view;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.ui.RecyclerView.WeatherItemInfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.List;

import callback.WeatherValueMapper;

public class TemperatureLineView extends View {
    /**
     * Draws the day line; coolPaint draws the night line.
     */
    public final Paint warmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint coolPaint;
    public final Paint textPaint;
    public final Paint labelBackgroundPaint;
    public List weatherItems;
    public int itemSpacing;
    public final static int DEFAULT_VALUE = 0;

    public TemperatureLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        warmPaint.setColor(Color.parseColor("#FF5722"));
        warmPaint.setStrokeWidth(4);
        warmPaint.setStyle(Paint.Style.STROKE);
        coolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coolPaint.setColor(Color.parseColor("#2196F3"));
        coolPaint.setStrokeWidth(4);
        coolPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        // Multiplying by density keeps the label text the same physical size across screen
        // densities.
        textPaint.setTextSize(15 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBackgroundPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.grey));
        labelBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (weatherItems == null || weatherItems.isEmpty()) {
            return;
        }

        int max = weatherItems.stream().mapToInt(new WeatherValueMapper(DEFAULT_VALUE)).max().orElse(30);
        int min = weatherItems.stream().mapToInt(new WeatherValueMapper(1)).min().orElse(10);
        // Clamping to at least 1 avoids dividing by zero when every value is equal: max = min = 20
        // gives a range of 1, so every point sits at the bottom.
        float tempRange = Math.max(1, max - min);

        drawTemperatureLine(canvas, true, min, tempRange);
        drawTemperatureLine(canvas, false, min, tempRange);
    }

    public final void drawTemperatureLine(Canvas canvas, boolean isDayTemperature, int min, float tempRange) {
        Paint linePaint = isDayTemperature ? warmPaint : coolPaint;
        // This always ends up as the same paint as linePaint, so isDayTemp below mirrors
        // isDayTemperature.
        Paint circlePaint = (linePaint == warmPaint) ? warmPaint : coolPaint;
        Path path = new Path();

        for (int i = DEFAULT_VALUE; i < weatherItems.size(); i++) {
            WeatherItemInfo item = (WeatherItemInfo) weatherItems.get(i);
            // Centers each point in its slot: with a spacing of 100, item 2 sits at x = 250.
            float x = i * itemSpacing + itemSpacing / 2f;
            int temperature = isDayTemperature
                    ? Integer.parseInt(item.getDay_air_temperature())
                    : Integer.parseInt(item.getNight_air_temperature());
            // Maps min to the bottom edge and min + range to 40 px below the top. With a height of
            // 240, min 10, range 20 and a temperature of 20, y = 240 - 0.5 × 200 = 140.
            float y = getHeight() - ((temperature - min) / tempRange) * (getHeight() - 40);

            if (i == DEFAULT_VALUE) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }

            String temperatureText = temperature + "°";
            float textWidth = textPaint.measureText(temperatureText);
            float textHeight = textPaint.descent() - textPaint.ascent();

            float padding = 8;

            boolean isDayTemp = (circlePaint == warmPaint);

            float backgroundStartX = x - (textWidth / 2) - padding;
            float backgroundEndX = x + (textWidth / 2) + padding;

            float backgroundStartY;
            float backgroundEndY;

            // Day labels sit above the point, night labels below it
            if (isDayTemp) {
                // Both label boxes are textHeight + 8 tall, with an 8 px gap between the box and
                // the point.
                backgroundStartY = y - textHeight - 16;
                backgroundEndY = y - padding;
            } else {
                backgroundStartY = y + padding;
                backgroundEndY = y + textHeight + 16;
            }

            // Keep the label inside the view vertically
            float canvasHeight = getHeight();
            // Shifts the whole box back inside the view while keeping its height. A start of -10
            // moves both edges down by 10.
            if (backgroundStartY < 0) {
                float offset = -backgroundStartY;
                backgroundStartY += offset;
                backgroundEndY += offset;
            } else if (backgroundEndY > canvasHeight) {
                float offset = backgroundEndY - canvasHeight;
                backgroundStartY -= offset;
                backgroundEndY -= offset;
            }

            canvas.drawRoundRect(backgroundStartX, backgroundStartY, backgroundEndX, backgroundEndY,
                    12, 12, labelBackgroundPaint);

            // The two branches give the same result, because textHeight - descent equals -ascent.
            // The baseline puts the top of the glyphs 8 px below the top of the box and the bottom
            // of the glyphs flush with its lower edge.
            float textDrawY = isDayTemp
                    ? backgroundStartY + textHeight - textPaint.descent() + 8
                    : backgroundStartY - textPaint.ascent() + 8;
            canvas.drawText(temperatureText, x, textDrawY, textPaint);
        }

        // The path is stroked after the loop, so the line is drawn over the label boxes.
        canvas.drawPath(path, linePaint);
    }
}

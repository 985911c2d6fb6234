/*
 * Draws a caption line whose look is fixed once in the constructor from its style key. Padding is
 * 8dp sideways and 4dp vertically, text is 16sp, and alignment and colour depend on whose words
 * the line shows.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One caption line of a voice call (the fold list under the role picture). The style key says
 * whose words it shows: "DisplayAsr" the user's recognised speech, anything else ("DisplayText")
 * the assistant's answer. The text is filled in later with setText/append.
 */
public class TextBubbleView extends AppCompatTextView {
    /**
     * Read only in the constructor; changing what a line shows means building a new view.
     */
    public final String style;

    public TextBubbleView(Context context, String style) {
        super(context);
        this.style = style;
        // Converts 8dp to pixels for the screen, e.g. density 2.0 gives 16px sideways and 8px
        // above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Comparing from the constant side lets a null style fall into the assistant branch
        // instead of throwing.
        if ("DisplayAsr".equals(style)) {
            // The user's words: right-aligned and grey.
            setGravity(Gravity.END);
            setTextColor(Color.parseColor("#555555"));
        } else {
            setGravity(Gravity.START);
            setTextColor(Color.parseColor("#222222"));
        }
    }
}

/*
 * Row holder for a link; the adapter assigns its text view right after inflating the row.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextLinkViewHolder extends RecyclerView.ViewHolder {

    public TextView textView;

    public TextLinkViewHolder(View view) {
        super(view);
    }
}

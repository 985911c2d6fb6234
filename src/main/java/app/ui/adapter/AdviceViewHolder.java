/*
 * Row holder for suggested questions; the adapter assigns its question text view after
 * construction.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AdviceViewHolder extends RecyclerView.ViewHolder {

    public TextView question;

    public AdviceViewHolder(View view) {
        super(view);
    }
}

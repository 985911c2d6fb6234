/*
 * Row holder for dialog contexts; the adapter sets its question text view once after inflating.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DialogContextViewHolder extends RecyclerView.ViewHolder {

    public TextView question;

    public DialogContextViewHolder(View view) {
        super(view);
    }
}

/*
 * Lists dialog contexts by their question text, reusing the advice row layout. Each entry in the
 * static contexts list, shared by every instance, must be a DialogContext. Tapping a row hands
 * that context to a click listener.
 */
package app.ui.adapter;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.ui.RecyclerView.DialogClickListener;
import ai.norsatix.assistant.ui.RecyclerView.DialogContext;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import callback.AdviceListener;

public final class DialogContextAdapter extends RecyclerView.Adapter {

    /**
     * 对话上下文列表
     */
    public static List contexts = new ArrayList();

    public static AdviceListener<DialogContext> listener = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_advice, viewGroup, false);
        DialogContextViewHolder holder = new DialogContextViewHolder(view);
        holder.question = (TextView) view.findViewById(R.id.question);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DialogContextViewHolder questionViewHolder = (DialogContextViewHolder) holder;
        DialogContext context = (DialogContext) contexts.get(position);
        questionViewHolder.question.setText(context.getQuestion());
        // DialogClickListener here is the class imported from the RecyclerView package, not the
        // same-package one, because a single-type import shadows it. It takes the context and a
        // type code.
        questionViewHolder.itemView.setOnClickListener(new DialogClickListener(context, 3));
    }

    @Override
    public int getItemCount() {
        return contexts.size();
    }

}

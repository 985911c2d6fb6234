/*
 * Shows suggested questions in a RecyclerView. Each row inflates the advice layout and displays
 * the String at its position in the static list. Tapping the row passes the question to a
 * ClickHandler. Because the list is static, every instance of this adapter reads and counts the
 * same entries. Changes to the list appear on the next count or bind.
 */
package app.ui.adapter;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.ui.RecyclerView.ClickHandler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import callback.AdviceListener;

public final class AdviceAdapter extends RecyclerView.Adapter {

    /**
     * 建议问题列表
     */
    public static List adviceList = new ArrayList();

    public static AdviceListener<String> listener = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_advice, viewGroup, false);
        AdviceViewHolder holder = new AdviceViewHolder(view);
        holder.question = (TextView) view.findViewById(R.id.question);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdviceViewHolder adviceViewHolder = (AdviceViewHolder) holder;
        // Entries must be Strings, or this cast throws.
        String question = (String) adviceList.get(position);
        adviceViewHolder.question.setText(question);
        adviceViewHolder.itemView.setOnClickListener(new ClickHandler(4, question));
    }

    @Override
    public int getItemCount() {
        return adviceList.size();
    }

}

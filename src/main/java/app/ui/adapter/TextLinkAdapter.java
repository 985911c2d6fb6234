/*
 * Lists link resources as numbered text rows. Each row shows its title, and a tap hands the
 * resource to a ClickHandler. The items list must be set before the list lays out, and every entry
 * must be a DefaultResource.
 */
package app.ui.adapter;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.ui.RecyclerView.ClickHandler;
import ai.norsatix.assistant.ui.RecyclerView.DefaultResource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class TextLinkAdapter extends RecyclerView.Adapter {

    /**
     * 上下文变量
     */
    public static Context context = null;

    /**
     * 列表集合
     */
    public List items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_text_link, viewGroup, false);
        TextLinkViewHolder holder = new TextLinkViewHolder(view);
        holder.textView = (TextView) view.findViewById(R.id.text);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextLinkViewHolder linkViewHolder = (TextLinkViewHolder) holder;
        DefaultResource url = (DefaultResource) items.get(position);
        TextView textView = linkViewHolder.textView;
        // Numbering starts at one: position 0 shows as "1. " followed by the title.
        textView.setText((position + 1) + ". " + url.getTitle());
        // The listener sits on the text view, so only taps on the text reach it.
        textView.setOnClickListener(new ClickHandler(5, url));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}

/*
 * Feeds menu rows, each an icon and a title, to a list widget from an items list of LabeledValue
 * pairs. Both context and items must be set before the widget asks for a count or a view. Rows are
 * recycled: a new one is inflated only when none is offered, and its holder is kept in the view's
 * tag.
 */
package app.ui.adapter;

import ai.norsatix.assistant.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.assistant.ui.LabeledValue;

import java.util.ArrayList;

/**
 * 菜单适配器
 */
public final class MenuAdapter extends BaseAdapter {

    /**
     * 上下文变量
     */
    public Context context;

    /**
     * ArrayList列表
     */
    public ArrayList items;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MenuItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, viewGroup, false);
            holder = new MenuItemHolder();
            //设置相应的参数
            holder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
            holder.title = (TextView) convertView.findViewById(R.id.menu_title);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }

        LabeledValue pair = (LabeledValue) items.get(position);
        // The pair's value is used as a drawable resource id.
        holder.icon.setImageResource(pair.value);
        holder.title.setText(pair.label);
        return convertView;
    }

}

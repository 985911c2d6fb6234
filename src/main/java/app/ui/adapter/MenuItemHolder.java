/*
 * Caches a menu row's icon and title views so recycled rows skip repeated lookups.
 */
package app.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class MenuItemHolder {

    /**
     * 图标菜单标签
     */
    public ImageView icon;

    /**
     * 标题菜单标签
     */
    public TextView title;

    /**
     * 构造函数
     */
    public MenuItemHolder() {
        // void
    }
}

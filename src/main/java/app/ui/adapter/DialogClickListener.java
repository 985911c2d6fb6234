/*
 * Opens an image viewer for one tapped image and picks the viewer from the type it was built with.
 * Type 0 opens the gallery on the grid adapter's held items. Any other type opens the slider on
 * the list adapter's items. Both start at the stored position.
 */
package app.ui.adapter;

import ai.norsatix.assistant.ui.RecyclerView.ListHolder;
import ai.norsatix.assistant.ui.RecyclerView.RecyclerViewAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 图片列表项点击监听器
 */
public final class DialogClickListener implements View.OnClickListener {

    /**
     * 适配器类型：0 为网格适配器，其余为列表适配器
     */
    public final int dialogType;

    /**
     * 所属适配器
     */
    public final RecyclerView.Adapter adapter;

    /**
     * 点击位置
     */
    public final int position;

    /**
     * 构造函数
     */
    public DialogClickListener(RecyclerView.Adapter adapter, int position, int dialogType) {
        this.dialogType = dialogType;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The type must match the adapter's class, or the cast below throws. The adapter's
        // dialogHelper must also be set before a click, since both adapters start it as null.
        switch (dialogType) {
            case 0: {
                ImageGridAdapter gridAdapter = (ImageGridAdapter) adapter;
                ListHolder dialogHolder = gridAdapter.dialogHelper;
                RecyclerViewAdapter.DialogViewHolder.openImageGallery(dialogHolder.items, position);
                break;
            }
            default: {
                ImageListAdapter listAdapter = (ImageListAdapter) adapter;
                ListHolder dialogHolder = listAdapter.dialogHelper;
                RecyclerViewAdapter.DialogViewHolder.openImageSlider(dialogHolder.items, position);
                break;
            }
        }
    }

}

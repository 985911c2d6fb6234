/*
 * Shows a list of image URLs as fixed-size square thumbnails loaded with Glide. Each bind sizes
 * the image view from a dimension resource and loads the URL at exactly that size. It also wires
 * two taps. A tap on the image opens the slider activity through ImageClickListener. A tap
 * elsewhere on the row goes through DialogClickListener with type 0. The static context must be
 * set before any bind, and dialogHelper before a row tap.
 */
package app.ui.adapter;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.ui.RecyclerView.ListHolder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 图片网格适配器
 */
public final class ImageGridAdapter extends RecyclerView.Adapter {

    /**
     * 图片地址列表
     */
    public ArrayList imageUrls = new ArrayList();

    /**
     * 上下文变量
     */
    public static Context context = null;

    public ListHolder dialogHelper = null;

    /**
     * 按照调整视图边界的属性设置图片的边界属性
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid_image, viewGroup, false);
        ImageGridViewHolder holder = new ImageGridViewHolder(view);

        ImageView imageView = view.findViewById(R.id.iv_grid_image);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageView = imageView;
        return holder;
    }

    /**
     * 绑定图片视图并加载图片
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageGridViewHolder gridViewHolder = (ImageGridViewHolder) holder;
        // Entries must be Strings; each adapter instance keeps its own URL list.
        String imageUrl = (String) imageUrls.get(position);

        Resources resources = context.getResources();
        // getDimension returns pixels as a float, and the cast truncates, so 360.75 becomes 360.
        int imageSize = (int) resources.getDimension(R.dimen.imageSize_240);

        ImageView imageView = gridViewHolder.imageView;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        imageView.setLayoutParams(params);
        // Overriding with the same width and height decodes the image at thumbnail size. The
        // placeholder shows while loading, and the error image shows if loading fails.
        Glide.with(imageView)
            .load(imageUrl)
            .override(params.width, params.height)
            .placeholder(R.mipmap.img_loading)
            .error(R.mipmap.img_load_error)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView);
        imageView.setOnClickListener(new ImageClickListener(this, position));
        // 图播放器点击事件
        gridViewHolder.itemView.setOnClickListener(new DialogClickListener(this, position, 0));
    }

    /**
     * 图片汇总数量
     */
    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

}

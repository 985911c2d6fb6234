/*
 * Builds the same square Glide thumbnails as the grid adapter from its own URL list, using the
 * grid item layout. A row tap goes through DialogClickListener with type 1, which opens the slider
 * on this adapter's dialogHelper items. The static context must be set before binding, because
 * sizing reads resources from it. dialogHelper must be set before any tap.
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
 * 图片适配器
 */
public final class ImageListAdapter extends RecyclerView.Adapter {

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
        ImageListViewHolder holder = new ImageListViewHolder(view);

        ImageView imageView = view.findViewById(R.id.iv_grid_image);
        // Center crop fills the cell and crops whatever overflows, instead of shrinking the image
        // to fit.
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
        ImageListViewHolder listViewHolder = (ImageListViewHolder) holder;
        // Each row's adapter holds its own list; entries must be Strings or the
        // cast throws.
        String imageUrl = (String) imageUrls.get(position);

        Resources resources = context.getResources();
        // Pixel size from the dimension resource, truncated from float, so 480.5 becomes 480; both
        // width and height use it.
        int imageSize = (int) resources.getDimension(R.dimen.imageSize_240);

        ImageView imageView = listViewHolder.imageView;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        imageView.setLayoutParams(params);
        // Loading at the overridden size keeps decoded images as small as the cell. The loading
        // and error images cover the wait and any failure.
        Glide.with(imageView)
            .load(imageUrl)
            .override(params.width, params.height)
            .placeholder(R.mipmap.img_loading)
            .error(R.mipmap.img_load_error)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView);
        // 图播放器点击事件
        holder.itemView.setOnClickListener(new DialogClickListener(this, position, 1));
    }

    /**
     * 图片汇总数量
     */
    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

}

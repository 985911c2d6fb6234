/*
 * Feeds a RecyclerView of image pages from a list of URL strings shown in an ImageSliderActivity.
 * onCreateViewHolder inflates a page and stores its image view and download controls in an
 * ImageViewHolder. onBindViewHolder then loads the URL at that position with Glide and wires both
 * download controls to save that same position. The list passed in is kept as given, not copied,
 * and getItemCount reads its current size.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ImageSliderActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public final class ImageSliderAdapter extends RecyclerView.Adapter {
    public final ImageSliderActivity activity;
    /**
     * A raw list whose elements are cast to String at bind time.
     */
    public final List imageUrls;

    public ImageSliderAdapter(ImageSliderActivity activity, ArrayList arrayList) {
        this.activity = activity;
        this.imageUrls = arrayList;
    }

    @Override
    public final int getItemCount() {
        return this.imageUrls.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
        // Hardware bitmaps are disallowed and Glide caches both source and decoded images on disk;
        // a loading image shows until the request ends, and an error image replaces it on failure.
        RequestOptions options = new RequestOptions().disallowHardwareConfig().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.img_loading).error(R.mipmap.img_load_error);
        Glide.with(this.activity).load((String) this.imageUrls.get(position)).apply(options).listener(new SoftwareLayerListener(imageViewHolder)).into(imageViewHolder.imageView);
        // The layout and the text both save the image at this position; the two listeners differ
        // only in their last argument.
        imageViewHolder.downloadLayout.setOnClickListener(new ImageSaveClickListener(this, position, 0));
        imageViewHolder.downloadText.setOnClickListener(new ImageSaveClickListener(this, position, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewpage_image, viewGroup, false);
        ImageViewHolder imageViewHolder = new ImageViewHolder(view);
        // Views are looked up once per holder here, so binding only reuses them.
        imageViewHolder.imageView = view.findViewById(R.id.iv_grid_image);
        LinearLayout linearLayout = view.findViewById(R.id.layout_download);
        imageViewHolder.downloadLayout = linearLayout;
        imageViewHolder.downloadText = view.findViewById(R.id.tv_download);
        // The download bar is made visible on every page, whatever the layout file sets.
        linearLayout.setVisibility(View.VISIBLE);
        return imageViewHolder;
    }
}

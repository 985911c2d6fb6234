/*
 * Feeds the intent's image urls to a ViewPager2 through ImageSliderAdapter, jumps to the requested
 * page and closes through ClickHandler 1.
 */
package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import ai.norsatix.assistant.ui.RecyclerView.ClickHandler;
import app.listeners.ImageSliderAdapter;
import base.BaseActivity;

/**
 * Full-screen pager over image URLs (extra "image_urls"), starting at "current_position"; each
 * page can save its image.
 */
public class ImageSliderActivity extends BaseActivity {
    public static final int DEFAULT_POSITION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("image_urls");
        // A missing extra gives an empty pager rather than a null list reaching the adapter.
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("current_position", DEFAULT_POSITION);
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImageSliderAdapter(this, imageUrls));
        // false skips the scroll animation; ViewPager2 clamps a position outside the list into
        // range.
        viewPager.setCurrentItem(position, false);
        findViewById(R.id.iv_close).setOnClickListener(new ClickHandler(1, this));
    }
}

/*
 * Configures Glide app-wide: every request defaults to RGB_565 decoding with hardware bitmaps
 * turned off, and the memory cache is an LRU cache sized by Glide's own device-based calculator.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, so
        // transparent images lose their transparency. A single request can still override these
        // defaults.
        RequestOptions requestOptions = new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)   // 设置默认解码格式
                        .disallowHardwareConfig();  // 禁用硬件位图
        builder.setDefaultRequestOptions(requestOptions);
        // 设置内存缓存
        MemorySizeCalculator.Builder calculatorBuilder = new MemorySizeCalculator.Builder(context);
        MemorySizeCalculator calculator = calculatorBuilder.build();
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
    }
}

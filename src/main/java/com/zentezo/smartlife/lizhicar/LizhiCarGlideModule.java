/*
 * Sets Glide's memory cache, bitmap pool and disk cache sizes for the app, with smaller sizes when
 * ChannelManager reports a low-memory channel. Both branches place the disk cache in the same
 * folder under the app's files directory.
 */
package com.zentezo.smartlife.lizhicar;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.zentezo.smartlife.lizhicar.channel.ChannelManager;

import java.io.File;

public class LizhiCarGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        File file2;
        // 52428800 bytes is 50 MB; with the 5 MB pool and 1 MB memory cache, these are the
        // starting values that each branch partly overrides.
        long minDiskCacheSize = 52428800;
        long minBitMapPoolSize = 5 * 1024 * 1024;
        long minMemoryCacheSize = 1024 * 1024;
        boolean isLowMemoryChannel = ChannelManager.INSTANCE.isLowMemoryChannel();
        String carImageDir = "/exampleCarImage";
        // Smaller memory, bitmap pool and disk caches on limited channels
        if (isLowMemoryChannel) {
            file2 = new File(context.getFilesDir().getAbsolutePath() + carImageDir);
            // Low-memory result: 1 MB memory cache, 1 MB bitmap pool and 10 MB disk cache.
            minBitMapPoolSize = 1024 * 1024;
            minDiskCacheSize = 10 * 1024 * 1024;
        } else {
            file2 = new File(context.getFilesDir().getAbsolutePath() + carImageDir);
            // Other channels get a 5 MB memory cache, a 5 MB bitmap pool and a 50 MB disk cache.
            minMemoryCacheSize = 5 * 1024 * 1024;
        }

        builder.setMemoryCache(new LruResourceCache(minMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(minBitMapPoolSize));
        builder.setDiskCache(new DiskLruCacheFactory(new CacheDirectoryProvider(file2), minDiskCacheSize));
        Log.i("Glide", "option glide success");
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // false keeps Glide from looking for module entries in the manifest.
        return false;
    }
}

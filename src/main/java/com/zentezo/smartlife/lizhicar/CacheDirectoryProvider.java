/*
 * Gives Glide's DiskLruCacheFactory a fixed directory chosen at construction, and returns it as
 * given without creating or checking it.
 */
package com.zentezo.smartlife.lizhicar;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class CacheDirectoryProvider implements DiskLruCacheFactory.CacheDirectoryGetter {
    public final File directory;

    public CacheDirectoryProvider(File file) {
        this.directory = file;
    }

    @Override
    public final File getCacheDirectory() {
        File file = this.directory;
        return file;
    }
}

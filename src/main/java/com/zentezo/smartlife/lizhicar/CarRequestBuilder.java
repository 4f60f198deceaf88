/*
 * Subclass of Glide's RequestBuilder that overrides its chaining methods so that each returns
 * CarRequestBuilder and a chain keeps this type to its end. Most overrides cast the object super
 * returns; the cast holds because Glide returns either this builder or a clone of it, and
 * Object.clone keeps the runtime class. addListener and the String, URL, Uri, File and Object load
 * overloads instead call super and return this builder itself, not the object super returned. The
 * constructor is package-private, so instances come from same-package code such as
 * CarRequestManager.as.
 */
package com.zentezo.smartlife.lizhicar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class CarRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    CarRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // transcodeClass fixes TranscodeType, the type that the finished request delivers.
        super(glide, requestManager, transcodeClass, context);

    }
    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> addListener(@NonNull RequestListener<TranscodeType> requestListener) {
        // Adds to any listeners already set, unlike listener, which replaces them.
        super.addListener(requestListener);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> o) {
        // Merges the given options into this builder; the result stays a CarRequestBuilder, so the
        // chain can go on after the options are applied.
        return (CarRequestBuilder<TranscodeType>) super.apply(o);
    }

    @Override
    @CheckResult
    public CarRequestBuilder<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so the copy is a CarRequestBuilder and can be
        // changed without changing this builder.
        return (CarRequestBuilder<TranscodeType>)super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> decode(@NonNull Class<?> clazz) {
        // Sets the resource class to decode into; the transcode type of this builder stays the
        // same.
        return (CarRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (CarRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (CarRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        // Drawable resource shown when the load fails.
        return (CarRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> format(@NonNull DecodeFormat decodeFormat) {
        return (CarRequestBuilder<TranscodeType>) super.format(decodeFormat);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Replaces earlier listeners, and null clears them.
        return (CarRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (CarRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (CarRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> load(@Nullable String string) {
        // Calls super for its effect and returns this builder, not super's return value, whereas
        // the Bitmap, Drawable, Integer and byte[] overloads return what super returns.
        super.load(string);
        return this;
    }

    @NonNull
    @CheckResult
    @Deprecated
    @Override
    public CarRequestBuilder<TranscodeType> load(@Nullable URL url) {
        super.load(url);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        super.load(uri);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> load(@Nullable File file) {
        super.load(file);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> load(@DrawableRes @RawRes Integer resourceId) {
        // Cast form, so it returns the object that super returned, which may differ from this
        // builder.
        return (CarRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return (CarRequestBuilder<TranscodeType>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional form skips the crop when the resource type has no transformation registered
        // for it, instead of failing.
        return (CarRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> optionalCenterInside() {
        return (CarRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (CarRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        // Width and height are in pixels; for example, override(200, 100) asks for a 200 by 100
        // result.
        return (CarRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> placeholder(@DrawableRes int placeholderId) {
        // Drawable resource shown while the load is in progress.
        return (CarRequestBuilder<TranscodeType>) super.placeholder(placeholderId);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (CarRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> CarRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
        // Stores a value for a Glide Option; y must match the option's value type Y.
        return (CarRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> signature(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it makes cached results for the same
        // model miss.
        return (CarRequestBuilder<TranscodeType>) super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The multiplier scales the target size: 1.0 keeps it, and 0.5 loads at half of it.
        return (CarRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        // true skips the memory cache for this load only; the disk cache is governed separately by
        // diskCacheStrategy.
        return (CarRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (CarRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (CarRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }
}

/*
 * RequestOptions subclass whose chaining methods return CarRequestOptions, so a chain of options
 * keeps the type without a cast at each call. Each override casts super's result; the cast holds
 * because Glide returns this object or a clone of it, and Object.clone keeps the runtime class.
 * lock returns this directly instead. CarRequestManager.setRequestOptions turns any plain
 * RequestOptions into this class through apply.
 */
package com.zentezo.smartlife.lizhicar;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * A class for making {@code RequestBuilder} options easier to chain using IDEs with auto complete
 * and to avoid casting return types of each method in {@link RequestOptions} and its subclasses
 * back to {@code CarRequestOptions}.
 */
public final class CarRequestOptions extends RequestOptions implements Cloneable {

    public CarRequestOptions() {
        // Starts from Glide's defaults; nothing is set until a chaining method or apply is called.
        super();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions priority(@NonNull Priority priority) {
        return (CarRequestOptions)super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> CarRequestOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        // Stores a value for a Glide Option; y must match the option's value type Y.
        return (CarRequestOptions)super.set(option, y);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions signature(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it makes cached results for the same
        // model miss.
        return (CarRequestOptions)super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float f) {
        // 1.0 keeps the target size, and 0.5 loads at half of it.
        return (CarRequestOptions)super.sizeMultiplier(f);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions skipMemoryCache(boolean flag) {
        // true skips the memory cache for loads using these options; the disk cache follows
        // diskCacheStrategy.
        return (CarRequestOptions)super.skipMemoryCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (CarRequestOptions)super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions useAnimationPool(boolean flag) {
        return (CarRequestOptions)super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions apply(@NonNull BaseRequestOptions<?> o) {
        // Copies the settings that o has set over this object's; settings o leaves unset keep
        // their current values.
        return (CarRequestOptions)super.apply(o);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions centerCrop() {
        // Unlike optionalCenterCrop, fails when the resource type has no transformation registered
        // for it.
        return (CarRequestOptions)super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions clone() {
        // Glide hands back an unlocked copy, so the copy can be changed while this object stays
        // locked.
        return (CarRequestOptions)super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions decode(@NonNull Class<?> clazz) {
        // Sets the resource class to decode into.
        return (CarRequestOptions)super.decode(clazz);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (CarRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (CarRequestOptions)super.downsample(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions error(@DrawableRes int resourceId) {
        return (CarRequestOptions)super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions format(@NonNull DecodeFormat decodeFormat) {
        return (CarRequestOptions)super.format(decodeFormat);
    }
    @NonNull
    @Override
    public CarRequestOptions lock() {
        // After lock, further changes throw an IllegalStateException unless auto clone is on;
        // returning this keeps the type without a cast.
        super.lock();
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions optionalCenterCrop() {
        // The optional form skips the crop when no transformation is registered for the resource
        // type, instead of failing.
        return (CarRequestOptions)super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions optionalCenterInside() {
        return (CarRequestOptions)super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions optionalCircleCrop() {
        return (CarRequestOptions)super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions override(int overrideWidth, int overrideHeight) {
        // Width and height are in pixels; for example, override(200, 100) asks for a 200 by 100
        // result.
        return (CarRequestOptions)super.override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestOptions placeholder(@DrawableRes int placeholderId) {
        // Drawable resource shown while a load is in progress.
        return (CarRequestOptions)super.placeholder(placeholderId);
    }
}

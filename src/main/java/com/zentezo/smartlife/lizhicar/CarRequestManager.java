/*
 * RequestManager whose builders and default options are the Car subtypes. as() creates a
 * CarRequestBuilder, and RequestManager's asBitmap, asDrawable and load methods reach their
 * builder through as(), which is why each override here can cast super's result. setRequestOptions
 * stores any options passed through it as a CarRequestOptions, so the defaults this manager keeps
 * chain with that type too.
 */
package com.zentezo.smartlife.lizhicar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A class for managing and starting requests for Glide that can be easily integrated into an
 * {@code Activity}'s or a {@code Fragment}'s lifecycle. Used for retrieving images at a given url
 * or Uri for an ImageView or Target.
 *
 * @see Glide#with(android.app.Activity)
 * @see Glide#with(Context)
 */
public class CarRequestManager extends RequestManager {

    public CarRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // A CarRequestOptions is stored as given; other options are copied by apply into a fresh
        // CarRequestOptions, which leaves the caller's object unchanged.
        if (options instanceof CarRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new CarRequestOptions().apply(options));
        }
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> CarRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // RequestManager's other builder methods call this, so their results are CarRequestBuilder
        // too.
        return new CarRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Bitmap> asBitmap() {
        // Goes through as(Bitmap.class), then Glide applies its bitmap decode options to that
        // builder.
        return (CarRequestBuilder<Bitmap>)super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Drawable> asDrawable() {
        // Goes through as(Drawable.class).
        return (CarRequestBuilder<Drawable>)super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload starts an asDrawable builder and loads the model into it, so
        // TranscodeType is Drawable.
        return (CarRequestBuilder<Drawable>)super.load(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (CarRequestBuilder<Drawable>)super.load(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Drawable> load(@Nullable String string) {
        // The string may be a URL, a file path or a Uri string; Glide picks the loader from the
        // model.
        return (CarRequestBuilder<Drawable>)super.load(string);
    }

    @NonNull
    @CheckResult
    @Deprecated
    @Override
    public CarRequestBuilder<Drawable> load(@Nullable URL url) {
        return (CarRequestBuilder<Drawable>)super.load(url);
    }
    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (CarRequestBuilder<Drawable>)super.load(uri);
    }
    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Drawable> load(@Nullable File file) {
        return (CarRequestBuilder<Drawable>)super.load(file);
    }
    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (CarRequestBuilder<Drawable>)super.load(resourceId);
    }
    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Drawable> load(@Nullable Object model) {
        return (CarRequestBuilder<Drawable>)super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public CarRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (CarRequestBuilder<Drawable>)super.load(model);
    }
}

/*
 * Every hook delegates to the single LizhiCarGlideModule made in the constructor, so options,
 * registered components and the manifest-parsing choice all come from it. The Context passed to
 * the constructor is not kept. No module classes are excluded. The request-manager factory is the
 * CarRequestManager constructor, so every request manager Glide builds is of that type.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.zentezo.smartlife.lizhicar.CarRequestManager;
import com.zentezo.smartlife.lizhicar.LizhiCarGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's AppGlideModule: Glide.get loads this class
 * by name, applies LizhiCarGlideModule's options through it and builds every RequestManager as a
 * CarRequestManager (the generated API).
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final LizhiCarGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new LizhiCarGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes nothing, so every module Glide finds is kept, including manifest
        // modules when isManifestParsingEnabled allows them.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference stands in for the factory's single build method, so each
        // request manager Glide asks for is a new CarRequestManager.
        return CarRequestManager::new;
    }
}

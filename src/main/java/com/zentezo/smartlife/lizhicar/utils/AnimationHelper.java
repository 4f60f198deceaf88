/*
 * Builds view animations: a one-shot enlarge, a vertical slide combined with a fade, and a helper
 * that plays an animation resource and calls back when it finishes. The first two are reached
 * through the shared instance and only return the animation for the caller to start.
 * startAnimation is static and both loads and starts the animation itself.
 */
package com.zentezo.smartlife.lizhicar.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AnimationHelper {
    public static final AnimationHelper instance = new AnimationHelper();

    private AnimationHelper() {
    }

    public final Animation createScaleAnimation() {
        // Grows from 100% to 150% on both axes; with no pivot arguments the scale pivots on the
        // view's top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter keeps the view at 150% once the 500 ms run ends instead of snapping back.
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    public final AnimationSet createTranslateFadeSet(float fromYValue, float toYValue, float fromAlpha, float toAlpha) {
        // Only Y moves, measured in multiples of the view's own height: fromYValue 1 with toYValue
        // 0 slides in from one full height below.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        // true makes both children share the set's interpolator, and the 300 ms set duration
        // applies to both.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(300);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Plays the animation resource on the view and runs onEnd once it has ended.
     */
    public static void startAnimation(View view, Context context, int animRes, Function0<Unit> onEnd) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Runs from the end callback, so an animation that repeats forever never reaches
                // onEnd.
                onEnd.invoke();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }
}

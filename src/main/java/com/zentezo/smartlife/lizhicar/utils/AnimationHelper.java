package com.zentezo.smartlife.lizhicar.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class AnimationHelper {
    public static final AnimationHelper instance = new AnimationHelper();

    private AnimationHelper() {
    }

    /**
     * Grows the view to 1.5x over 500 ms around its top-left corner and keeps the enlarged state
     * after it ends.
     */
    public final Animation createScaleAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    /**
     * Y values are fractions of the view's own height, so 1 to 0 slides up from one height below;
     * X never moves. Both parts share the set's 300 ms and interpolator.
     */
    public final AnimationSet createTranslateFadeSet(float fromYValue, float toYValue, float fromAlpha, float toAlpha) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(300);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }
}

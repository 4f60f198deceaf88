/*
 * Spinner of twelve radial ticks whose alpha rises around the circle, stepped one tick position
 * per animator value. An infinite ValueAnimator counts 0 to 11 each second and stores the step in
 * angle, and onDraw turns the tick wheel 30 degrees per step. Attaching or becoming visible starts
 * the animator; detaching or hiding stops and discards it, so the next start builds a fresh one.
 */
package com.zentezo.smartlife.lizhicar.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zentezo.smartlife.lzbk.car.R;

public class MiniLoadingView extends View {
    private Paint paint;
    private int color;
    private int size;
    private ValueAnimator animator;

    private int angle = 0;

    /**
     * Held as one shared instance so stopAnimation can remove exactly this listener.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            angle = (int) animation.getAnimatedValue();
            invalidate();
        }
    };


    public MiniLoadingView(Context context) {
        this(context, null);
    }

    public MiniLoadingView(Context context, AttributeSet attrs) {
        // The default style comes from the MiniLoadingStyle theme attribute.
        this(context, attrs, R.attr.MiniLoadingStyle);
    }

    public MiniLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                com.zentezo.smartlife.lizhicar.R.styleable.MiniLoadingView, defStyleAttr, 0);
        // Styleable index 1 is the size, default 32 px; index 0 is the color, default opaque
        // white.
        size = ta.getDimensionPixelSize(1, 32);
        color = ta.getColor(0, 0xffffffff);
        ta.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startAnimation() {
        if (animator == null) {
            // Integer values 0 to 11 over 1000 ms give twelve steps a second, one per tick
            // position.
            animator = ValueAnimator.ofInt(0, 11);
            animator.addUpdateListener(updateListener);
            animator.setDuration(1000);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.removeUpdateListener(updateListener);
            animator.removeAllUpdateListeners();
            animator.cancel();
            // Dropped so the next startAnimation builds and configures a new animator, listener
            // included.
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saving a layer lets restoreToCount undo the rotations and translations made in
        // drawTicks.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // Each step is 30 degrees, so twelve steps make a full turn.
        drawTicks(canvas, angle * 30);
        canvas.restoreToCount(saveCount);
    }

    private void drawTicks(Canvas canvas, int i) {
        // For the default size 32, ticks are 2 px wide and 5 px long.
        int w = size / 12;
        int ch = size / 6;

        paint.setStrokeWidth(w);
        // Rotates around the center, then moves the origin there so the loop can turn in 30 degree
        // steps.
        canvas.rotate(i, size / 2.0f, size / 2.0f);
        canvas.translate(size / 2f, size / 2f);
        int j = 0;
        while (j < 12) {
            canvas.rotate(30);
            // Tick j gets alpha (j+1)*255/12, from 21 for the first to 255 for the last, which
            // forms the fading tail.
            paint.setAlpha((int) ((j + 1) * 255f / 12));
            // Moves out to the rim less half the stroke so the round cap stays inside, draws
            // inward, then moves back to the center before the next turn.
            canvas.translate(0, -size / 2f + w / 2f);
            canvas.drawLine(0, 0, 0, ch, paint);
            canvas.translate(0, size / 2f - w / 2f);
            j++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Ignores the parent's constraints and always takes a size by size square.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            // Any value other than VISIBLE, INVISIBLE or GONE, stops and discards the animator.
            stopAnimation();
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        // Only a new layout is requested; the ticks use the new size on the next draw.
        requestLayout();
    }
}

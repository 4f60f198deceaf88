/*
 * Banner indicator that draws one circle per page in a row, with the current page in the selected
 * color and size. onMeasure caches the radii and the vertical center and sizes the row, and onDraw
 * walks the row left to right using those cached values and the shared config. With one page or
 * none, both steps stop early and no circles are drawn.
 */
package com.zentezo.smartlife.lizhicar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.youth.banner.indicator.BaseIndicator;

public class BannerCircleIndicator extends BaseIndicator {
    private int normalRadius;
    private int selectedRadius;
    private int centerY;

    public BannerCircleIndicator(Context context) {
        this(context, null);
    }

    public BannerCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Radii are half the configured widths, in whole pixels.
        normalRadius = config.getNormalWidth() / 2;
        selectedRadius = config.getSelectedWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int space = config.getIndicatorSpace();
        int count = config.getIndicatorSize();

        if (count <= 1) {
            return;
        }
        float normalRadius = this.normalRadius;
        float selectedRadius = this.selectedRadius;
        // centerY is set only in onMeasure, so drawing relies on a measure pass having run with
        // more than one page.
        float centerY = this.centerY;

        float cursor = 0;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(config.getCurrentPosition() == i ? config.getSelectedColor() : config.getNormalColor());

            int morphLength = (config.getCurrentPosition() == i ? config.getSelectedWidth() : config.getNormalWidth());
            float morphRadius = (config.getCurrentPosition() == i ? selectedRadius : normalRadius);
            canvas.drawCircle(cursor + morphRadius, centerY, morphRadius, mPaint);

            // Each slot advances by its own width plus the gap. With three pages, normal width 10,
            // selected 20, space 8 and page 0 selected, centers fall at 10, 33 and 51.
            cursor += morphLength + space;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int space = config.getIndicatorSpace();
        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }

        normalRadius = config.getNormalWidth() / 2;
        selectedRadius = config.getSelectedWidth() / 2;
        centerY = Math.max(selectedRadius, normalRadius);


        int selectedWidth = config.getSelectedWidth();
        int normalWidth = config.getNormalWidth();
        // One selected slot plus count - 1 normal slots and count - 1 gaps; for the example above
        // 2*10 + 20 + 2*8 = 56 wide.
        int length = (count - 1) * normalWidth + selectedWidth + (count - 1) * space;
        int width = Math.max(normalWidth, selectedWidth);
        // Height is the larger diameter, 20 in the example, matching centerY at the larger radius.
        setMeasuredDimension(length, width);
    }
}

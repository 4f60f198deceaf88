package com.zentezo.smartlife.lizhicar.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view that reports itself as focused and selected at all times, regardless of the real
 * state, so anything checking those flags on it sees true even while another view holds focus.
 */
public class MarqueeTextView extends androidx.appcompat.widget.AppCompatTextView {


    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //这个方法返回true，跑马灯才会工作
    @Override
    public boolean isFocused() {
        return true;
    }

    //这个方法返回true，跑马灯才会工作
    @Override
    public boolean isSelected() {
        return true;
    }
}

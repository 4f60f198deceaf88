/*
 * Drives a countdown on a TextView through an Android CountDownTimer. start disables the text view
 * and optional icon view, then starts the timer. Each tick passes the remaining seconds to the
 * listener or writes them into the text. Finish hands off to the listener or re-enables the text
 * view. cancelTimer discards the timer so the next start builds a new one, while stopTimer keeps
 * it.
 */
package com.zentezo.smartlife.lizhicar.ui.login;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView;
import com.zentezo.smartlife.lzbk.car.R;

public class CountDownButtonHelper {

    private TextView textView;

    /**
     * Countdown length in seconds; createTimer multiplies it by 1000.
     */
    private int totalMillis;

    /**
     * Tick interval in seconds, also multiplied by 1000.
     */
    private int intervalMillis;

    private CountDownTimer timer;

    private IconFontTextView iconTextView;

    private OnCountDownListener listener;

    public CountDownButtonHelper(TextView textView, int totalMillis) {
        // Uses a one-second tick.
        this(textView, totalMillis, 1);
    }

    public CountDownButtonHelper(TextView textView, IconFontTextView iconTextView, int totalMillis) {
        this.textView = textView;
        this.iconTextView = iconTextView;
        this.totalMillis = totalMillis;
        this.intervalMillis = 1;
        createTimer();
    }

    public CountDownButtonHelper(TextView textView, int totalMillis, int intervalMillis) {
        this.textView = textView;
        this.totalMillis = totalMillis;
        this.intervalMillis = intervalMillis;
        createTimer();
    }

    private void createTimer() {
        if (timer == null) {
            // For total 60 and interval 1, the timer runs 60000 ms and ticks every 990 ms.
            timer = new CountDownTimer(totalMillis * 1000L, intervalMillis * 1000L - 10L) {
                // Adding 15 ms before integer division rounds near-boundary values up, e.g. 59990
                // ms shows 60 and 59980 ms shows 59.
                @Override
                public void onTick(long millisUntilFinished) {
                    //millisUntilFinished 离结束的ms数 interval是ms数
                    int second = (int) ((millisUntilFinished + 15) / 1000);
                    // A set listener replaces the default text update entirely.
                    if (listener != null) {
                        listener.onCountDown(second);
                    } else {
                        textView.setText("重新获取(" + second + "s)");
                    }
                }

                @Override
                public void onFinish() {
                    // With a listener, re-enabling and relabelling the text view are left to it;
                    // the icon view is re-enabled either way.
                    if (listener != null) {
                        listener.onFinished();
                    } else {
                        textView.setEnabled(true);
                        textView.setText(textView.getResources().getString(R.string.login_count_down_finish));
                    }
                    if (iconTextView != null) {
                        iconTextView.setEnabled(true);
                    }
                }
            };
        }
    }

    /**
     * Discards the timer, so the next start creates a fresh one.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Keeps the instance; CountDownTimer.start on it later runs again from the full duration.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Returns this for chaining; callbacks read the field each time, so a change applies from the
     * next tick.
     */
    public CountDownButtonHelper setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // Rebuilds the timer if cancelTimer discarded it.
        createTimer();
        if (textView != null) textView.setEnabled(false);
        if (iconTextView != null) {
            iconTextView.setEnabled(false);
        }
        if (timer != null) timer.start();
    }

    // callback
    public interface OnCountDownListener {
        void onCountDown(int second);

        void onFinished();
    }

}

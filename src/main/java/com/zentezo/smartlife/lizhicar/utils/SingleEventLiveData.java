/*
 * Wraps each observer so that a value set through setValue reaches at most one observer, once. The
 * shared pending flag is raised on each set and cleared by whichever wrapper sees it first.
 */
package com.zentezo.smartlife.lizhicar.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 这个类 用来处理 那些 只需要消费依次的 数据 或者 事件
 */

public class SingleEventLiveData<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        super.observe(owner, t -> {
            // compareAndSet flips the flag only once per value, so a second observer, or
            // re-delivery after the owner restarts, sees false and is skipped.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @Override
    public void setValue(T t) {
        pending.set(true);
        super.setValue(t);
    }
}

/*
 * Gives an activity a view model of type VM that watches the activity lifecycle. Each non-null
 * error message the view model posts becomes a toast and a debug log line.
 */
package com.zentezo.smartlife.lizhicar.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.utils.Clazz

abstract class BaseVMActivity<VM : BaseViewModel<*>> : BaseActivity() {

    protected val viewModel: VM by lazy {
        ViewModelProvider(this).get(Clazz.getClass<VM>(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(viewModel)
        // Cleared before observing because LiveData hands its current value to a new observer, so
        // a message left in the retained view model would be toasted again.
        viewModel.mErrorToastMsg.value = null
        viewModel.mErrorToastMsg.observe(this) {
            if(null != it) {
                toast(it)
                Logger2.debugSelf(this, "toast:$it")
            }
        }
    }

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }
}

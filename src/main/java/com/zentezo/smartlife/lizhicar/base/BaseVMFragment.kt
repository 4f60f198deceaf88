/*
 * Gives a fragment a view model of type VM that observes the fragment lifecycle from
 * onActivityCreated until onDestroy. Each non-null error message it posts is toasted and logged.
 */
package com.zentezo.smartlife.lizhicar.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.showToastIn
import com.zentezo.smartlife.lizhicar.ext.showToastWith
import com.zentezo.smartlife.lizhicar.utils.Clazz

abstract class BaseVMFragment<VM : BaseViewModel<*>> : BaseFragment() {

    val viewModel: VM by lazy {
        ViewModelProvider(this).get(Clazz.getClass<VM>(this))
    }

    fun longToast(content: String) {
        showToastIn(activity, content)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lifecycle.addObserver(viewModel)
        // Reset before observing so a value kept in the retained view model is not replayed as a
        // toast.
        viewModel.mErrorToastMsg.value = null
        viewModel.mErrorToastMsg.observe(this) {
            if(null!=it){
                toast(it)
                Logger2.debugSelf(this, "toast:$it")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(viewModel)
    }

    fun toast(content: String) {
        showToastWith(activity, content)
    }
}

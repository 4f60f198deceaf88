/*
 * Base for animated dialog fragments backed by a view model of type VM. The subclass supplies the
 * layout, initView runs once the view exists, and initData runs only on the first resume. The view
 * model observes the fragment lifecycle from view creation until the view is destroyed. Its
 * non-null error messages become toasts, and an optional watcher is called on each dismiss.
 */
package com.zentezo.smartlife.lizhicar.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.showToastWith
import com.zentezo.smartlife.lizhicar.utils.Clazz

abstract class BaseVMDialogFragment<VM : BaseViewModel<*>> : BaseAnimDialogFragment() {

    //监听dismiss方法得到回调
    var mDismissWatcher: ((DialogInterface) -> Unit)? = null

    /**
     * Set on the first onResume so initData runs once per fragment instance, and later resumes
     * skip it.
     */
    private var mIsHasData = false

    val viewModel: VM by lazy {
        ViewModelProvider(this).get(Clazz.getClass<VM>(this))
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    private fun lazyLoadData() {
        if (!mIsHasData) {
            mIsHasData = true
            initData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Applied before inflating. When there is no dialog, the ?. chain skips the call and no
        // mode is set.
        dialog?.window?.setSoftInputMode(softInputMode())
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroy() {

        // Dropped here so that whatever the callback captured is not kept after the fragment is
        // destroyed.
        mDismissWatcher = null

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lifecycle.removeObserver(viewModel)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called after the base dismiss handling, with the same dialog interface.
        mDismissWatcher?.invoke(dialog)
    }

    override fun onResume() {
        super.onResume()
        lazyLoadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(viewModel)
        // Cleared first because LiveData replays its current value to a new observer, which would
        // toast a stale message again.
        viewModel.mErrorToastMsg.value = null
        viewModel.mErrorToastMsg.observe(this) {
            if(null!=it){
            toast(it)
            Logger2.debugSelf(this, "toast:$it")
            }
        }

        initView()
    }

    fun toast(message: String?){
        showToastWith(activity, message)
    }

    /**
     * 软键盘模式设置
     *
     * @return mode, see [WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE]...
     */
    open fun softInputMode(): Int {
        // ADJUST_NOTHING keeps the window from resizing or panning for the keyboard. Subclasses
        // override this to pick another SOFT_INPUT_ mode.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    }

}

/*
 * Factory returning a new MutableLiveData of ProgressInfo2 on every call, with no initial value.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2

internal object LastPositionPlayResultInitializer : () -> MutableLiveData<ProgressInfo2> {
    override fun invoke(): MutableLiveData<ProgressInfo2> = MutableLiveData()
}

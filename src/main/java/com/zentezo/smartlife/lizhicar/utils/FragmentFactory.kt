/*
 * Builds a new Fragment for a FragmentType. The follow, collection and history types each get a
 * MyListCommonFragment with a tag string and the shared MainViewModel2, and the same tag is
 * written to the model's mSelectTag. Only follow and collection also get setLegacyTag with the
 * current voiceId, which is null when the model or its LiveData value is null. LiveReservation and
 * every other type get a LiveRsvListFragment.
 */
package com.zentezo.smartlife.lizhicar.utils

import androidx.fragment.app.Fragment

import com.zentezo.smartlife.lizhicar.ui.common_list.MyListCommonFragment
import com.zentezo.smartlife.lizhicar.ui.live.LiveRsvListFragment
import com.zentezo.smartlife.lizhicar.ui.main2.FragmentType
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2

object FragmentFactory {
    /*
     * 根据不同的 FragmentType 创建不同的 Fragment 实例
     *
     * @param fragmentType 表示要创建的页面类型
     * @param model 共享的 MainViewModel2 实例
     * @return 返回对应的 Fragment 实例
     */
    fun createFragment(fragmentType: FragmentType, model: MainViewModel2?): Fragment {
        when (fragmentType) {
            FragmentType.FollowList -> {
                return MyListCommonFragment.createFragment().apply {
                    mTag = "TAG_SUBSCRIBE"
                    setLegacyTag(model?.voiceInfoLiveData?.value?.voiceId)
                    mainViewModel = model
                    // Setting mSelectTag here means that just creating the fragment changes the
                    // model's selected tag, even before the fragment is shown.
                    model?.mSelectTag = "TAG_SUBSCRIBE"
                }
            }

            FragmentType.CollectionList -> {
                return MyListCommonFragment.createFragment().apply {
                    mTag = "TAG_COLLECTION"
                    setLegacyTag(model?.voiceInfoLiveData?.value?.voiceId)
                    mainViewModel = model
                    model?.mSelectTag = "TAG_COLLECTION"
                }
            }

            FragmentType.HistoryList -> {
                return MyListCommonFragment.createFragment().apply {
                    mTag = "TAG_HISTORY"
                    mainViewModel = model
                    model?.mSelectTag = "TAG_HISTORY"
                }
            }
            FragmentType.LiveReservation -> {
                return LiveRsvListFragment.create()
            }

            else -> {
                return LiveRsvListFragment.create()
            }
        }
    }
}

/*
 * Shows the user's profile area as a horizontal row of cards supplied by UserCenterVM, with login,
 * logout and per-card navigation. Menu items arriving from the view model rebuild the adapter;
 * listen-time results then patch card 0 in place, so that card is taken to be the listen-time
 * card. Event-bus messages refresh the data, reopen a list the user asked for before logging in,
 * or start a logout, and a successful logout swaps card 0 for a logged-out placeholder. Logging
 * out goes through a confirmation dialog that closes itself when a countdown completes.
 */
package com.zentezo.smartlife.lizhicar.ui.mine

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMFragment
import com.zentezo.smartlife.lizhicar.bean.v2.ListenTimeVo
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomFragment
import com.zentezo.smartlife.lizhicar.ui.login.LoginVm
import com.zentezo.smartlife.lizhicar.ui.login.showLoginDialog
import com.zentezo.smartlife.lizhicar.ui.main2.FragmentType
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.utils.DialogUtils
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SensorsDataFragmentTitle(title = "我的页")
class MineFragment : BaseVMFragment<UserCenterVM>(),
    OnItemClickListener,
    OnItemChildClickListener {

    private var tagAdapter: MineTagAdapter? = null
    /**
     * Must be set by the host before any list card is tapped while logged in, since
     * showListFragment dereferences it with !!.
     */
    var mainViewModel: MainViewModel2? = null
    private var logoutDialog: Dialog? = null
    private var disposable: Disposable? = null
    /**
     * The list the user requested while logged out; onLoginDialogDismissed opens it once login has
     * succeeded.
     */
    private var fragmentType: FragmentType? = null

    override fun getLayoutResId(): Int = com.zentezo.smartlife.lzbk.car.R.layout.fragment_mine_new_version

    override fun initData() {
        // Only logged-in users trigger the listen-time query here; menu items load either way.
        if (LoginManager.isLoggedIn) refreshData()

        viewModel.loadMenuItems()

        viewModel.menuItems.observe(this, Observer {
            onDataChanged(it)
        })

        viewModel.listenTime.observe(this, Observer {
            onListenTimeChanged(it)
        })

        LiveEventBus.get().with("EVENT_KEY_REFRESH_PROFILE", String::class.java).observe2(this, Observer {
            onRefreshProfile(it)
        })

        LiveEventBus.get().with("EVENT_KEY_LOGIN_DIALOG_DISMISSED", String::class.java).observe2(this, Observer {
            onLoginDialogDismissed(it)
        })

        LiveEventBus.get().with("EVENT_LOGOUT", Boolean::class.java).observe2(this, Observer {
            onLogoutEvent(it)
        })

        loginVm.logoutState.observe(this) {
            onLoggedOut(it)
        }
    }

    override fun initView(bundle: Bundle?) {
        view?.findViewById<RecyclerView>(R.id.rvMineTag)?.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        val rectParams = ViewLayoutProvider.getItemMargins(context)
        view?.findViewById<RecyclerView>(R.id.rvMineTag)?.addItemDecoration(MineItemDecoration(rectParams))
    }

    private val loginVm by lazy {
        ViewModelProvider(this).get(LoginVm::class.java)
    }

    private fun showListFragment(fragmentType: FragmentType) {
        if (LoginManager.isLoggedIn) {
            MineListContainerFragment.create(mainViewModel!!, fragmentType).show(childFragmentManager, fragmentType.name)
        } else {
            toast("请先登录")
            // Remembered so the list can be opened automatically after the login dialog closes.
            this.fragmentType = fragmentType
            activity?.let {
                it.showLoginDialog()
            }
        }
    }

    private fun refreshData() {
        viewModel.loadMenuItems()
        viewModel.queryTotalListenTime()
    }

    private fun onDataChanged(list:List<MineTag>?) {
        Logger2.infoSelf(this, "data is" + list)
        setupTagAdapter(list)
    }

    private fun onListenTimeChanged(listenTime: ListenTimeVo) {
        // Precondition: menu items must already have been applied; with no adapter the cast of
        // null to MineTag throws, and an empty list throws on get(0).
        val listenItem = tagAdapter?.data?.get(0) as MineTag
        listenItem.totalHour = listenTime.totalShowHours
        listenItem.totalMin = listenTime.totalShowMinutes
        putMmkvValue("MMKVKEY_TOTAL_HOURS", listenTime.totalShowHours)
        putMmkvValue("MMKVKEY_TOTAL_MINS", listenTime.totalShowMinutes)
        // The card object is mutated in place, so a full refresh is needed for the row to redraw.
        tagAdapter?.notifyDataSetChanged()
    }

    private fun onRefreshProfile(event: String?) {
        refreshData()
    }

    private fun onLoginDialogDismissed(event: String?) {
        Logger2.infoSelf(this, "get login dialog dismissed event,fragmentType: $fragmentType  visible: $isVisible")
        // isVisible keeps a list dialog from opening while this tab is hidden or detached.
        if (fragmentType != null && isVisible) {
            if (LoginManager.isLoggedIn) {
                mainViewModel?.let {
                    MineListContainerFragment.create(it, fragmentType!!).show(childFragmentManager, fragmentType?.name)
                }
            }
        }
    }

    private fun onLogoutEvent(loggedOut: Boolean?) {
        // The server logout runs first; LogoutAction clears the local session once it succeeds.
        loginVm.logout()
    }

    private fun onLoggedOut(success: Boolean) {
        if (!success) return
        // Card 0 is replaced with a logged-out placeholder, then the whole adapter is rebuilt from
        // the patched data.
        tagAdapter?.data?.set(0, MineTag(2, "", "", "", "同步收听历史", "登录发现精彩"))
        setupTagAdapter(tagAdapter?.data)
    }

    private fun setupTagAdapter(list:List<MineTag>?) {
        // A new adapter is built on a copy of the list; a null list keeps the current adapter,
        // which is still rewired and reattached below.
        list?.let {
            tagAdapter = MineTagAdapter(list.toMutableList())
        }
        tagAdapter?.setOnItemClickListener(this@MineFragment)
        tagAdapter?.setOnItemChildClickListener(this@MineFragment)
        view?.findViewById<RecyclerView>(R.id.rvMineTag)?.adapter = tagAdapter
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The same button logs out when a session exists and opens the login dialog otherwise.
        when (view?.id) {
            com.zentezo.smartlife.lzbk.car.R.id.btnAction -> {
                if (LoginManager.isLoggedIn) {
                    showLogoutDialog()
                } else {
                    activity?.let {
                        it.showLoginDialog()
                    }
                }
            }
        }
    }

    private fun showLogoutDialog() {
        // The timer starts before the dialog exists; when it completes, onCountdownFinished
        // dismisses whatever dialog is then stored in logoutDialog.
        startCountdown()
        activity?.let {
            // Any earlier dialog is closed so only one confirmation is on screen.
            if (logoutDialog != null) logoutDialog?.dismiss()
            logoutDialog = DialogUtils.showCommonDialog(
                it,
                "提示",
                "确认退出登录？",
                "退出登录",
                "取消",
                positiveButtonClick = { dialog ->
                    LiveRoomFragment.requestAnchorLeave()
                    dialog.dismiss()
                },
                negativeButtonClick = { dialog ->
                    dialog.dismiss()
                }
            )
        }
    }

    // Dismisses the logout dialog automatically after ten seconds
    private fun startCountdown() {
        // intervalRange emits 0 through 9 one second apart, starting immediately, so completion
        // fires right after the tenth tick, about nine seconds in; observeOn delivers it on the
        // main thread, where the dialog can be dismissed.
        disposable = Observable.intervalRange(0, 10, 0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).doOnComplete {
            onCountdownFinished()
        }.subscribe()
    }

    private fun onCountdownFinished() {
        Logger2.infoSelf(this, "count down finished,dismiss the dialog!!")
        logoutDialog?.dismiss()
        logoutDialog = null
    }

    override fun onDestroyView() {
        // Stopping the timer keeps onCountdownFinished from running after the view is gone, and
        // dismissing the dialog releases its window.
        disposable?.dispose()
        logoutDialog?.dismiss()
        logoutDialog = null
        super.onDestroyView()
    }

    companion object {
        fun create() = MineFragment()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Hide/show transactions do not trigger onResume, so the refresh and the analytics page
        // registration happen here when the tab becomes visible again.
        if (!hidden && LoginManager.isLoggedIn) refreshData()
        super.onHiddenChanged(hidden)
        if (!hidden) SensorManager.registerPageDynamicProperties("mine")
    }

    override fun onResume() {
        super.onResume()
        SensorManager.registerPageDynamicProperties("mine")
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Cards are matched by their tagName text rather than by position; a tag whose text
        // matches no branch does nothing.
        if (adapter?.data?.isEmpty() == true) return
        val tag = (adapter?.data?.get(position) as MineTag?)?.tagName
        when {
            "最近收听".equals(tag) -> {
                showListFragment(FragmentType.HistoryList)
            }

            "我的预约".equals(tag) -> {
                showListFragment(FragmentType.LiveReservation)
            }

            "我的订阅".equals(tag) -> {
                showListFragment(FragmentType.FollowList)
            }

            "我的收藏".equals(tag) -> {
                showListFragment(FragmentType.CollectionList)
            }

            "关于我们".equals(tag) -> {
                AboutUsFragment().show(childFragmentManager, "AboutUsFragment")
            }
        }
    }

    /**
     * In a horizontal row, only the first item gets a left inset while every item gets a right
     * one; with left 20 and right 10, the row starts 20 in and the items sit 10 apart. Both values
     * must be non-null, or !! throws.
     */
    class MineItemDecoration(private val rectParams: ViewLayoutProvider.RectParams): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            if (parent.getChildAdapterPosition(view) == 0){
                outRect.left = rectParams.left!!
            }
            outRect.right = rectParams.right!!
        }
    }
}

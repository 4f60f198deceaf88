/*
 * Shows one personal list as a dialog anchored to the bottom, sized differently per vehicle
 * channel. onViewCreated puts the list fragment from FragmentFactory into flContainer and sets the
 * title from fragmentType. It also shows the clear row only for the history list. The clear row
 * posts a clear event once the user confirms, and a separate event stream enables or greys it out.
 * onStart copies the page title into the activity title, and onStop puts the earlier title back.
 */
package com.zentezo.smartlife.lizhicar.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseAnimDialogFragment
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.channel.VehicleConfigs
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.main2.FragmentType
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.utils.DialogUtils
import com.zentezo.smartlife.lizhicar.utils.FragmentFactory
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

class MineListContainerFragment : BaseAnimDialogFragment() {

    private var viewModel: MainViewModel2? = null
    /**
     * Set only by create; an instance built any other way keeps HistoryList and a null viewModel.
     */
    private var fragmentType: FragmentType = FragmentType.HistoryList
    /**
     * Holds the activity title taken in onStart so that onStop can put it back.
     */
    private var savedTitle: String? = ""
    companion object {

        /**
         * Writes viewModel and fragmentType straight into fields; nothing goes into the arguments
         * Bundle.
         */
        fun create(viewModel: MainViewModel2, fragmentType: FragmentType) = MineListContainerFragment().apply {
            this.viewModel = viewModel
            this.fragmentType = fragmentType
        }
    }
    /**
     * Space left for the side menu: zero on Lixiang, otherwise the side menu width. attrHeight
     * subtracts this value.
     */
    override fun verticalOffset(): Int {
        return if (ChannelManager.isLixiang()) {
            0
        } else {
            ViewLayoutProvider.getSideMenuWidth()
        }
    }

    override fun attrGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Lixiang is checked first and fills the parent. Named head units get a fixed height minus the
     * offset, so GqAm8 with a 120 px side menu gives 720 - 120 = 600. Other vehicles use the
     * screen height minus the offset.
     */
    override fun attrHeight(): Int {
        return if (ChannelManager.isLixiang()) {
            WindowManager.LayoutParams.MATCH_PARENT
        } else if (VehicleConfigs.isGqAm8()) {
            720 - verticalOffset()
        } else if (VehicleConfigs.isGqA20() || VehicleConfigs.isGqA26()){
            900 - verticalOffset()
        } else {
            ScreenUtils.getScreenSize(context)[1] - verticalOffset()
        }
    }

    override fun isNeedMiniPlayerFragment(): Boolean {
        return true
    }

    override fun supportClickPenetrate(): Boolean {
        return true
    }

    override fun animMode(): Int {
        return DEFAULT
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return  inflater.inflate(getLayoutId(), container, false)
    }
    override fun onDestroy() {
        super.onDestroy()
    }
    private fun getLayoutId(): Int {
        return com.zentezo.smartlife.lzbk.car.R.layout.fragment_mine_list_container
    }

    override fun onResume() {
        super.onResume()
        // Registers the page identifier on every resume, not only the first.
        SensorManager.registerPageDynamicProperties("mine")
    }

    override fun onStart() {
        super.onStart()
        // Taken before the title is overwritten below, which is what lets onStop restore it.
        savedTitle = activity?.title?.toString()
        // Runs after onViewCreated has filled tvPageName, so the title is the list name plus a
        // suffix. If the view is absent, the template inserts the text null instead.
        activity?.title = "${view?.findViewById<TextView>(R.id.tvPageName)?.text}页"

    }

    override fun onStop() {
        super.onStop()
        activity?.title  = savedTitle
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child is built from fragmentType and a viewModel that may be null.
        childFragmentManager.beginTransaction().let {
            it.replace(
                com.zentezo.smartlife.lzbk.car.R.id.flContainer, FragmentFactory.createFragment(fragmentType, viewModel)
            )
            it.commit()
        }
        this.view?.findViewById<TextView>(R.id.tvPageName)?.apply {
            // Any type other than the three named ones gets the last title.
            text = when (fragmentType) {
                FragmentType.HistoryList -> {
                    "最近收听"
                }
                FragmentType.CollectionList -> {
                    "我的收藏"
                }
                FragmentType.FollowList -> {
                    "我的订阅"
                }

                else -> {
                    "我的预约"
                }
            }

        }
        // Only the history list shows the clear row; it is set not clickable here before its
        // listener is attached below.
        if (fragmentType == FragmentType.HistoryList) {
            //最近收听
            this.view?.findViewById<LinearLayout>(R.id.llClear)?.apply {
                this.makeVisible()
                isClickable = false
            }
        } else {
            this.view?.findViewById<LinearLayout>(R.id.llClear)?.apply {
                this.makeGone()
            }
        }
        // Tapping the title row closes the dialog; the allowing-state-loss call does not throw if
        // state was already saved.
        this.view?.findViewById<LinearLayout>(R.id.llTitle)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        this.view?.findViewById<LinearLayout>(R.id.llClear)?.apply {
            setClickListener {
                // Confirm posts EVENT_CLEAR_HISTORY for whatever observes that key and closes the
                // dialog; cancel only closes it.
                DialogUtils.showCommonDialog(activity, "清空最近收听", "是否清空最近收听的记录？",
                "确定", "取消", { dialog ->
                    LiveEventBus.get().with("EVENT_CLEAR_HISTORY").postValue("")
                    dialog.dismiss()
                }, {
                    it.dismiss()
                })
            }
        }
        
        FragmentHook.create()?.onViewDestroyed(view, this)

        // Observed with this fragment as lifecycle owner. true enables llClear with the normal
        // text colour; false disables it and colours the icon and label with the logout button
        // colour.
        LiveEventBus.get().with("EVENT_CLEAR_BTN_WATCH", Boolean::class.java).observe(this) { enable ->
            if (enable) {
                this.view?.findViewById<LinearLayout>(R.id.llClear)?.isEnabled = true
                this.view?.findViewById<IconFontTextView>(R.id.ifClear)?.setTextColor(resources.getColor(ViewLayoutProvider.getTextColor()))
                this.view?.findViewById<TextView>(R.id.tvClear)?.setTextColor(resources.getColor(ViewLayoutProvider.getTextColor()))
            } else {
                this.view?.findViewById<LinearLayout>(R.id.llClear)?.isEnabled = false
                this.view?.findViewById<IconFontTextView>(R.id.ifClear)?.setTextColor(resources.getColor(ViewLayoutProvider.getLogoutButtonColor()))
                this.view?.findViewById<TextView>(R.id.tvClear)?.setTextColor(resources.getColor(ViewLayoutProvider.getLogoutButtonColor()))
            }
        }
        updateClearButtonMargin()

    }

    /**
     * The end margin is the channel's dimen plus the channel panel margin converted from dp. For
     * example, a 24 px dimen and a 10 dp margin at density 2 give 24 + 20 = 44 px.
     */
    private fun updateClearButtonMargin() {
        val baseEndMargin = if (ChannelManager.isLixiang()) {
            context?.resources?.getDimensionPixelSize(com.zentezo.smartlife.lzbk.car.R.dimen.history_clear_btn_end_margin_lx) ?: 0
        } else {
            context?.resources?.getDimensionPixelSize(com.zentezo.smartlife.lzbk.car.R.dimen.history_clear_btn_end_margin) ?: 0
        }

        val params = view?.findViewById<LinearLayout>(R.id.llClear)?.layoutParams as ViewGroup.MarginLayoutParams
        params.marginEnd = baseEndMargin + AutoSizeUtils.dp2px(context, ChannelManager.getChannelConfig().panelMargin.marginEnd)
        // Setting the params back applies the new margin on the next layout pass.
        view?.findViewById<LinearLayout>(R.id.llClear)?.layoutParams = params
    }
}

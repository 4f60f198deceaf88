/*
 * Shows one of two child screens, recommendations or categories, in one container and switches
 * between them from a two-position seek bar. Each child is created on its first selection, added
 * once to the container, and afterwards only detached and attached, so it keeps its state between
 * switches. `currentTag` blocks repeat switches, and each switch also recolors the two tab labels
 * to mark the selected one. `initView` wires the seek bar and theme button, sizes the logo margin
 * and then opens the recommendation tab. The host must call `setViewModel` before the category tab
 * is first chosen.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.found

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.zentezo.smartlife.lizhicar.base.BaseFragment
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.attachFragment
import com.zentezo.smartlife.lizhicar.ext.detachFragment
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.category.CategoryFragment
import com.zentezo.smartlife.lizhicar.ui.main2.IScrollFirst
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lzbk.car.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import me.jessyan.autosize.utils.AutoSizeUtils

@SensorsDataFragmentTitle(title = "发现页")
class FoundFragment : BaseFragment(), IScrollFirst {

    /**
     * Null until the recommendation tab is first chosen, then reused.
     */
    private var recommendFragment: FoundRecommendFragment? = null
    /**
     * Null until the category tab is first chosen; it receives the view model only when it is
     * created.
     */
    private var categoryFragment: CategoryFragment? = null
    private var viewModel: MainViewModel2? = null

    /**
     * -1 matches neither tab, so the first `switchFragment(4)` from `initView` is not skipped.
     */
    private var currentTag = -1

    override fun getLayoutResId() = R.layout.fragment_found

    override fun initData() {
    }

    /**
     * The end margin is the channel's dp value converted to pixels plus a fixed dimension. For
     * example, 20 px plus 16 px gives 36 px. It needs the inflated view, so it runs from
     * `initView`.
     */
    private fun updateLogoMargin() {
        val iv = view?.findViewById<ImageView>(com.zentezo.smartlife.lizhicar.R.id.iv_logo)
        iv?.let {
            val lp = it.layoutParams as ViewGroup.MarginLayoutParams
            val margin = AutoSizeUtils.dp2px(context, ChannelManager.getChannelConfig().channel.logoMarginDp)
            val endMargin = context?.resources?.getDimensionPixelSize(R.dimen.found_logo_end_margin) ?: 0
            // Only `marginEnd` changes; the other margins are kept.
            lp.marginEnd  = margin + endMargin
            // Assigning the params back makes the view lay itself out again with the new margin.
            it.layoutParams = lp
        }
    }

    /**
     * Adds the child through the parent's `fragmentManager`, not `childFragmentManager`, and only
     * while attached to an activity. `commit` runs later, not at once.
     */
    private fun addFragment(fragment: Fragment) {
        Logger2.infoSelf(this@FoundFragment, "addFragment:$fragment")
        if (activity != null) {
            fragmentManager?.beginTransaction()?.let { fragmentTransaction ->
                fragmentTransaction.add(R.id.flFoundContainer, fragment)
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * The tab changes only when the touch is released: progress 0 opens recommendations and any
     * other value opens categories. Changes made while dragging are ignored.
     */
    private fun setupTabSeekBar() {
        view?.findViewById<SeekBar>(com.zentezo.smartlife.lizhicar.R.id.tabSeekBar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Logger2.infoSelf(this, "onStopTrackingTouch")
                if (seekBar.progress == 0) switchFragment(4)
                else switchFragment(5)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    private fun switchFragment(tag: Int) {
        Logger2.infoSelf(this, "switchFragment,tag=$tag")

        // Choosing the shown tab again does nothing, so it does not re-attach or recolor.
        if (currentTag == tag) {
            Logger2.infoSelf(this, "mCurrentShowingTag == tag")
            return
        }

        // This default color is kept on special channels; other channels replace it with the
        // themed color for the selected label.
        var themeRes: Int = R.color.white_80
        when (tag) {
            // recommend tab
            4 -> {
                // The fragment is added once, and later switches only attach and detach it.
                if (recommendFragment == null) {
                    recommendFragment = FoundRecommendFragment()
                    addFragment(recommendFragment!!)
                }
                // The view model is passed on every switch to this tab, so a later `setViewModel`
                // reaches it the next time the tab is shown.
                recommendFragment?.setMainViewModel(viewModel)
                detachFragment(categoryFragment)
                attachFragment(recommendFragment)
                if (!ChannelManager.isSpecialChannel()) themeRes = R.color.color_d_002278_n_white

                view?.findViewById<TextView>(com.zentezo.smartlife.lizhicar.R.id.tvRecommend)
                    ?.setTextColor(activity?.resources!!.getColor(themeRes))

                view?.findViewById<TextView>(com.zentezo.smartlife.lizhicar.R.id.tvCategory)
                    ?.setTextColor(activity?.resources!!.getColor(R.color.color_d_909aaa_n_white_40))

            }

            // category tab
            5 -> {
                // `viewModel!!` requires `setViewModel` to have been given a non-null value before
                // this tab is first opened.
                if (categoryFragment == null) {
                    categoryFragment = CategoryFragment.newInstance(
                        viewModel!!
                    ).also { addFragment(it) }
                }
                detachFragment(recommendFragment)
                attachFragment(categoryFragment)
                if (!ChannelManager.isSpecialChannel()) themeRes = R.color.color_d_002278_n_white
                view?.findViewById<TextView>(com.zentezo.smartlife.lizhicar.R.id.tvCategory)
                    ?.setTextColor(activity?.resources!!.getColor(themeRes))

                view?.findViewById<TextView>(com.zentezo.smartlife.lizhicar.R.id.tvRecommend)
                    ?.setTextColor(activity?.resources!!.getColor(R.color.color_d_909aaa_n_white_40))
            }
        }
        // Recorded only after the switch, so the early return compares against the tab actually
        // shown.
        currentTag = tag
    }

    private fun initListener() {
        // Toggles night mode for the whole app: YES becomes NO, and any other mode, including
        // following the system, becomes YES.
        view?.findViewById<View>(R.id.btnChangeTheme)?.let {
            it.setClickListener {
                val mode = if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.MODE_NIGHT_NO
                } else {
                    AppCompatDelegate.MODE_NIGHT_YES
                }
                AppCompatDelegate.setDefaultNightMode(mode)
            }
        }

    }

    /**
     * The value is read later, when a tab is switched, not here.
     */
    fun setViewModel(viewModel: MainViewModel2?) {
        this.viewModel = viewModel
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupTabSeekBar()
        initListener()
        updateLogoMargin()
        switchFragment(4)
    }

    /**
     * `onResume` does not run when the fragment is only shown or hidden, so the analytics page
     * properties are registered again here as well.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            SensorManager.registerPageDynamicProperties("discover", "discover")
        }
    }

    override fun onResume() {
        super.onResume()
        SensorManager.registerPageDynamicProperties("discover", "discover")
    }

    /**
     * Only the recommendation screen scrolls, and only while visible; on the category tab this
     * does nothing.
     */
    override fun scrollToFirst() {
        recommendFragment?.let {
            if (it.isVisible) {
                it.scrollToTop()
            }
        }
    }

}

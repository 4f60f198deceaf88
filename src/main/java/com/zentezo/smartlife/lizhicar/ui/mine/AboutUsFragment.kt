/*
 * Presents an about screen as a full-width dialog: a list of document titles read from the
 * about_us_item string array, the app version, and an exit row that dismisses it. Tapping a title
 * opens a privacy dialog whose type depends on the row's position, so the array order and the when
 * branches in onItemClick must stay aligned. On the Gq channel only, long-pressing the logo
 * reveals the vehicle model in tvDisplay. A LoginVm is created lazily, asked for user info once
 * the view exists, and removed as a lifecycle observer in onDestroy.
 */
package com.zentezo.smartlife.lizhicar.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseAnimDialogFragment
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.channel.VehicleConfigs
import com.zentezo.smartlife.lizhicar.ext.getAppVersion
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.login.LoginVm
import com.zentezo.smartlife.lizhicar.ui.privacy.PrivacyContentDialogFragment
import com.zentezo.smartlife.lizhicar.ui.privacy.showPrivacyDialog
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

@SensorsDataFragmentTitle(title = "关于我们页")
class AboutUsFragment : BaseAnimDialogFragment(),
    OnItemClickListener {

    /**
     * Created on first use in onViewCreated; because it is tied to the fragment instance, the same
     * adapter is reattached if the view is created again.
     */
    private val mAdapter by lazy {
        AboutUsAdapter()
    }
    private val mLoginVm by lazy {
        ViewModelProvider(this).get(LoginVm::class.java)
    }

    override fun animMode(): Int = NONE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ViewLayoutProvider.getAboutUsLayout(), container, false)
    }

    override fun onStart() {
        // Width is set before super.onStart, which shows the dialog, so the window opens at full
        // width; the height keeps whatever the window already has.
        dialog?.window?.attributes?.apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
        }
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearLayout>(R.id.llExit)?.setOnClickListener {
            onExitClick(it)
        }

        view.findViewById<RecyclerView>(R.id.rvAboutUs)?.layoutManager = LinearLayoutManager(activity)
        // When the fragment has no activity the chain yields null and the list stays empty.
        activity?.resources?.getStringArray(com.zentezo.smartlife.lzbk.car.R.array.about_us_item)?.toList()?.let {
            mAdapter.replaceData(it)
        }
        mAdapter.setOnItemClickListener(this)
        view.findViewById<RecyclerView>(R.id.rvAboutUs)?.adapter = mAdapter

        view.findViewById<TextView>(R.id.tvAppVersion)?.text = "版本号${activity?.let {
            it.getAppVersion()
        }}"

        // The callback is empty, so nothing on this screen reacts to the result.
        mLoginVm.getUserInfo {}

        FragmentHook.create()?.onViewCreated(view, this)

        if(ChannelManager.isGq()){
            view.findViewById<ImageView>(R.id.ivLogo)?.setOnLongClickListener {
                onVersionLongClick(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        SensorManager.registerPageDynamicProperties("mine")
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        activity?.apply {
            // Example: position 1 opens TYPE_FEEDBACK, and any position from 3 upward falls
            // through to TYPE_SERVICE.
            when (position) {
                0 -> showPrivacyDialog(PrivacyContentDialogFragment.TYPE_PRIVACY)
                1 -> showPrivacyDialog(PrivacyContentDialogFragment.TYPE_FEEDBACK)
                2 -> showPrivacyDialog(PrivacyContentDialogFragment.TYPE_RULE)
                else -> showPrivacyDialog(PrivacyContentDialogFragment.TYPE_SERVICE)
            }
        }
    }

    private fun onExitClick(view: View) {
        dismissAllowingStateLoss()
    }

    // Shows the current vehicle model in the fragment's display label
    private fun onVersionLongClick(view: View):Boolean {
        this.view?.findViewById<TextView>(R.id.tvDisplay)?.apply {
            this.makeVisible()
            text = "当前车型: ${VehicleConfigs.getVehicleName()}"
        }
        // Returning true consumes the long press so no regular click is delivered afterwards.
        return true
    }

    override fun onDestroy() {
        lifecycle.removeObserver(mLoginVm)
        super.onDestroy()
    }
}

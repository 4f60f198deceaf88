/*
 * A dialog fragment that lets the user pick one of five playback speeds with a seek bar whose
 * positions 0 to 4 map to five text labels. On view creation it reads the saved "play_speed" value
 * from MMKV, turns it into an index with PlaybackSpeed.speedToIndex and highlights that label.
 * Each seek bar change re-runs the same highlighting. When the drag ends, the index is converted
 * back to a speed and handed to the callback from setCallback, and the dialog dismisses itself 350
 * ms later. Its size and gravity depend on ChannelManager.isCenterDialogChannel().
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseAnimDialogFragment
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.utils.PlaybackSpeed
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import me.jessyan.autosize.utils.AutoSizeUtils

@SensorsDataFragmentTitle(title = "倍速设置页")
class SpeedDialog : BaseAnimDialogFragment() {

    /**
     * Built lazily and tied to this fragment through LifecycleHandler; it only schedules the
     * delayed dismiss after a speed is chosen.
     */
    private val mHandler by lazy {
        LifecycleHandler(this)
    }

    /**
     * 文字大小
     */
    private val normalTextSize = ViewLayoutProvider.getItemSpacing(true)
    /**
     * Unselected labels take the size from getItemSpacing(true), and the highlighted label takes
     * the size from getItemSpacing(false).
     */
    private val selectedTextSize = ViewLayoutProvider.getItemSpacing(false)

    /**
     * 文字颜色
     */
    private val normalColorRes =
        if (ChannelManager.isCenterDialogChannel()) com.zentezo.smartlife.lzbk.car.R.color.white_40 else com.zentezo.smartlife.lzbk.car.R.color.color_d_9caabb_n_a2a2a2
    /**
     * Both colour choices are made once, when the fragment is constructed, so a channel change
     * after that does not recolour an open dialog.
     */
    private val selectedColorRes =
        if (ChannelManager.isCenterDialogChannel()) com.zentezo.smartlife.lzbk.car.R.color.white_80 else com.zentezo.smartlife.lzbk.car.R.color.white

    /**
     * Stays null until setCallback is called; a null callback means a finished drag still closes
     * the dialog but reports no speed.
     */
    private var speedCallback: ((Float) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(com.zentezo.smartlife.lzbk.car.R.layout.dialog_speed, container, false)
    }


    override fun onResume() {
        super.onResume()
        // Tags the page with the same "audio" key and value each time the dialog resumes.
        SensorManager.registerPageDynamicProperties("audio", "audio")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When nothing is stored, the default string "1.0" is parsed, so 1.0 goes through
        // speedToIndex; a stored string that is not a number makes toFloat throw here.
        val currentSpeed =
            PlaybackSpeed.speedToIndex(getMmkvValue(key = "play_speed", "1.0").toFloat())
        // Runs after super.onViewCreated so that view and its child labels can be found.
        selectSpeed(currentSpeed)

        // The listener is attached after the first selectSpeed call, but selectSpeed sets the seek
        // bar progress itself, so the first highlighting does not depend on the listener.
        initListener()
    }

    /**
     * Highlights one label and resets the other four, then moves the seek bar to the same index.
     * It uses the non-null view and context, so it may only be called while the view exists.
     */
    private fun selectSpeed(index: Int) {
        Logger2.infoSelf(this, "selectSpeed = $index")
        // The mapping runs in reverse: index 0 highlights tvSpeed4, 1 highlights tvSpeed3, 2
        // highlights tvSpeed2, 3 highlights tvSpeed1 and 4 highlights tvSpeed0.
        when (index) {
            // Each branch sets the colour and text size of all five labels, so no earlier
            // highlight survives a change of index.
            0 -> {
                context!!.apply {
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!
                        .setTextColor(ContextCompat.getColor(this, selectedColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!.textSize = selectedTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!.textSize = normalTextSize
                }
            }

            1 -> {
                context!!.apply {
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!
                        .setTextColor(ContextCompat.getColor(this, selectedColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!.textSize = selectedTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!.textSize = normalTextSize
                }
            }

            2 -> {
                context!!.apply {
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!
                        .setTextColor(ContextCompat.getColor(this, selectedColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!.textSize = selectedTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!.textSize = normalTextSize
                }
            }

            3 -> {
                context!!.apply {
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!
                        .setTextColor(ContextCompat.getColor(this, selectedColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!.textSize = selectedTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!.textSize = normalTextSize
                }
            }

            4 -> {
                context!!.apply {
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!
                        .setTextColor(ContextCompat.getColor(this, selectedColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed0)!!.textSize = selectedTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed1)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed2)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed3)!!.textSize = normalTextSize

                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!
                        .setTextColor(ContextCompat.getColor(this, normalColorRes))
                    view!!.findViewById<IconFontTextView>(R.id.tvSpeed4)!!.textSize = normalTextSize
                }
            }

            else -> {
                // An index outside 0 to 4 leaves every label as it was, but the seek bar progress
                // is still set below.
                Logger2.warnSelf(this, "change speed failed")
            }
        }
        // When this runs from onProgressChanged, the progress already equals index, so this line
        // only matters for the first call from onViewCreated.
        view!!.findViewById<AppCompatSeekBar>(R.id.seekbar)!!.progress = index
    }

    /**
     * Attaches the seek bar listener that drives both live highlighting and the final choice.
     */
    private fun initListener() {
        view!!.findViewById<AppCompatSeekBar>(R.id.seekbar)!!.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Highlights on every progress change, whether it comes from a drag or from code, so
            // the labels follow the thumb while it moves.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                selectSpeed(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The speed is reported only when the drag ends, not on each intermediate position.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Disabling the seek bar blocks a second drag during the 350 ms before dismissal,
                // so the callback fires once per dialog.
                seekBar.isEnabled = false
                // Reads the final position, for example index 2, and converts it to a float speed
                // with PlaybackSpeed.indexToSpeed.
                val speed = PlaybackSpeed.indexToSpeed(seekBar.progress)
                // The dialog does not save the new speed itself; the callback receiver decides
                // what to do with it.
                speedCallback?.invoke(speed)
                // The 350 ms delay keeps the new highlight on screen before the dialog closes, and
                // posting through the lifecycle handler ties the dismiss to this fragment.
                mHandler.postDelayed({
                    dismiss()
                }, 350)
            }

        })
    }

    /**
     * Should be called before the user can finish a drag, because the callback is read at the
     * moment the drag ends.
     */
    fun setCallback(callback: (Float) -> Unit) {
        this.speedCallback = callback
    }

    /**
     * Tells BaseAnimDialogFragment to use its DEFAULT animation mode.
     */
    override fun animMode(): Int {
        return DEFAULT
    }

    /**
     * Asks the base dialog to draw its background cover behind this dialog.
     */
    override fun showBackgroundCover(): Boolean = true

    /**
     * On center-dialog channels the height is fixed at 299 dp, converted to pixels by
     * AutoSizeUtils; otherwise the base class height is used.
     */
    override fun attrHeight(): Int {
        return if (ChannelManager.isCenterDialogChannel()) AutoSizeUtils.dp2px(context, 299f) else super.attrHeight()
    }

    /**
     * The width is always taken from ViewLayoutProvider.getBottomBarHeight, whatever the channel.
     */
    override fun attrWidth(): Int = ViewLayoutProvider.getBottomBarHeight(context)
    /**
     * Center-dialog channels show the dialog centred; other channels keep the base class gravity.
     */
    override fun attrGravity(): Int {
        return if (ChannelManager.isCenterDialogChannel()) Gravity.CENTER else super.attrGravity()
    }
}

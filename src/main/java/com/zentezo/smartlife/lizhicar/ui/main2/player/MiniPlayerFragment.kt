/*
 * Hosts either the mini audio player or the mini live player in one container. Bus events and
 * play-state changes from the shared view model both lead into `switchFragment`, which replaces
 * the shown child with a reused instance. Switching to the audio player also schedules a delayed
 * resume or start of playback. `initView` opens the live player while in a live room and the audio
 * player otherwise.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.player

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseFragment
import com.zentezo.smartlife.lizhicar.bean.live.MiniPlayerSwitch
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomFragment
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lzbk.car.R
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen

@SensorsDataIgnoreTrackAppViewScreen
class MiniPlayerFragment : BaseFragment() {

    private var audioPlayerFragment: MiniAudioPlayerFragment? = null
    private var livePlayerFragment: MiniLivePlayerFragment? = null

    private var currentTag = -1

    /**
     * Taken from the application when the fragment is constructed. If it is null, no play-state
     * observer is registered and the delayed resume does nothing.
     */
    private var viewModel: MainViewModel2? = MainApplication.mainViewModel

    /**
     * The handler is built only on first use, with this fragment as its owner.
     */
    private val handlerLazy = lazy { LifecycleHandler(this) }

    /**
     * One shared `Runnable` instance lets `removeCallbacks` find and cancel an earlier posting.
     */
    private val resumePlayTask = Runnable { resumePlay(this) }

    /**
     * Each call restarts a 500 ms wait, so bursts of calls collapse into one run. For example,
     * calls at 0 ms and 200 ms produce a single resume at 700 ms.
     */
    private fun scheduleResumePlay() {
        getMHandler().removeCallbacks(resumePlayTask)
        getMHandler().postDelayed(resumePlayTask, 500L)
    }

    /**
     * `audioPlayer` true opens the audio player and asks for resume; false opens the live player.
     */
    private fun onMiniPlayerSwitch(mps: MiniPlayerSwitch) {
        Logger2.infoSelf(this@MiniPlayerFragment, "EVENT_KEY_MINI_PLAYER_SWITCH,audioPlayer=" + mps.audioPlayer)
        if(mps.audioPlayer){
            switchFragment(6, true)
        }else{
            switchFragment(7, false)
        }
    }

    /**
     * Codes 5, 3 and 4 switch to the audio player with `resumePlay` false; other codes and null
     * are ignored.
     */
    private fun onPlayStateChanged(integer: Int?) {
        // 状态变化整体处理
        if(integer == 5 || integer == 3 || integer == 4){
            switchFragment(6, false)
        }
    }

    /**
     * Skipped while in a live room. If the player is ready and paused, playback resumes; otherwise
     * auto-play is enabled and playback starts again.
     */
    private fun resumePlay(fragment: MiniPlayerFragment) {
        Logger2.infoSelf(fragment, "resumePlayRunnable")

        if (LiveRoomFragment.isInRoom()) {
            Logger2.infoSelf(fragment, "resumePlayRunnable,ignore,isLiving=true")
            return
        }

        fragment.apply {
            viewModel?.let {
                if (it.isPlayerReady() && LocalPlayer.isPaused) {
                    it.resumePlay()
                } else {
                    it.canAutoPlay = true
                    it.startPlay()
                }
            }
        }
    }

    fun getMHandler(): LifecycleHandler {
        return handlerLazy.value
    }

    override fun initData() {
        Logger2.infoSelf(this@MiniPlayerFragment, "initData")

        // Bound to this fragment as lifecycle owner.
        LiveEventBus.get().with("EVENT_MINI_PLAYER_SWITCH", MiniPlayerSwitch::class.java).observe2(this@MiniPlayerFragment){
            onMiniPlayerSwitch(it)
        }

        viewModel?.let{ vm->
            vm.playStatusChangeResult.observe(this@MiniPlayerFragment, Observer { integer -> onPlayStateChanged(integer) })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (LiveRoomFragment.isInRoom())
            switchFragment(7, false)
        else
            switchFragment(6,false)

        Logger2.debugSelf(this@MiniPlayerFragment, "initView:$this")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logger2.infoSelf(this@MiniPlayerFragment, "onAttach")
    }

    override fun onDetach() {
        super.onDetach()
        Logger2.infoSelf(this@MiniPlayerFragment, "onDetach")
    }

    override fun getLayoutResId() = R.layout.fragment_mini_player

    private fun addChildFragment(fragment: Fragment) {
        Logger2.infoSelf(this@MiniPlayerFragment, "addFragment:$fragment")

         // `replace` keeps only one child in the container, and the child manager ties both
         // players to this fragment.
         childFragmentManager.beginTransaction().let { fragmentTransaction ->
                fragmentTransaction.replace(R.id.flMiniAudioLivePlayerContainer, fragment)
                fragmentTransaction.commit()
            }
    }

    private fun switchFragment(tag: Int, resumePlay: Boolean) {
        Logger2.infoSelf(
            this@MiniPlayerFragment,
            "switchFragment,tag=$tag,this=$this}，resumePlay=$resumePlay"
        )

        // When the tab is already shown, nothing is replaced. Only the audio tab with `resumePlay`
        // true schedules a resume again.
        if (currentTag == tag) {
            Logger2.infoSelf(this@MiniPlayerFragment, "mCurrentShowingTag == tag = $tag")
            if (tag == 6 && resumePlay) scheduleResumePlay()
            return
        }

        when (tag) {
            // audio player
            6 -> {
                if (audioPlayerFragment == null) {
                    audioPlayerFragment = MiniAudioPlayerFragment()
                }
                addChildFragment(audioPlayerFragment!!)
                // This scheduling happens on every switch to audio, whatever `resumePlay` is; the
                // flag matters only when audio is already shown.
                scheduleResumePlay()
            }

            // live player
            7 -> {
                if (livePlayerFragment == null) {
                    livePlayerFragment = MiniLivePlayerFragment()
                }
                // The live player gets the view model every time it is shown.
                livePlayerFragment?.attachMainViewModel(mainViewModel = viewModel)
                addChildFragment(livePlayerFragment!!)
            }
        }
        currentTag = tag
    }
}

/*
 * Drives the main screen's Found page from its switch to a category tag and then a played program,
 * against the test server. The test slides the switch with real touch events and waits for the
 * category fragment and its tag list. It taps the first tag, waits for that tag's detail fragment,
 * then taps a free program that is not already playing and waits for the main view model to report
 * it. MainScreen.close() after each test ends the screen and clears the shared state that the next
 * launch needs fresh.
 */
package com.zentezo.smartlife.lizhicar.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ui.MainScreen.click
import com.zentezo.smartlife.lizhicar.ui.MainScreen.waitUntil
import com.zentezo.smartlife.lizhicar.ui.category.CategoryDetailFragment
import com.zentezo.smartlife.lizhicar.ui.category.CategoryFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Found page's category switch: the tag grid, a tag's programs, and playing one. */
@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    @After
    fun close() = MainScreen.close()

    /** Slides the Found page's recommend/category switch to its category end, as a finger does. */
    private fun slideToCategory(bar: SeekBar) {
        // The drag runs along the bar's vertical middle from x 1 to its last pixel (on a 200 px
        // bar, from 1 to 199), with event times 50 ms apart, ending at the far end of the switch.
        val y = bar.height / 2f
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.width - 1f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.width - 1f, y, 0))
        // Idles so the switch's change can swap in the category fragment before the wait below.
        MainScreen.idle()
    }

    @Test
    fun aTagOfTheGridListsItsProgramsAndATapPlaysOne() {
        MainScreen.connect()
        putMmkvValue("show_privacy_dialog", false)
        val activity = MainScreen.launch()
        val fm = activity.supportFragmentManager
        slideToCategory(activity.findViewById(R.id.tabSeekBar)!!)
        // Waits for a CategoryFragment that also has a view, since the fragment can be added
        // before its view exists.
        assertTrue(waitUntil { fm.fragments.any { it is CategoryFragment && it.view != null } })
        val category = fm.fragments.first { it is CategoryFragment } as CategoryFragment
        val grid = category.v<RecyclerView>(R.id.rvTags)
        // Waits until the adapter holds exactly three tags, then checks their names and order
        // against what the server serves.
        assertTrue(waitUntil { (grid.adapter as BaseQuickAdapter<*, *>).data.size == 3 })
        val tags = (grid.adapter as BaseQuickAdapter<*, *>).data.map { (it as RecommandTag).name }
        assertEquals(listOf("热门", "每周推荐", "新播客"), tags)
        // The loading view must be hidden once the tags are in.
        assertFalse("spinner over the tags", category.v<View>(R.id.loadingView).isShown)

        click(MainScreen.row(grid, 0))
        // The detail fragment is added to the category's child manager under the tag's own name.
        val detail = MainScreen.shown<CategoryDetailFragment>(category.childFragmentManager, "热门")
        assertEquals("热门", detail.v<TextView>(R.id.tvTagName).text.toString())
        val programs = detail.v<RecyclerView>(R.id.rvSelectTagPrograms)
        assertTrue(waitUntil { (programs.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() })
        // a free program other than the one the app started with; the player goes on from it once
        // its short audio ends
        val items = (programs.adapter as BaseQuickAdapter<*, *>).data.map { it as RecommandItem }
        val player = MainApplication.mainViewModel!!
        // Paid programs and the one already playing are skipped, so the tap causes a change the
        // wait below can see.
        val pick = items.indexOfFirst { !it.voiceInfo.shouldPay() && it.voiceInfo.voiceId != player.mCurrentPlayingVoiceId }
        click(MainScreen.row(programs, pick))
        // Both the picked program and any after it in the list are accepted, since the player
        // moves on once the short audio ends; on failure the message shows what was playing.
        assertTrue("playing ${player.mCurrentPlayingTag} ${player.mCurrentPlayingVoiceId}",
            waitUntil { player.mCurrentPlayingTag == "热门" && player.mCurrentPlayingVoiceId in items.drop(pick).map { it.voiceInfo.voiceId } })
    }
}

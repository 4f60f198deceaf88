/*
 * Checks the Mine page's signed-in header and its About us tile against the server. The header
 * test reports listening time through ProbeViewModel while signed in, then opens the page and
 * reads the hours, minutes and user name in header row 0, and the five tile labels below it. The
 * About test opens tile 5 and follows one of its rows into the policy text dialog, whose body is
 * fetched from the server.
 */
package com.zentezo.smartlife.lizhicar.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.bean.v2.ReportListenTimeItemVo
import com.zentezo.smartlife.lizhicar.network.ProbeViewModel
import com.zentezo.smartlife.lizhicar.ui.MainScreen.click
import com.zentezo.smartlife.lizhicar.ui.MainScreen.mineItem
import com.zentezo.smartlife.lizhicar.ui.MainScreen.waitUntil
import com.zentezo.smartlife.lizhicar.ui.mine.AboutUsFragment
import com.zentezo.smartlife.lizhicar.ui.privacy.PrivacyContentDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Mine page: the signed-in header with the listening time, the tiles, and About us. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    @After
    fun close() = MainScreen.close()

    @Test
    fun theHeaderShowsTheUserAndTheTimeListenedAndTheTilesFollow() {
        MainScreen.connect()
        // Starting signed out means the login below begins from a known state, whatever an earlier
        // test left behind.
        if (LoginManager.isLoggedIn) LoginManager.logout()
        MainScreen.login("13800009101")
        // what the player reports after an hour and two minutes of listening
        val report = ProbeViewModel().run { reportListenTime(listOf(ReportListenTimeItemVo("1001", "2001", 3720))) }
        assertTrue(report.success)

        val (_, mine) = MainScreen.openMine()
        // The test polls on the hours field because the header fills in only after the page has
        // fetched the time.
        assertTrue(waitUntil { mineItem(mine, 0).v<TextView>(R.id.tvTimeHours).text == "01" })
        val header = mineItem(mine, 0)
        assertEquals("02", header.v<TextView>(R.id.tvTimeMinutes).text)
        // The name shown ends with the last four digits of the phone used to log in.
        assertEquals("用户9101", header.v<TextView>(R.id.tvUserName).text)
        // Position 0 is the header, so the tiles are at positions 1 to 5.
        val tiles = (1..5).map { mineItem(mine, it).v<TextView>(R.id.tvTagName).text.toString() }
        assertEquals(listOf("最近收听", "我的订阅", "我的预约", "我的收藏", "关于我们"), tiles)
    }

    @Test
    fun aboutUsShowsTheVersionAndOpensThePolicies() {
        val (activity, mine) = MainScreen.openMine()
        click(mineItem(mine, 5))
        val about = MainScreen.shown<AboutUsFragment>(mine.childFragmentManager, "AboutUsFragment")
        // The pattern takes a label followed by dot-separated numbers, so the check holds for any
        // version number.
        assertTrue(about.v<TextView>(R.id.tvAppVersion).text.matches(Regex("版本号\\d+(\\.\\d+)*")))
        val items = about.v<RecyclerView>(R.id.rvAboutUs)
        // The adapter's data is the list of label strings themselves.
        assertEquals(listOf("隐私政策", "意见反馈", "平台规则", "用户服务协议"), (items.adapter as BaseQuickAdapter<*, *>).data)
        // The label in row 1 and the title of the dialog it opens are different texts, so each is
        // asserted on its own.
        assertEquals("《意见反馈》", MainScreen.row(items, 1).v<TextView>(R.id.tvItemName).text)
        click(MainScreen.row(items, 1))
        val text = MainScreen.shown<PrivacyContentDialogFragment>(activity.supportFragmentManager, "PrivacyDialog")
        assertEquals("《版权投诉指引》", text.v<TextView>(R.id.tvTitle).text.toString())
        // The body text comes from the server, so the test waits for it rather than reading it at
        // once.
        assertTrue(waitUntil { text.v<TextView>(R.id.tvPrivacy).text.toString() == "版权投诉：请写明作品与权利证明。" })
    }
}

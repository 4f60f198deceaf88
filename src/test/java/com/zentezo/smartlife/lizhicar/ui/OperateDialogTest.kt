package com.zentezo.smartlife.lizhicar.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.Banner
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ui.MainScreen.click
import com.zentezo.smartlife.lizhicar.ui.MainScreen.waitUntil
import com.zentezo.smartlife.lizhicar.ui.login.LoginDialogFragment
import com.zentezo.smartlife.lizhicar.ui.main2.found.FoundRecommendFragment
import com.zentezo.smartlife.lizhicar.ui.operate.OperateDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An operational event opened from the Found banner: signing up needs a login, then shows the success status, which closes itself. */
@RunWith(RobolectricTestRunner::class)
class OperateDialogTest {

    @After
    fun close() = MainScreen.close()

    /** A start asks for the current event (an empty id) and raises it over the main screen. */
    @Test
    fun aStartRaisesTheCurrentEvent() {
        MainScreen.connect()
        if (LoginManager.isLoggedIn) LoginManager.logout()
        putMmkvValue("show_privacy_dialog", false)
        val main = MainScreen.launch().supportFragmentManager.findFragmentByTag("MainFragment")!!
        val event = MainScreen.shown<OperateDialogFragment>(main.childFragmentManager, "OperateDialogFragment")
        assertTrue(waitUntil { event.v<TextView>(R.id.tvEventTitle).text == "收听打卡" })
    }

    @Test
    fun theBannersEventSignsUpAfterLoginAndClosesItself() {
        MainScreen.connect()
        if (LoginManager.isLoggedIn) LoginManager.logout()
        putMmkvValue("show_privacy_dialog", false)
        putMmkvValue("login_agree", true)
        val activity = MainScreen.launch()
        val fm = activity.supportFragmentManager
        assertTrue(waitUntil { fm.fragments.any { it is FoundRecommendFragment && it.view != null } })
        val found = fm.fragments.first { it is FoundRecommendFragment }
        val banner = found.requireView().findViewById<Banner<*, *>>(R.id.recommendBanner)!!
        assertTrue(waitUntil { banner.realCount == 3 })
        // the third banner is the event's: turn to it and tap it
        // (its page in the looping pager; the pager's current one may be a loop edge mid-turn, and the banner turns on
        // by itself as the frames move the clock, so it is turned to the page until the page is laid out)
        val page = (0 until banner.adapter.itemCount).last { banner.adapter.getRealPosition(it) == 2 }
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        assertTrue(waitUntil {
            banner.setCurrentItem(page, false)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            pages.findViewHolderForAdapterPosition(page) != null
        })
        click(pages.findViewHolderForAdapterPosition(page)!!.itemView)
        val event = MainScreen.shown<OperateDialogFragment>(found.childFragmentManager, "OperateDialogFragment")
        assertTrue(waitUntil { event.v<TextView>(R.id.tvEventTitle).text == "收听打卡" })
        assertEquals("登录参加", event.v<TextView>(R.id.btnRegister).text.toString())

        click(event.v<View>(R.id.btnRegister))
        val login = MainScreen.shown<LoginDialogFragment>(fm, "loginDialog")
        val field = login.v<EditText>(R.id.etPhoneNumber)
        field.setText("13800009201")
        click(login.v<View>(R.id.btnGetVerifyCode))
        assertTrue(waitUntil { field.hint == "请输入验证码" })
        field.setText("112233")
        assertTrue(waitUntil { event.v<View>(R.id.vsStatus).visibility == View.VISIBLE })
        assertEquals("报名成功", event.v<TextView>(R.id.tvStatusTitle).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertTrue(waitUntil { found.childFragmentManager.findFragmentByTag("OperateDialogFragment") == null })
    }
}

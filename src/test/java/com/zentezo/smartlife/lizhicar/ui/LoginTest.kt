/*
 * Drives SMS login and logout from the Mine page's header against the test server, along with the
 * inputs a login refuses. loggedOut() runs before each test: it connects to the server, ends any
 * session that is still open and stores the agreement as not given, so each test opens Mine logged
 * out. Tests then tap through the real views via MainScreen and wait on view text, on toasts or on
 * the login view model's live data.
 */
package com.zentezo.smartlife.lizhicar.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ui.login.LoginDialogFragment
import com.zentezo.smartlife.lizhicar.ui.mine.MineListContainerFragment
import com.zentezo.smartlife.lizhicar.ui.MainScreen.click
import com.zentezo.smartlife.lizhicar.ui.MainScreen.mineItem
import com.zentezo.smartlife.lizhicar.ui.MainScreen.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** SMS login from the Mine header, user info, logout, and the refusals on the way. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun loggedOut() {
        MainScreen.connect()
        // Logs out only when a session is present, so every test starts from the logged-out
        // header.
        if (LoginManager.isLoggedIn) LoginManager.logout()
        // Stored as not agreed, so the first test has to tick the box; the other two store it as
        // agreed to skip that step.
        putMmkvValue("login_agree", false)
    }

    private fun text(dialog: LoginDialogFragment, id: Int) =
        dialog.v<TextView>(id).text.toString()

    @After
    fun close() = MainScreen.close()

    @Test
    fun smsLoginFromTheMineHeaderThenLogout() {
        val (activity, mine) = MainScreen.openMine()
        assertEquals("登录发现精彩", mineItem(mine, 0).v<TextView>(R.id.tvUserName).text)
        // While logged out, the header's action button opens the login dialog.
        click(mineItem(mine, 0).v<View>(R.id.btnAction))
        val login = MainScreen.shown<LoginDialogFragment>(activity.supportFragmentManager, "loginDialog")
        val field = login.v<EditText>(R.id.etPhoneNumber)
        field.setText("13800005555")
        // no code before the agreement box is ticked
        click(login.v<View>(R.id.btnGetVerifyCode))
        assertTrue(toastShown("需要同意《用户协议》和《隐私条款》后即可登录"))
        click(login.v<View>(R.id.ifCheckBox))
        click(login.v<View>(R.id.btnGetVerifyCode))
        assertTrue(waitUntil { field.hint == "请输入验证码" })
        // Right after a code is sent, the button shows the full 60 s count and is disabled.
        assertEquals("重新获取(60s)", text(login, R.id.btnGetVerifyCode))
        assertFalse(login.v<TextView>(R.id.btnGetVerifyCode).isEnabled)
        // the 60 s countdown gives the button back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // 61 s of looper time runs the whole countdown, with one second to spare.
        assertEquals("重新获取", text(login, R.id.btnGetVerifyCode))
        assertTrue(login.v<TextView>(R.id.btnGetVerifyCode).isEnabled)

        // Typing the six-digit code is enough: the dialog closes and the login completes with no
        // button press.
        field.setText("246810")
        assertTrue(waitUntil { login.view == null && LoginManager.isLoggedIn })
        assertEquals("13800005555", LoginManager.lastLoginPhone)
        assertTrue(waitUntil { mineItem(mine, 0).v<TextView>(R.id.tvUserName).text == "用户5555" })
        // The header's id text shows the phone's first three and last four digits with the middle
        // masked, and the name ends with the same last four digits.
        assertEquals("FM138****5555", mineItem(mine, 0).v<TextView>(R.id.tvUserId).text)

        // logout: the confirm dialog, the server's logout, then the header goes back
        click(mineItem(mine, 0).v<View>(R.id.btnAction))
        // The confirm dialog is found by its question text.
        click(MainScreen.confirmDialog(activity, "确认退出登录？").v<View>(R.id.btnConfirm))
        assertTrue(waitUntil { !LoginManager.isLoggedIn })
        assertTrue(waitUntil { mineItem(mine, 0).v<TextView>(R.id.tvUserName).text == "登录发现精彩" })
    }

    @Test
    fun wrongPhoneAndWrongCodeAreRefused() {
        putMmkvValue("login_agree", true)
        val (activity, mine) = MainScreen.openMine()
        click(mineItem(mine, 0).v<View>(R.id.btnAction))
        val login = MainScreen.shown<LoginDialogFragment>(activity.supportFragmentManager, "loginDialog")
        val field = login.v<EditText>(R.id.etPhoneNumber)
        // Seven digits are refused on the device with a toast, before any request.
        field.setText("1380000")
        click(login.v<View>(R.id.btnGetVerifyCode))
        assertTrue(toastShown("请输入11位手机号"))
        // eleven characters, but no phone number: the server refuses to send a code
        field.setText("23800001111")
        click(login.v<View>(R.id.btnGetVerifyCode))
        // codeSent turning false is the server's refusal; the hint stays unchanged, so the dialog
        // is still asking for the phone number.
        assertTrue(waitUntil { login.viewModel.codeSent.value == false })
        assertTrue(field.hint != "请输入验证码")

        field.setText("13800006666")
        click(login.v<View>(R.id.btnGetVerifyCode))
        assertTrue(waitUntil { field.hint == "请输入验证码" })
        // A code with a letter in it: loginSuccess turns false, the dialog stays visible and no
        // session starts.
        field.setText("12345a")
        assertTrue(waitUntil { login.viewModel.loginSuccess.value == false })
        assertFalse(LoginManager.isLoggedIn)
        assertTrue(login.isVisible)
    }

    @Test
    fun aTileTappedLoggedOutOpensAfterLogin() {
        putMmkvValue("login_agree", true)
        val (activity, mine) = MainScreen.openMine()
        // Position 1 is the first tile after the header; tapping it logged out shows a toast and
        // opens the login dialog.
        click(mineItem(mine, 1))
        assertTrue(toastShown("请先登录"))
        val login = MainScreen.shown<LoginDialogFragment>(activity.supportFragmentManager, "loginDialog")
        val field = login.v<EditText>(R.id.etPhoneNumber)
        field.setText("13800007777")
        click(login.v<View>(R.id.btnGetVerifyCode))
        assertTrue(waitUntil { field.hint == "请输入验证码" })
        field.setText("135790")
        // After login the tapped tile's list opens by itself under the tag HistoryList, with no
        // second tap.
        val list = MainScreen.shown<MineListContainerFragment>(mine.childFragmentManager, "HistoryList")
        assertEquals("最近收听", list.v<TextView>(R.id.tvPageName).text)
    }
}

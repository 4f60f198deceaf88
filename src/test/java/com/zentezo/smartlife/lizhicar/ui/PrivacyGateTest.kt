package com.zentezo.smartlife.lizhicar.ui

import android.view.View
import android.widget.TextView
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ui.MainScreen.click
import com.zentezo.smartlife.lizhicar.ui.MainScreen.waitUntil
import com.zentezo.smartlife.lizhicar.ui.privacy.PrivacyAgreeDialogFragment
import com.zentezo.smartlife.lizhicar.ui.privacy.PrivacyContentDialogFragment
import com.zentezo.smartlife.lizhicar.ui.privacy.showPrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first-launch privacy gate and the policy texts it and the other links open. */
@RunWith(RobolectricTestRunner::class)
class PrivacyGateTest {

    @Before
    fun noTextsYet() {
        MainScreen.connect()
        for (key in listOf("privacy_content", "service_content", "feed_content", "rule_content")) putMmkvValue(key, "")
    }

    @After
    fun close() = MainScreen.close()

    @Test
    fun firstLaunchAsksForConsentShowsThePolicyThenTheMainScreen() {
        putMmkvValue("show_privacy_dialog", true)
        val activity = MainScreen.launch()
        val fm = activity.supportFragmentManager
        val gate = MainScreen.shown<PrivacyAgreeDialogFragment>(fm, "PrivacyFragment")
        assertTrue(fm.findFragmentByTag("MainFragment") == null)
        // the gate fetched the texts from the server; its link shows the privacy policy
        assertTrue(waitUntil { getMmkvValue("privacy_content", "").isNotEmpty() })
        click(gate.v<View>(R.id.tvPrivacy))
        val policy = MainScreen.shown<PrivacyContentDialogFragment>(fm, "PrivacyDialog")
        assertEquals("《隐私协议》", policy.v<TextView>(R.id.tvTitle).text.toString())
        assertEquals("隐私政策：本应用仅在本机保存收听记录。", policy.v<TextView>(R.id.tvPrivacy).text.toString())
        click(policy.v<View>(R.id.btnExit))

        click(gate.v<View>(R.id.btnAgree))
        assertEquals(false, getMmkvValue("show_privacy_dialog", true))
        assertTrue(waitUntil { fm.findFragmentByTag("MainFragment")?.view != null })
    }

    @Test
    fun refusingStoresNothing() {
        putMmkvValue("show_privacy_dialog", false)
        val activity = MainScreen.launch()
        putMmkvValue("show_privacy_dialog", true)
        var agreed: Boolean? = null
        PrivacyAgreeDialogFragment.showPrivacyDialog(activity.supportFragmentManager) { agreed = it }
        val gate = MainScreen.shown<PrivacyAgreeDialogFragment>(activity.supportFragmentManager, "PrivacyFragment")
        click(gate.v<View>(R.id.btnUnAgree))
        assertEquals(false, agreed)
        assertTrue(PrivacyAgreeDialogFragment.isPrivacyDialogShown())
    }

    @Test
    fun aFailedFetchShowsTheErrorViewAndRetryLoadsTheText() {
        putMmkvValue("show_privacy_dialog", false)
        val activity = MainScreen.launch()
        val fm = activity.supportFragmentManager
        lateinit var policy: PrivacyContentDialogFragment
        MainScreen.serverDown {
            activity.showPrivacyDialog(PrivacyContentDialogFragment.TYPE_RULE)
            policy = MainScreen.shown(fm, "PrivacyDialog")
            assertTrue(waitUntil { policy.v<View>(R.id.contentErrorStatusView).visibility == View.VISIBLE })
        }
        assertEquals("《平台安全管理规定》", policy.v<TextView>(R.id.tvTitle).text.toString())
        click(policy.v<View>(R.id.btnRefresh))
        assertTrue(waitUntil { policy.v<View>(R.id.flContainer).visibility == View.VISIBLE })
        assertEquals("平台安全管理规定：直播中请文明发言。", policy.v<TextView>(R.id.tvPrivacy).text.toString())
        assertEquals(View.GONE, policy.v<View>(R.id.contentErrorStatusView).visibility)
    }
}

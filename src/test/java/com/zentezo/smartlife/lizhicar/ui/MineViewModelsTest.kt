/*
 * Exercises the view models directly, with no screens. Each test calls a view-model method, then
 * await runs the main looper until the LiveData that method posts to is set, and the test checks
 * that value or the RecommendCache and MMKV state left behind. The setup connects AppServer and
 * logs out, so every test starts signed out against the one server. Where a call is repeated on
 * the same view model, its LiveData is set back to null first: await stops at the first non-null
 * value, and a stale one would end the wait at once.
 */
package com.zentezo.smartlife.lizhicar.ui

import android.os.Looper
import androidx.lifecycle.LiveData
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ui.category.CategoryDetailVM
import com.zentezo.smartlife.lizhicar.ui.common_list.MyListViewModel
import com.zentezo.smartlife.lizhicar.ui.login.LoginVm
import com.zentezo.smartlife.lizhicar.network.AppServer
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastViewModel
import com.zentezo.smartlife.lizhicar.ui.privacy.PrivacyVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Login, logout, policy texts, history, subscriptions and a category's programs, through the view models of
 * ui/login, privacy, common_list, history_v2, podcast and category against the replacement server of
 * stubs/server, which the app reaches through its own setting (app_net_env / app_net_host).
 */
@RunWith(RobolectricTestRunner::class)
class MineViewModelsTest {

    @Before
    fun pointAppAtServer() {
        // the app's base URL is read once per run, so every test shares the one server
        AppServer.connect()
        LoginManager.logout()
    }

    @Test
    fun loginWithPhoneAndCodeThenLogout() {
        val vm = LoginVm()
        vm.sendCode("13800001111")
        // await returns null if nothing is posted within ten seconds, so asserting true also
        // proves that a result arrived.
        assertEquals(true, await(vm.codeSent))
        vm.login("13800001111", "123456")
        assertEquals(true, await(vm.loginSuccess))
        assertTrue(LoginManager.isLoggedIn)
        assertEquals("13800001111", LoginManager.lastLoginPhone)

        vm.logout()
        assertEquals(true, await(vm.logoutState))
        assertFalse(LoginManager.isLoggedIn)
    }

    @Test
    fun wrongPhoneAndWrongCodeAreRefused() {
        val vm = LoginVm()
        // The seven-digit phone and the code containing a letter must produce an explicit false,
        // not a timeout, because assertEquals(false, null) fails.
        vm.sendCode("1380000")
        assertEquals(false, await(vm.codeSent))
        vm.login("13800002222", "12a456")
        assertEquals(false, await(vm.loginSuccess))
        assertFalse(LoginManager.isLoggedIn)
    }

    @Test
    fun policyTextsAreFetchedAndStored() {
        // Only privacy_content is emptied first, so its being non-empty afterwards is what proves
        // that this fetch stored it.
        putMmkvValue("privacy_content", "")
        val vm = PrivacyVM()
        vm.queryNormalConfig()
        assertEquals(true, await(vm.resultLiveData))
        assertTrue(getMmkvValue("privacy_content", "").isNotEmpty())
        assertTrue(getMmkvValue("service_content", "").isNotEmpty())
    }

    @Test
    fun policyFetchFailsWhileTheServerIsDown() {
        // Inside AppServer.down the server is unavailable, so the view model must post false
        // rather than leave the value unset.
        AppServer.down {
            val vm = PrivacyVM()
            vm.queryNormalConfig()
            assertEquals(false, await(vm.resultLiveData))
        }
    }

    @Test
    fun historyIsListedAndCleared() {
        login("13800003333")
        val main = MainViewModel2()
        main.uploadPlayHistory("1001", "2002")
        val lists = MyListViewModel()
        // the report goes out on its own; the list shows it once the server has it
        waitUntil {
            lists.refreshState.value = null
            lists.refreshFirstPage(main, "TAG_HISTORY")
            await(lists.refreshState)
            RecommendCache.getCurrentTagData("TAG_HISTORY").isNotEmpty()
        }
        // The first cached row is the program reported above.
        assertEquals("2002", RecommendCache.getCurrentTagData("TAG_HISTORY").first().voiceInfo.voiceId)

        val history = lists.getHistoryViewModel()
        history.clearHistories()
        // The value of clearResult is not checked; the refresh that follows is what shows the
        // clear took effect.
        await(history.clearResult)
        lists.refreshState.value = null
        lists.refreshFirstPage(main, "TAG_HISTORY")
        assertEquals(true, await(lists.refreshState))
        // The refresh itself still succeeds (true), but the page it brings back is empty.
        assertTrue(RecommendCache.getCurrentTagData("TAG_HISTORY").isEmpty())
    }

    @Test
    fun historyNeedsALogin() {
        LoginManager.logout()
        val lists = MyListViewModel()
        lists.refreshFirstPage(MainViewModel2(), "TAG_HISTORY")
        // A signed-out refresh posts false, rather than leaving refreshState unset.
        assertEquals(false, await(lists.refreshState))
    }

    @Test
    fun subscriptionsListWithLoadMore() {
        login("13800004444")
        val podcasts = PodCastViewModel()
        for (id in listOf("1001", "1002", "1003")) {
            podcasts.subscribeEvent.value = null
            podcasts.subscribeAnchor(id, true)
            assertEquals(true, await(podcasts.subscribeEvent))
        }
        val main = MainViewModel2()
        val lists = MyListViewModel()
        // The cache is cleared so that the size checks count only the rows this load adds.
        RecommendCache.clearTag("TAG_SUBSCRIBE")
        // false loads the first page, and true, below, loads the next one.
        lists.loadNextPage(main, "TAG_SUBSCRIBE", false)
        assertEquals(true, await(lists.refreshState))
        assertEquals(3, RecommendCache.getCurrentTagData("TAG_SUBSCRIBE").size)
        // the last page was reached: loading more reports success and adds nothing
        lists.loadNextPage(main, "TAG_SUBSCRIBE", true)
        assertEquals(true, await(lists.loadMoreState))
        assertEquals(3, RecommendCache.getCurrentTagData("TAG_SUBSCRIBE").size)
    }

    @Test
    fun aCategoryListsItsPrograms() {
        val vm = CategoryDetailVM()
        // A category's rows are cached under the category's own name as the tag.
        RecommendCache.clearTag("每周推荐")
        vm.loadNextPage(MainViewModel2(), "每周推荐", false)
        assertEquals(true, await(vm.loading))
        // The order asserted is the one the server returns, not sorted by id.
        assertEquals(listOf("1003", "1001"), RecommendCache.getCurrentTagData("每周推荐").map { it.podcastId })
    }

    private fun login(phone: String) {
        val vm = LoginVm()
        vm.login(phone, "654321")
        // The login goes through without a sendCode call first.
        assertEquals(true, await(vm.loginSuccess))
    }

    /** Runs the main looper until the view model has posted a value, or ten seconds pass. */
    private fun <T> await(data: LiveData<T>): T? {
        val end = System.currentTimeMillis() + 10_000
        while (data.value == null && System.currentTimeMillis() < end) {
            // Idling the main looper delivers values posted to it, and the sleep gives work on
            // other threads time to progress between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The result is null on timeout, and the caller's assertEquals then fails on it.
        return data.value
    }

    /**
     * Unlike await, this helper does not idle the looper, so a check that needs posted values must
     * run the looper itself, as the history check does through await.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(50)
    }
}

/*
 * Checks the app's repositories against the shared RadioServer. Each call runs through
 * ProbeViewModel, so its result arrives through onSuccess or onFail as it would on a screen. Lists
 * are paged by a cursor that the server returns as performance and takes back on the next call,
 * with isLastPage marking the end. Tests that need a user sign in with a phone number of their
 * own, because the server's state lasts across tests in the JVM.
 */
package com.zentezo.smartlife.lizhicar.network

import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofit
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfo
import com.zentezo.smartlife.lizhicar.network.api2.Api2Service
import com.zentezo.smartlife.lizhicar.network.api2.ListRepository
import com.zentezo.smartlife.lizhicar.network.api2.LoginRepository
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's repositories against the replacement server, through BaseViewModel as the screens run them. */
@RunWith(RobolectricTestRunner::class)
class ServerRepositoryTest {
    /**
     * Each vm.run blocks until its request has finished, so the calls in a test reach the server
     * in the order written.
     */
    private val vm = ProbeViewModel()

    @Before
    fun setUp() = AppServer.connect()

    /** Signs in a phone of its own per test, so that the server's state of one test is not another's. */
    private fun signIn(phone: String): UserInfo {
        // login2 with the code "123456" succeeds. Saving the result makes the later calls in the
        // test act as this user, as the subscriptions and histories below show.
        val user = vm.run { LoginRepository().login2(phone, "123456") }.data!!
        LoginManager.saveLoginInfo(user)
        return user
    }

    @Test
    fun feedAndTagListsPageThroughTheCursor() {
        // An empty cursor asks for the first page, and here the whole feed fits on it.
        val feed = vm.run { getRecommandList("") }.data!!
        assertEquals(listOf("1001", "1002", "1003"), feed.data!!.map { it.podcastId })
        assertTrue(feed.isLastPage)
        val tags = vm.run { getRecommendTags() }.data!!
        val hot = vm.run { getRecommendTagsDetail(tags[0].name, "") }.data!!.data!!
        assertEquals(tags[0].name, hot.name)
        assertTrue(hot.podcasts!!.all { it.voices.isNotEmpty() })
        // a page of one, then the cursor the server gave for the rest
        val page = vm.run { ListRepository().getPodCastPrograms2("1001", "2002", "") }.data!!
        // The page starts at the voice id that was asked for, 2002, and its performance is the
        // cursor passed back for the rest.
        assertEquals("2002", page.data!![0].voiceId)
        val rest = vm.run { getPodCastPrograms("1001", page.performance!!) }.data
        assertTrue(rest!!.isLastPage)
    }

    @Test
    fun voiceDetailServesFreeAudioAndWithholdsPaid() {
        // Program 2001 of podcast 1001 is free, so its mediaFile is a server URL serving a WAV
        // file, which starts with the bytes RIFF.
        val free = vm.run { getVoiceDetail("1001", "2001") }.data!!
        assertFalse(free.shouldPay())
        val audio = URL(free.voiceTrack!!.mediaFile).readBytes()
        assertEquals("RIFF", String(audio, 0, 4))
        // A paid program still reaches onSuccess, but its track's mediaFile is empty.
        val paid = vm.run { getVoiceDetail("1002", "2102") }.data!!
        assertTrue(paid.shouldPay())
        assertEquals("", paid.voiceTrack!!.mediaFile)
    }

    @Test
    fun subscribeAndUnsubscribe() {
        signIn("13800000001")
        // The list comes back newest first. A page of one holds 1003, and its cursor leads to 1002
        // on the last page.
        vm.run { ListRepository().subscribeAnchor2("1002", true) }
        vm.run { ListRepository().subscribeAnchor2("1003", true) }
        val first = vm.run { getMySubscribers(0, 1, "") }.data!!
        assertEquals(listOf("1003"), first.data!!.map { it.podcastId })
        assertFalse(first.isLastPage)
        val second = vm.run { getMySubscribers(0, 1, first.performance!!) }.data!!
        assertEquals(listOf("1002"), second.data!!.map { it.podcastId })
        assertTrue(second.isLastPage)
        // false unsubscribes: 1002 remains in the list and still shows as followed in its podcast
        // info.
        vm.run { ListRepository().subscribeAnchor2("1003", false) }
        assertEquals(listOf("1002"), vm.run { getMySubscribers(0, 10, "") }.data!!.data!!.map { it.podcastId })
        assertTrue(vm.run { ListRepository().getPodCastInfo2("1002") }.data!!.isFollow)
    }

    @Test
    fun collectAndUncollect() {
        signIn("13800000002")
        // Collecting marks the program in its voice detail and adds it to the collection list. The
        // same call with false empties that list again.
        vm.run { ListRepository().collectProgram2("2101", "1002", true) }
        assertTrue(vm.run { getVoiceDetail("1002", "2101") }.data!!.getIsMark())
        assertEquals(listOf("2101"), vm.run { getMyCollections(0, 10, "") }.data!!.data!!.map { it.voiceId })
        vm.run { ListRepository().collectProgram2("2101", "1002", false) }
        assertTrue(vm.run { getMyCollections(0, 10, "") }.data!!.data!!.isEmpty())
    }

    @Test
    fun historyReportListAndClear() {
        val user = signIn("13800000003")
        // Histories come back most recent first, so 2101, reported last, leads the list.
        vm.run { uploadHistory("1001", "2001") }
        vm.run { uploadHistory("1002", "2101") }
        val list = vm.run { ListRepository().getHistories3(user.userId, "") }.data!!
        assertEquals(listOf("2101", "2001"), list.data!!.map { it.voiceId })
        vm.run { ListRepository().clearHistories2() }
        assertTrue(vm.run { getHistories(user.userId, "") }.data!!.data!!.isEmpty())
    }

    @Test
    fun signInWithACodeAndSignOut() {
        assertTrue(vm.run { LoginRepository().sendVerifyCode2("13800000004") }.success)
        // A wrong code reaches onFail rather than signing in.
        val badCode = vm.run { LoginRepository().login2("13800000004", "12a") }
        assertFalse(badCode.success)
        val user = signIn("13800000004")
        assertEquals(user.userId, vm.run { getUserInfo(user.userId) }.data!!.userInfo!!.id)
        // logout2 takes the timestamp saved at sign-in. After it, a call that needs the user fails
        // with a non-zero code.
        assertTrue(vm.run { LoginRepository().logout2(LoginManager.loginTimestamp) }.success)
        val afterLogout = vm.run { getListenTime() }
        assertFalse(afterLogout.success)
        assertNotEquals(0, afterLogout.code)
    }

    @Test
    fun serverErrorsAndAnUnreachableServerReachOnFail() {
        // An unknown voice id reaches onFail with 404 as the code.
        val unknown = vm.run { getVoiceDetail("1001", "no-such-voice") }
        assertFalse(unknown.success)
        assertEquals(404, unknown.code)
        // Binding port 0 and closing the socket at once yields a local port that nothing listens
        // on, so connecting to it is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val deadServer = BaseRetrofit.create("http://127.0.0.1:$closedPort").create(Api2Service::class.java)
        val unreachable = vm.run { deadServer.getBanner() }
        assertFalse(unreachable.success)
        // A failed connection reaches onFail with BaseViewModel's request-error code instead of a
        // code from a server.
        assertEquals(BaseViewModel.ERROR_CODE_REQUEST, unreachable.code)
    }
}

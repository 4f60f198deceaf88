/*
 * Checks the request flow of `BaseViewModel.quickLaunch`. `EchoRepository` answers with a
 * `BaseResponse` whose code the caller picks, and `EchoViewModel` records what each callback
 * receives. `awaitMain` runs the main looper until the recorded values appear.
 */
package com.zentezo.smartlife.lizhicar.base

import android.os.Looper
import com.zentezo.smartlife.lizhicar.bean.BaseResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

class EchoRepository {
    /**
     * A code of 0 gets an empty message; any other code gets "rcode N". For example, `answer(401,
     * null)` carries the message "rcode 401".
     */
    fun answer(rcode: Int, data: String?) = BaseResponse(rcode, if (rcode == 0) "" else "rcode $rcode", data)
}

class EchoViewModel : BaseViewModel<EchoRepository>() {
    var failure: Pair<Int, String>? = null
    var success: String? = null
    var message: String? = null

    fun load(rcode: Int, data: String?, error: Exception? = null) {
        quickLaunch<String> {
            onSuccess { success = it }
            onFail { code, message -> failure = code to message }
            // A given exception is thrown inside `request`, so it takes the failure path instead
            // of producing an answer.
            request { error?.let { throw it } ?: mRepository.answer(rcode, data) }
        }
    }

    fun loadMessageOnly(rcode: Int) {
        quickLaunch<String> {
            onFail { message = it }
            request { mRepository.answer(rcode, null) }
        }
    }

    fun loadUnhandled(rcode: Int) {
        // No `onFail` is registered here, so a failed answer should end in `mErrorToastMsg`.
        quickLaunch<String> { request { mRepository.answer(rcode, null) } }
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {
    private val vm = EchoViewModel()

    /** Runs the main looper until the request, which runs off the main thread, has been handled. */
    private fun awaitMain(done: () -> Boolean) {
        // Waits at most about 200 × 10 ms = 2 s and then returns quietly; if the condition never
        // became true, the assertions after it report the failure.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun aFailedRequestReachesOnFail() {
        vm.load(0, "never", IOException("unreachable"))
        awaitMain { vm.failure != null }
        // A thrown exception arrives as `ERROR_CODE_REQUEST` together with the exception's own
        // message.
        assertEquals(BaseViewModel.ERROR_CODE_REQUEST to "unreachable", vm.failure)
        assertNull(vm.success)
    }

    @Test
    fun theServersAnswerDecidesBetweenOnSuccessAndOnFail() {
        vm.load(0, "voice 7")
        // Both requests run at the same time, so the wait needs both results before it ends.
        vm.loadMessageOnly(401)
        awaitMain { vm.success != null && vm.message != null }
        assertEquals("voice 7", vm.success)
        assertNull(vm.failure)
        assertEquals("rcode 401", vm.message)
    }

    @Test
    fun aFailureNobodyHandlesBecomesTheToastMessage() {
        vm.loadUnhandled(500)
        awaitMain { vm.mErrorToastMsg.value != null }
        assertEquals("rcode 500", vm.mErrorToastMsg.value)
    }
}

/*
 * Gives each screen's ViewModel a repository and a small DSL for one-off requests. quickLaunch
 * collects the request, onSuccess and onFail blocks into an Execute. It then runs the request on
 * the IO dispatcher inside viewModelScope, so the work is cancelled when the ViewModel is cleared.
 * Handlers run back on the main thread. A failure goes to onFail when one was given; otherwise its
 * message is posted to mErrorToastMsg.
 */
package com.zentezo.smartlife.lizhicar.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.utils.Clazz
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The ViewModel of the screens. R is the repository its requests go through, made from the type
 * argument of the subclass (class X : BaseViewModel<LizhiRepository>()). It observes the lifecycle
 * of the screen that adds it.
 */
abstract class BaseViewModel<R> : ViewModel(), LifecycleObserver {

    /**
     * Built with newInstance during construction, so the class must have an accessible no-argument
     * constructor; if it does not, the ViewModel's constructor throws.
     */
    val mRepository: R = Clazz.getClass<R>(this).newInstance()

    /** A message for the screen to toast; set when a request fails and nobody handles the failure. */
    val mErrorToastMsg: MutableLiveData<String?> = MutableLiveData()

    /**
     * Sets up a request with its handlers, then runs it in viewModelScope: the request off the main
     * thread, onSuccess or onFail on the main thread.
     */
    fun <T> quickLaunch(block: Execute<T>.() -> Unit) {
        // The block only stores handlers, and launch reads them afterwards. If the block never
        // calls request, nothing runs.
        Execute<T>().apply(block).launch()
    }

    inner class Execute<T> {
        private var successBlock: ((T?) -> Unit)? = null
        private var failBlock: ((Int, String) -> Unit)? = null
        private var requestBlock: (suspend CoroutineScope.() -> IBaseResponse<out T?>?)? = null

        /**
         * Calling onSuccess or onFail again replaces the earlier block; the last one set wins.
         */
        fun onSuccess(block: (T?) -> Unit) {
            successBlock = block
        }

        fun onFail(block: (String) -> Unit) {
            // The one-argument form drops the error code.
            failBlock = { _, message -> block(message) }
        }

        internal fun setFailBlock(block: (Int, String) -> Unit) {
            failBlock = block
        }

        fun request(block: suspend CoroutineScope.() -> IBaseResponse<out T?>?) {
            requestBlock = block
        }

        internal fun launch() {
            // Without a request block nothing is launched and no handler is called.
            val request = requestBlock ?: return
            viewModelScope.launch {
                val response = try {
                    // Only the request runs on IO. The coroutine then returns to the main thread
                    // for the handlers below.
                    withContext(Dispatchers.IO) { request() }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown, so a cleared ViewModel stops quietly instead of
                    // reporting a failure.
                    throw e
                } catch (e: Exception) {
                    // Any other exception becomes ERROR_CODE_REQUEST with the exception's message,
                    // or with its toString when the message is null.
                    fail(ERROR_CODE_REQUEST, e.message ?: e.toString())
                    return@launch
                }
                when {
                    // A server failure passes its own code through. For example, a response with
                    // code 1001 and a null message calls onFail with 1001 and "".
                    response == null -> fail(ERROR_CODE_REQUEST, "no response")
                    // onSuccess can get null data even on success, which is why its parameter is
                    // T?.
                    response.isSuccess() -> successBlock?.invoke(response.getData())
                    else -> fail(response.getCode(), response.getMessage().orEmpty())
                }
            }
        }

        /**
         * The handler takes priority; the toast LiveData is set only when no onFail block was
         * given.
         */
        private fun fail(code: Int, message: String) {
            val block = failBlock
            if (block != null) {
                block(code, message)
            } else {
                // setValue needs the main thread. That holds here because fail runs only inside
                // the coroutine started on viewModelScope.
                mErrorToastMsg.value = message
            }
        }
    }

    /**
     * onFail with the error code and the message; a member extension, so that onFail { message -> }
     * still picks the one-argument form.
     */
    fun <T> Execute<T>.onFail(block: (Int, String) -> Unit) {
        setFailBlock(block)
    }

    companion object {
        /** The code onFail gets when the request itself failed (no connection, an unreadable answer). */
        const val ERROR_CODE_REQUEST = -1
    }
}

/*
 * Shows toasts on the main thread in a style chosen by the channel signature. showOnMainThread is
 * the hub. On the main thread it shows the toast at once and falls back to the current activity
 * when no context is given. On any other thread it stores the context weakly and posts
 * showPendingToast, which calls it again from the main looper. The other public functions only
 * pick a context and duration.
 */
package com.zentezo.smartlife.lizhicar.ext

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lzbk.car.R
import java.lang.ref.WeakReference

/**
 * One slot shared by all pending posts: each reads whichever context was stored last, and a
 * collected context reads as null, leading to the activity fallback.
 */
private var currentContext: WeakReference<Context?>? = null

/**
 * Created on first use and bound to the main looper, so posted blocks run on the main thread.
 */
private val mHandler: Lazy<Handler> = lazy {
    Handler(Looper.getMainLooper())
}

private val handler: Handler
    get() {
        return mHandler.value
    }

/**
 * Defaults to a long toast, unlike the other helpers here.
 */
fun Any.showToastIn(context: Context?, content: String, duration: Int = Toast.LENGTH_LONG) {
    // thread safe.
    showOnMainThread(context, content, duration)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Any.discardToast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    // Shows nothing.
}

private fun makeToast(context: Context, content: String?, duration: Int): Toast {
    return Toast.makeText(context, content, duration)
}

private fun showByStyle(context: Context?, signature: String, content: String?, duration: Int) {

    // weima, gq and lixiang get a plain system toast; any other signature gets the custom_toast
    // layout, centered on screen.
    when (signature) {
        "weima",
        "gq" -> {
            context?.let {
                Toast.makeText(it, content, duration)?.show()
            }
            return
        }
        "lixiang" -> {
            context?.let {
                makeToast(it, content, duration).show()
            }
            return
        }
        else -> {
            context?.let {
                // Inflated without a parent, so the TextView's layout params are set here to wrap
                // its content.
                val layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null) as ViewGroup
                val textView = layout.findViewById<TextView>(R.id.tvToast)
                textView?.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                textView?.text = content
                if (ChannelManager.isWeima()) {
                    textView?.maxLines = 2
                }
                val toast = Toast(context)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.view = layout
                toast.show()
            }
        }
    }
}

fun showOnMainThread(context: Context?, content: String?, duration: Int) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        try {
            // Any exception while building or showing the toast is logged through errorWithTag,
            // not thrown.
            showByStyle(context
                    ?: MainApplication.mCurrentActivity?.get(), ChannelManager.getChannelSignature(), content, duration)
        } catch (e: Exception) {
            "showToast,e=${e.message}".errorWithTag()
        }
    } else {
        // The old reference is cleared first, so a null context leaves the slot empty instead of
        // reusing an earlier context.
        currentContext?.clear()
        if (null != context) {
            currentContext = WeakReference(context)
        }
        handler.post {
            showPendingToast(content, duration)
        }
    }
}

fun showAppToast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    // Depending on the channel, prefer the current activity or use the application context.
    val c: Context? = if (ChannelManager.isGq()) {
        // On gq, the application context is used when no activity is current.
        MainApplication.mCurrentActivity?.get() ?: MainApplication.getContext()
    } else {
        MainApplication.getContext()
    }
    showOnMainThread(c, content, duration)
}

private fun showPendingToast(content: String?, duration: Int) {
    showOnMainThread(currentContext?.get(), content, duration)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Any.showIfNotNull(content: String?, duration: Int = Toast.LENGTH_SHORT) {
    // A null content shows nothing.
    content?.let { showAppToast(it, duration) }
}

@Suppress("NOTHING_TO_INLINE")
inline fun Any.showToastWith(context: Context?, content: String?, duration: Int = Toast.LENGTH_SHORT) {
    showOnMainThread(context, content, duration)
}

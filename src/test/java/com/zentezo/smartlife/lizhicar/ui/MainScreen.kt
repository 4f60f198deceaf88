/*
 * Test helpers that start the app's main Activity, drive its views and wait on the main looper;
 * the UI tests share them. launch() keeps the one started ActivityController, and close() must run
 * after each test to destroy it and reset the shared state the next launch depends on. Every wait
 * goes through waitUntil(). It alternates main-looper idles with short sleeps for up to twenty
 * seconds, so work on other threads can post back, and it returns false on timeout instead of
 * throwing. Callers that need a result then fail on a !! or a cast. The top-level functions at the
 * end read shown toasts and find required views.
 */
package com.zentezo.smartlife.lizhicar.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.network.AppServer
import com.zentezo.smartlife.lizhicar.ui.mine.MineFragment
import com.zentezo.smartlife.lizhicar.ui.mine.MineListContainerFragment
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ui.main2.MainActivity2
import com.zentezo.smartlife.lizhicar.ui.main2.NextPageLoader
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** Drives the app from its launcher Activity, as a user would, against the replacement server. */
object MainScreen {
    /** Points the app at the tests' one server; settings a test makes come after it (it reopens the app's store). */
    fun connect() = AppServer.connect()

    fun serverDown(block: () -> Unit) = AppServer.down(block)

    /**
     * The one screen launch() started; null before any launch and after close().
     */
    private var started: ActivityController<MainActivity2>? = null

    fun launch(): MainActivity2 {
        // setup() takes the Activity through create, start and resume; the idle then runs what
        // those steps posted.
        started = Robolectric.buildActivity(MainActivity2::class.java).setup()
        idle()
        return started!!.get()
    }

    /** Ends the started app screen, so that its fragments stop hearing the app's events. */
    fun close() {
        // With nothing launched, the chain does nothing, and the resets below still run.
        started?.pause()?.stop()?.destroy()
        started = null
        idle()
        // each test starts the app afresh: its own settings store (so the config the app loads once a
        // run is loaded again) and its own main view model
        NextPageLoader.configLoaded.set(false)
        MainApplication.mainViewModel = null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until check holds, or twenty seconds pass; returns whether it held. */
    fun waitUntil(check: () -> Boolean): Boolean {
        // The deadline is wall time; the check runs after each idle, so a condition that already
        // holds still costs one idle, and each failed round sleeps 10 ms for other threads.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (check()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Clicks a view; waits out the app's 500 ms double-click shield first. */
    fun click(view: View?) {
        // A wall-time sleep instead of an idle: 510 ms clears the 500 ms shield with 10 ms to
        // spare, at the cost of half a second per click.
        Thread.sleep(510)
        // A null view throws here, so a view that was never found fails at the click.
        view!!.performClick()
        idle()
    }

    /** Signs in through the app's login view model (the login dialog's path), as phone. */
    fun login(phone: String) {
        // A new LoginVm outside any dialog, with a fixed code; if success does not turn true
        // within the wait, an AssertionError is thrown.
        val vm = com.zentezo.smartlife.lizhicar.ui.login.LoginVm()
        vm.login(phone, "654321")
        if (!waitUntil { vm.loginSuccess.value == true }) throw AssertionError("login failed")
    }

    /** The items a list fragment's adapter holds, once it holds count of them. */
    fun listItems(list: Fragment, count: Int): List<Any?> {
        val rv = list.v<RecyclerView>(R.id.rvCommon)
        // The wait's result is ignored: on timeout, the caller gets whatever the adapter holds by
        // then, and the cast throws if the list has no adapter yet.
        waitUntil { (rv.adapter as BaseQuickAdapter<*, *>?)?.data?.size == count }
        return (rv.adapter as BaseQuickAdapter<*, *>).data
    }

    /** The row at position of a list fragment. */
    fun listRow(list: Fragment, position: Int): View = row(list.v(R.id.rvCommon), position)

    /** The row at position of a list, scrolled into view. */
    fun row(rv: RecyclerView, position: Int): View {
        // Scrolling requests a layout, and the idles inside the wait let it bind the row; until
        // then the holder is null.
        rv.scrollToPosition(position)
        waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The app's confirm dialog that asks this question. */
    fun confirmDialog(activity: MainActivity2, question: String): View {
        val fm = activity.supportFragmentManager
        // A fragment matches when its view has a tvContent text equal to question; fragments
        // without a view never match.
        val asks = { f: Fragment -> f.view?.findViewById<TextView>(R.id.tvContent)?.text == question }
        waitUntil { fm.fragments.any(asks) }
        return fm.fragments.first(asks).requireView()
    }

    /** Starts the app past the privacy gate and opens the Mine tab. */
    fun openMine(): Pair<MainActivity2, MineFragment> {
        connect()
        putMmkvValue("show_privacy_dialog", false)
        val activity = launch()
        // Goes through click(), so the tab tap also waits out the double-click shield.
        click(activity.findViewById<View>(R.id.mineTag))
        val fm = activity.supportFragmentManager
        // The wait requires the Mine fragment's view, not only the fragment, before it is
        // returned.
        waitUntil { fm.fragments.any { it is MineFragment && it.view != null } }
        return activity to fm.fragments.first { it is MineFragment } as MineFragment
    }

    /** Opens the tile at position; returns its container and the list inside. */
    fun openTile(mine: MineFragment, position: Int, type: String): Pair<MineListContainerFragment, Fragment> {
        click(mineItem(mine, position))
        val container = shown<MineListContainerFragment>(mine.childFragmentManager, type)
        val lists = container.childFragmentManager
        // The inner list is whatever fragment sits in flContainer once it has a view.
        waitUntil { lists.findFragmentById(R.id.flContainer)?.view != null }
        return container to lists.findFragmentById(R.id.flContainer)!!
    }

    /** The header or tile at position of the Mine page. */
    fun mineItem(mine: MineFragment, position: Int): View {
        val list = mine.v<RecyclerView>(R.id.rvMineTag)
        // Waits for the adapter to hold more than position items, counting a missing adapter as
        // zero, before scrolling to the row.
        waitUntil { list.adapter?.itemCount ?: 0 > position }
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The fragment with this tag in fm, once it is shown. */
    inline fun <reified T : Fragment> shown(fm: FragmentManager, tag: String): T {
        // With T reified, the as? cast checks the type at run time, so a fragment of another class
        // under the same tag keeps the wait going.
        waitUntil { (fm.findFragmentByTag(tag) as? T)?.view != null }
        return fm.findFragmentByTag(tag) as T
    }
}

/** Whether the app showed a toast with this text (its own layout, or the system one). */
fun toastShown(text: String): Boolean =
    shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).shownToasts.any { toast: android.widget.Toast ->
        val custom = toast.view?.findViewById<TextView>(com.zentezo.smartlife.lzbk.car.R.id.tvToast)
        (custom?.text?.toString() ?: (toast.view as? TextView)?.text?.toString()) == text
    }

/** A view the layout must hold. */
fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

/**
 * The same lookup for a fragment; requireView() throws before the fragment has a view.
 */
fun <T : View> Fragment.v(id: Int): T = requireView().findViewById<T>(id)!!

/*
 * Places one LxWidgetProvider widget with the player layout in Robolectric's shadow
 * AppWidgetManager, hands a program to the LxWidgetManager singleton, and reads the widget's view
 * back. A single update is expected to set both the title and the state text.
 */
package com.zentezo.smartlife.lizhicar.widget

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.TextView
import com.zentezo.smartlife.lizhicar.bean.MetaDataTransfer
import com.zentezo.smartlife.lzbk.car.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LxWidgetProviderTest {

    @Test
    fun theWidgetShowsTheProgramTitle() {
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(LxWidgetProvider::class.java, R.layout.widget_lx_player)

        LxWidgetManager.instance.setContext(app)
        LxWidgetManager.instance.updateProgram(MetaDataTransfer().apply { programName = "晚间新闻" })
        // Runs whatever the update posted to the main looper before the widget's view is read.
        shadowOf(Looper.getMainLooper()).idle()

        val view = widgets.getViewFor(id)
        assertEquals("晚间新闻", view.findViewById<TextView>(R.id.tvWidgetTitle)!!.text.toString())
        assertEquals("播放中", view.findViewById<TextView>(R.id.tvWidgetState)!!.text.toString())
    }
}

/*
 * Inflates the car module's layouts under its `AppTheme` and checks the type of each view the
 * app's code reaches by id. It also checks strings, an array, a day/night colour and the Lottie
 * assets the code compares, counts or loads. Ids come from this package's `R` while layouts come
 * from `CarR`, so every lookup also shows that the two tables agree.
 */
package com.zentezo.smartlife.lizhicar

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieCompositionFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.zentezo.smartlife.lzbk.car.R as CarR

@RunWith(RobolectricTestRunner::class)
class LayoutResourcesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Theme attributes in the layouts resolve against `AppTheme` rather than the Application's own
     * theme.
     */
    private val context = ContextThemeWrapper(app, CarR.style.AppTheme)
    /**
     * With no parent, the root's XML layout params are not applied; only the tree and the view
     * types are checked.
     */
    private fun inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, null)

    @Test
    fun layoutsHoldTheViewsTheCodeBinds() {
        assertTrue(inflate(CarR.layout.activity_main).findViewById<View>(R.id.flContainer) is FrameLayout)

        val confirm = inflate(CarR.layout.dialog_confirm)
        for (id in intArrayOf(R.id.tvTitle, R.id.tvContent, R.id.tvContentSub, R.id.btnConfirm, R.id.btnCancel)) {
            assertTrue(confirm.findViewById<View>(id) is AppCompatTextView)
        }
        // The confirm button's text is pinned exactly.
        assertEquals("确定", confirm.findViewById<TextView>(R.id.btnConfirm)!!.text.toString())

        val toast = inflate(CarR.layout.custom_toast)
        assertTrue(toast is LinearLayout && toast.findViewById<View>(R.id.tvToast) is TextView)

        // the ViewBinding classes cast the root to ConstraintLayout
        val dokit = inflate(CarR.layout.dialog_dokit_voice_control)
        // The dialog's button must be a plain `android.widget.Button`, found under a
        // `ConstraintLayout` root.
        assertTrue(dokit is ConstraintLayout && dokit.findViewById<View>(R.id.btnPlayCollectList) is android.widget.Button)
    }

    @Test
    fun valuesTheJobsCompareOrCount() {
        // LoginDialogFragment tells a repeated request by this exact text on the code button
        assertEquals("重新获取", app.getString(CarR.string.login_count_down_finish))
        // AboutUsFragment maps positions 0..3 to privacy, feedback, rule and service
        assertEquals(4, app.resources.getStringArray(CarR.array.about_us_item).size)
        // The checked and unchecked icon-font glyphs must differ, or both states would look the
        // same.
        assertNotEquals(app.getString(CarR.string.icon_font_check), app.getString(CarR.string.icon_font_uncheck))
        // the theme switch: day/night colours differ
        val night = Configuration(app.resources.configuration).apply {
            // This clears the night bits and sets `NIGHT_YES`. For example, a `uiMode` of 0x11
            // (normal, night no) becomes 0x01 after masking with ~0x30, and 0x21 after the OR.
            uiMode = Configuration.UI_MODE_NIGHT_YES or (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
        }
        assertNotEquals(app.getColor(CarR.color.color_d_002278_n_white),
            app.createConfigurationContext(night).getColor(CarR.color.color_d_002278_n_white))
        // the animations the layouts name parse, and the mic one finds its image in lottie_images/
        assertNotNull(LottieCompositionFactory.fromAssetSync(app, "lottie_playing.json").value)
        val mic = LottieCompositionFactory.fromAssetSync(app, "lottie_mic_active.json").value!!
        // A composition does not load its image files itself, so the test checks the asset's image
        // name here and opens the file under `lottie_images/` on the next line.
        assertEquals("img_0.png", mic.images["image_0"]!!.fileName)
        assertNotNull(app.assets.open("lottie_images/img_0.png"))
    }
}

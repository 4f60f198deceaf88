/*
 * Checks that resource numbers written out in R classes compiled as plain source still resolve to
 * the entries those classes name in the app's resource table.
 */
package com.zentezo.smartlife.lizhicar

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceTableTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun pinnedNumbersResolveInTheAppsResourceTable() {
        // com/prilania/opensdk/R.java is compiled as written: its numbers must name the app's strings
        assertEquals("通话中，暂时无法播放", context.getString(com.prilania.opensdk.R.string.toast_in_call))
        assertEquals("toast_can_not_play", context.resources.getResourceEntryName(com.prilania.opensdk.R.string.toast_can_not_play))
        // the first and last numbers of R$id.java, and one in between, name the same ids
        assertEquals("ALT", context.resources.getResourceEntryName(2131361792))
        assertEquals("zoom", context.resources.getResourceEntryName(2131362590))
        // The car module's `R` and this package's `R` must give the same numbers for the same ids.
        assertEquals(2131361798, com.zentezo.smartlife.lzbk.car.R.id.BaseQuickAdapter_viewholder_support)
        assertEquals(2131361792, R.id.ALT)
    }
}

/*
 * Shows, after a half-second suspension, an alert dialog titled with the kit's name whose one
 * negative button closes it and reports the click to the analytics helper.
 */
package com.zentezo.smartlife.lizhicar.dokit

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.zentezo.smartlife.lizhicar.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.coroutines.delay

@SensorsDataInstrumented
private fun onDialogButtonClick(di:DialogInterface,i:Int){
    // Closes the dialog first, then passes the same dialog and button index to the tracker.
    di.dismiss();
    SensorsDataAutoTrackHelper.trackDialog(di,i);
}


// Waits briefly, then shows a dialog titled with the kit's name.
internal suspend fun carInfoDoKitOnClickDelay(context: Context, kit: CarInfoDoKit, v: Context) {
    delay(500)
    AlertDialog.Builder(context)
            .setTitle(kit.name)
            .setNegativeButton(
                    R.string.sure
            ) { di,i ->
                onDialogButtonClick(di,i);
            }
            .show()
}

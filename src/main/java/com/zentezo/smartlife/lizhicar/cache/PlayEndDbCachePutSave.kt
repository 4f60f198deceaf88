/*
 * Persists the given row with LitePal save(); radioId and hasNewProgram only feed the log line
 * beside the boolean result.
 */
package com.zentezo.smartlife.lizhicar.cache

import com.zentezo.smartlife.lizhicar.db.PlayFinishBKDB
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.savePlayEndDb(it: PlayFinishBKDB, radioId:Long, hasNewProgram:Boolean){
    val saveResult = it.save()
    infoSelf( "savePlayEndDb,radioId=$radioId,hasNewProgram=$hasNewProgram,saveResult=$saveResult")
}

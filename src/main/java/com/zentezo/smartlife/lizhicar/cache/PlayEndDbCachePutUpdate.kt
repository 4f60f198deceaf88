/*
 * Copies the given row's values onto each stored PlayFinishBKDB row matching radioId, logging how
 * many rows changed.
 */
package com.zentezo.smartlife.lizhicar.cache

import com.zentezo.smartlife.lizhicar.db.PlayFinishBKDB
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.updatePlayEndDb(it: PlayFinishBKDB, radioId:Long, hasNewProgram:Boolean){
    // A result of 0 means no stored row matched radioId.
    val saveResult = it.updateAll("radioId=$radioId")
    infoSelf( "updateAll,radioId=$radioId,hasNewProgram=$hasNewProgram,saveResult=$saveResult")
}

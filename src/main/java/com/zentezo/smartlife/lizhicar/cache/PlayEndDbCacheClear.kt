/*
 * Deletes all PlayFinishBKDB rows through LitePal and logs the returned count of removed rows.
 */
package com.zentezo.smartlife.lizhicar.cache

import com.zentezo.smartlife.lizhicar.db.PlayFinishBKDB
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import kotlinx.coroutines.CoroutineScope
import org.litepal.LitePal

internal fun CoroutineScope.clearPlayEndDb() {
    val result = LitePal.deleteAll(PlayFinishBKDB::class.java)
    infoSelf("PlayFinishBKDB deleteAll = $result")
}

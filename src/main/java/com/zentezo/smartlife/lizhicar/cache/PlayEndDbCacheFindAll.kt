/*
 * Rebuilds the PlayProgressCache2 map from all stored PlayFinishBKDB rows, then switches to the
 * main thread to publish it through notifyFindAllResult.
 */
package com.zentezo.smartlife.lizhicar.cache

import com.zentezo.smartlife.lizhicar.db.PlayFinishBKDB
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.litepal.LitePal

internal suspend fun CoroutineScope.findAllPlayEndDb(statTime: Long, result: (HashMap<Long, PlayFinishBKDB>) -> Unit) {
    val list = LitePal.findAll(PlayFinishBKDB::class.java)
    // Cleared first so entries whose rows are gone do not survive the reload.
    PlayProgressCache2.getAll().clear()
    list.forEach {
        // Keyed by radioId, so a later row with the same radioId replaces an earlier one.
        PlayProgressCache2.getAll()[it.radioId] = it
    }
    infoSelf("PlayProgressDB findAll success,size=${list.size},const ${System.currentTimeMillis() - statTime} ms")
    withContext(Dispatchers.Main) {
        notifyFindAllResult(result)
    }
}

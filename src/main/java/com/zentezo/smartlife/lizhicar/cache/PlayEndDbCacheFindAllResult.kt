/*
 * Flags PlayProgressCache2 ready before invoking the callback, so the callback already sees it
 * ready.
 */
package com.zentezo.smartlife.lizhicar.cache

import com.zentezo.smartlife.lizhicar.db.PlayFinishBKDB

internal fun notifyFindAllResult(result: (HashMap<Long, PlayFinishBKDB>) -> Unit){
    PlayProgressCache2.setReady(true)
    result(PlayProgressCache2.getAll())
}

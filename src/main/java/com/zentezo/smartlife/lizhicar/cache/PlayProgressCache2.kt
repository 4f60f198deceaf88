/*
 * Keeps the finished-radio rows in a map keyed by radioId, along with a flag saying whether they
 * were loaded.
 */
package com.zentezo.smartlife.lizhicar.cache

import com.zentezo.smartlife.lizhicar.db.PlayFinishBKDB

/**
 * The PlayFinishBKDB rows in memory, by radioId, and whether they were loaded.
 */
object PlayProgressCache2 {
    private val finished = HashMap<Long, PlayFinishBKDB>()

    @Volatile
    private var ready = false

    /**
     * Returns the map itself rather than a copy, so whatever a caller puts in it is seen by every
     * later reader.
     */
    fun getAll(): HashMap<Long, PlayFinishBKDB> = finished

    fun setReady(ready: Boolean) {
        this.ready = ready
    }
}

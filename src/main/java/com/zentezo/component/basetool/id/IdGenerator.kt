package com.zentezo.component.basetool.id

import java.util.concurrent.atomic.AtomicLong

object IdGenerator {

    private val start = System.currentTimeMillis()

    private val sequence = AtomicLong()

    /**
     * An id unique within the process: the start time in milliseconds, then a rising sequence
     * number.
     */
    @JvmStatic
    fun nextId(): String {
        return "$start${sequence.incrementAndGet()}"
    }
}

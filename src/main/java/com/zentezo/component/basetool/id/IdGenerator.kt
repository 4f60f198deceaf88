/*
 * Hands out ids from one atomic counter shared by all threads.
 */
package com.zentezo.component.basetool.id

import java.util.concurrent.atomic.AtomicLong

object IdGenerator {
    private val last = AtomicLong()

    /**
     * Unique within the process and increasing: the current time in ms, or one more than the last id.
     */
    @JvmStatic
    fun nextId(): Long {
        while (true) {
            val previous = last.get()
            // If the last id was 1000 and the clock still reads 1000, next is 1001. When another
            // thread changes the counter first, the compare-and-set fails and the loop retries.
            val next = maxOf(System.currentTimeMillis(), previous + 1)
            if (last.compareAndSet(previous, next)) {
                return next
            }
        }
    }
}

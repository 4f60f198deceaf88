/*
 * Returns increasing IDs formed as milliseconds times 100 plus a counter. The method is
 * synchronized, so concurrent callers get distinct values.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

public class UniqueIdGenerator {

    private static long sequence;
    
    private static long lastTimestamp;
    
    public synchronized static  long nextUniqueId() {
        
        long curr = System.currentTimeMillis();
        
        // At time 1000 with sequence 100, the ID 100100 already uses the next millisecond's slot,
        // so a reset waits until the clock passes 1001.
        if (curr > lastTimestamp + sequence / 100) {
            lastTimestamp = curr;
            sequence = 0;
        } else {
            sequence++;
        }
        return lastTimestamp * 100 + sequence;
        
    }
    
}

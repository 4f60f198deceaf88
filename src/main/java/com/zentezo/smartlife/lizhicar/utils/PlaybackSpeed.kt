/*
 * Converts between playback speeds and list positions ordered fastest first, with index 0 being 2x
 * and index 4 being 0.5x; an unmatched speed gives 0 and an unmatched index gives 1x.
 */
package com.zentezo.smartlife.lizhicar.utils

class PlaybackSpeed {
    companion object {
        fun speedToIndex(speed: Float): Int {
            return when (speed) {
                2f -> 0
                1.5f -> 1
                1f -> 2
                0.75f -> 3
                0.5f -> 4
                else -> 0
            }
        }

        fun indexToSpeed(index: Int): Float {
            return when (index) {
                0 -> 2f
                1 -> 1.5f
                2 -> 1f
                3 -> 0.75f
                4 -> 0.5f
                else -> 1f
            }
        }
    }
}

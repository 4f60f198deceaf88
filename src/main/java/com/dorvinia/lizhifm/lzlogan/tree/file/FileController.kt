/*
 * Entries compare by path text alone and the uri plays no part, so two entries with the same path
 * compare equal and sort as one position.
 */
package com.dorvinia.lizhifm.lzlogan.tree.file

import android.net.Uri

/**
 * The log files of the engine, recorded per day.
 */
class FileController {

    class FileRecord {

        /**
         * One log file: its uri and path. Ordered by path, so a day's files sort by their start time.
         */
        class Entry(val uri: Uri, val path: String) : Comparable<Entry> {
            override fun compareTo(other: Entry): Int = path.compareTo(other.path)
        }
    }
}

/*
 * Forwards each log call to every given printer, in argument order, with identical arguments; an
 * empty printer list makes it do nothing.
 */
package com.dorvinia.lizhifm.lzlogan.tree

class CompositePrinter(
    private vararg val printers: Printer
) : Printer {
    override fun printLog(
        level: Int,
        time: Long,
        main: Boolean,
        threadId: Long,
        threadName: String,
        tag: String,
        msg: String
    ) {
        for (childPrinter in printers) {
            childPrinter.printLog(level, time, main, threadId, threadName, tag, msg)
        }
    }
}

/*
 * Routes log lines through a replaceable Logger whose default writes to Android's Log at info
 * level. Each tag gets a fixed performance prefix.
 */
package com.zentezo.smartlife.lzbk.monitor.log

import android.util.Log

class LogUtil {
    companion object {
        private val TAG : String = "Lizhi_Performance"
        /**
         * Assigning another Logger here redirects every later call of both log overloads.
         */
        var logger = Logger.getDefaultLogger()

        fun getTag(): String {
            return TAG
        }

        private fun printLog(tag: String, msg: String) {
            logger.log(tag, msg)
        }

        fun log(t: Any) {
            printLog(getTag(), t.toString())
        }

        @JvmStatic
        fun log(tag: String, t: Any) {
            // For tag "Net", the final tag becomes "Lizhi_Performance-Net".
            val tag = "${getTag()}-$tag"
            val msg = t.toString()
            printLog(tag, msg)
        }
    }

    /**
     * 日志输出接口
     * @See Log.i()
     */
    interface Logger {
        fun log(tag: String, msg: String)
        companion object {
            private val defaultLogger : Logger = object :Logger{
                override
                fun log(tag: String, message: String) {
                    Log.i(tag, message)
                }
            }

            fun getDefaultLogger(): Logger {
                return defaultLogger
            }
        }
    }
}

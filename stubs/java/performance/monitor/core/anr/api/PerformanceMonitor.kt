// Stand-in for the internal performance-monitor library (performance.monitor, not to be had): an ANR watchdog that reports a main thread blocked for 5 s.
package performance.monitor.core.anr.api

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.zentezo.smartlife.lzbk.monitor.log.LogUtil
import java.util.concurrent.atomic.AtomicBoolean

object PerformanceMonitor {
    private const val TIMEOUT_MS = 5000L

    class Config {
        internal var anrListener: ((Throwable) -> Unit)? = null

        fun onAnr(listener: (Throwable) -> Unit) {
            anrListener = listener
        }
    }

    /** Starts watching the main thread; each time it stays blocked for 5 s the ANR listener gets its stack. */
    fun init(application: Application, logger: LogUtil.Logger, configure: Config.() -> Unit) {
        val config = Config().apply(configure)
        Monitor.start(logger, config)
    }

    object Monitor {
        @Volatile
        private var watchdog: Thread? = null

        internal fun start(logger: LogUtil.Logger, config: Config) {
            stop()
            val mainHandler = Handler(Looper.getMainLooper())
            val thread = Thread({
                try {
                    while (!Thread.currentThread().isInterrupted) {
                        val ticked = AtomicBoolean(false)
                        mainHandler.post { ticked.set(true) }
                        Thread.sleep(TIMEOUT_MS)
                        if (!ticked.get()) {
                            val anr = Throwable("ANR: main thread blocked for ${TIMEOUT_MS} ms")
                            anr.stackTrace = Looper.getMainLooper().thread.stackTrace
                            logger.log("PerformanceMonitor", anr.message ?: "ANR")
                            config.anrListener?.invoke(anr)
                        }
                    }
                } catch (e: InterruptedException) {
                    // stopped
                }
            }, "anr-watchdog")
            thread.isDaemon = true
            watchdog = thread
            thread.start()
        }

        fun stop() {
            watchdog?.interrupt()
            watchdog = null
        }
    }
}

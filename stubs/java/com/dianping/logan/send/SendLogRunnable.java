// Stand-in for the customised Logan library's upload runnable (com.dianping.logan fork, not served).
package com.dianping.logan.send;

import java.io.File;

/**
 * Logan hands each log file to run(); the subclass sends it in sendLog.
 */
public abstract class SendLogRunnable implements Runnable {

    private File logFile;

    public void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    public abstract void sendLog(File logFile);

    @Override
    public void run() {
        if (logFile != null) {
            sendLog(logFile);
        }
    }
}

/*
 * Attaches one appending file handler at a time to the named java.util.logging logger; setLogFile
 * replaces any earlier file and close detaches it.
 */
package com.dorvinia.lizhifm.dore.utilities;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Copies the engine's log (the java.util.logging logger "org.webrtc.Logging") into a file.
 */
public class FileLogger {
    private final Logger logger = Logger.getLogger("org.webrtc.Logging");
    private FileHandler handler;

    public synchronized void setLogFile(String path, Level level) {
        close();
        try {
            handler = new FileHandler(path, true);
            handler.setFormatter(new SimpleFormatter());
            handler.setLevel(level);
            logger.addHandler(handler);
            // The logger level is only ever lowered, so a finer level set elsewhere is kept: with
            // the logger at INFO, a FINE file lowers it to FINE, while a WARNING file leaves INFO
            // in place and lets the handler filter.
            if (logger.getLevel() == null || logger.getLevel().intValue() > level.intValue()) {
                logger.setLevel(level);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The old handler was already closed, so if the new file cannot be opened nothing is
            // logged to a file.
            handler = null;
        }
    }

    public synchronized void close() {
        if (handler != null) {
            logger.removeHandler(handler);
            handler.close();
            handler = null;
        }
    }
}

/*
 * A static front for one shared LoganEngine, which the caller must assign before use. Writing,
 * flushing, arranging and reopening catch any exception and only print it, so logging failures
 * never reach callers. Queries return null while no engine is set. sendLog drops empty requests
 * and otherwise calls the engine without a catch.
 */
package app.logan;

import android.util.Pair;

import app.logan.engine.LoganEngine;
import com.dianping.logan.protocol.LogzLmmapProto;
import com.dianping.logan.route.IFileArrangeCallback;
import com.dianping.logan.route.IFileReOpenCallback;
import com.dianping.logan.send.SendLogRunnable;
import com.dorvinia.lizhifm.lzlogan.tree.file.FileController;

import java.util.List;
import java.util.TreeSet;

public class LoganFacade {

    /**
     * Only getFileRecords and getLogPaths check this for null. In the catching methods a missing
     * engine becomes a printed NullPointerException; in sendLog it propagates.
     */
    public static LoganEngine engine;

    public static void writeLogProto(LogzLmmapProto logProto) {
        // Catching Exception also swallows the IllegalStateException the engine wraps around
        // Logan's IOException, so a failed write is only printed.
        try {
            engine.writeLogProto(logProto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void flush() {
        try {
            engine.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendLog(int logType, String sendLogUrl, List<Pair<String, String>> logList, SendLogRunnable sendLogRunnable) {
        // A null or empty list returns before the engine is touched; past this check, engine
        // errors reach the caller.
        if (logList == null || logList.size() <= 0) {
            return;
        }
        engine.sendLog(logType, sendLogUrl, logList, sendLogRunnable);
    }

    public static TreeSet<FileController.FileRecord.Entry> getFileRecords(long startTime) {
        return engine == null ? null : engine.getFileRecords(startTime);
    }

    public static void arrangeFiles(IFileArrangeCallback iFileArrangeCallback) {
        try {
            engine.arrangeFiles(iFileArrangeCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reopenFiles(IFileReOpenCallback iFileReOpenCallback) {
        try {
            engine.reopenFiles(iFileReOpenCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String[] getLogPaths() {
        return engine != null ? engine.getLogPaths() : null;
    }
}

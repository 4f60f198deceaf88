package app.logan.engine;

import android.util.Pair;

import com.dianping.logan.protocol.LogzLmmapProto;
import com.dianping.logan.route.IFileArrangeCallback;
import com.dianping.logan.route.IFileReOpenCallback;
import com.dianping.logan.send.SendLogRunnable;
import com.dorvinia.lizhifm.lzlogan.tree.file.FileController;

import java.util.List;
import java.util.TreeSet;

/**
 * Placeholder engine: every operation throws a NullPointerException.
 */
public class LoganEngine {

    /**
     * throw null raises a NullPointerException. LoganFacade catches it everywhere except sendLog
     * and the two getters when engine is set.
     */
    public void writeLogProto(LogzLmmapProto logProto) {
        throw null;
    }

    public void flush() {
        throw null;
    }

    public void sendLog(int logType, String sendLogUrl, List<Pair<String, String>> logList, SendLogRunnable sendLogRunnable) {
        throw null;
    }

    public TreeSet<FileController.FileRecord.Entry> getFileRecords(long startTime) {
        throw null;
    }

    public void arrangeFiles(IFileArrangeCallback iFileArrangeCallback) {
        throw null;
    }

    public void reopenFiles(IFileReOpenCallback iFileReOpenCallback) {
        throw null;
    }


    public String[] getLogPaths() {
        throw null;
    }
}

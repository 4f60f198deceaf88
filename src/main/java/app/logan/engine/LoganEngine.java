/*
 * Wraps the static Logan API for one log directory. The constructor initializes Logan with that
 * directory, so it must run before any other call. Checked IOExceptions from Logan are rethrown as
 * IllegalStateException. Day files are turned into a sorted set of entries carrying each file's
 * Uri and absolute path.
 */
package app.logan.engine;

import android.net.Uri;
import android.util.Pair;

import com.dianping.logan.Logan;
import com.dianping.logan.protocol.LogzLmmapProto;
import com.dianping.logan.route.IFileArrangeCallback;
import com.dianping.logan.route.IFileReOpenCallback;
import com.dianping.logan.send.SendLogRunnable;
import com.dorvinia.lizhifm.lzlogan.tree.file.FileController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The log files of the Logan engine under one folder: a folder a day, a file a session.
 */
public class LoganEngine {

    public LoganEngine(String logDir) {
        Logan.init(logDir);
    }

    public void writeLogProto(LogzLmmapProto logProto) {
        try {
            Logan.write(logProto);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void flush() {
        try {
            Logan.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each pair is (file path, file name).
     */
    public void sendLog(int logType, String sendLogUrl, List<Pair<String, String>> logList, SendLogRunnable sendLogRunnable) {
        // Only the path (first) of each pair is used and the name is ignored; files are passed in
        // list order.
        List<File> files = new ArrayList<>();
        for (Pair<String, String> pair : logList) {
            files.add(new File(pair.first));
        }
        Logan.send(files, sendLogRunnable);
    }

    public TreeSet<FileController.FileRecord.Entry> getFileRecords(long startTime) {
        // A TreeSet with no comparator sorts entries by Entry's natural ordering and keeps one of
        // any entries that compare equal.
        TreeSet<FileController.FileRecord.Entry> records = new TreeSet<>();
        for (File file : Logan.getDayFiles(startTime)) {
            records.add(new FileController.FileRecord.Entry(Uri.fromFile(file), file.getAbsolutePath()));
        }
        return records;
    }

    public void arrangeFiles(IFileArrangeCallback iFileArrangeCallback) {
        // Flushing first gets buffered logs onto disk before the callback works on the files; if
        // the flush throws, the callback is skipped.
        flush();
        iFileArrangeCallback.onArrangeFile();
    }

    public void reopenFiles(IFileReOpenCallback iFileReOpenCallback) {
        try {
            // Logan is closed before the callback runs so the callback can reopen the files; if
            // close fails, the callback is not run.
            Logan.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        iFileReOpenCallback.onReOpenFile();
    }


    public String[] getLogPaths() {
        return Logan.getLogDays();
    }
}

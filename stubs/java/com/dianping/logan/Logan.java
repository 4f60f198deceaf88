// Stand-in for the customised Logan log engine (com.dianping.logan fork, not served): plain text files, one folder a day.
package com.dianping.logan;

import com.dianping.logan.protocol.LogzLmmapProto;
import com.dianping.logan.send.SendLogRunnable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes each record as one line to the open file of the day (dir/yyyy-MM-dd/startMillis.log).
 * reopen closes that file so that it can be sent; the next write opens a new one.
 */
public class Logan {

    private static File sDir;
    private static File sOpenFile;
    private static Writer sWriter;
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static synchronized void init(String dir) {
        sDir = new File(dir);
        sDir.mkdirs();
    }

    public static String dayName(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static synchronized void write(LogzLmmapProto proto) throws IOException {
        String day = dayName(proto.time);
        if (sOpenFile == null || !sOpenFile.getParentFile().getName().equals(day)) {
            close();
            File dayDir = new File(sDir, day);
            dayDir.mkdirs();
            sOpenFile = new File(dayDir, System.currentTimeMillis() + ".log");
            sWriter = new FileWriter(sOpenFile, true);
        }
        sWriter.write(proto.content);
        sWriter.write('\n');
    }

    public static synchronized void flush() throws IOException {
        if (sWriter != null) {
            sWriter.flush();
        }
    }

    /**
     * Closes the open file: every file written so far is then complete.
     */
    public static synchronized void close() throws IOException {
        if (sWriter != null) {
            sWriter.close();
        }
        sWriter = null;
        sOpenFile = null;
    }

    /**
     * The days that have logs, as yyyy-MM-dd.
     */
    public static synchronized String[] getLogDays() {
        String[] days = sDir == null ? null : sDir.list();
        if (days != null) {
            Arrays.sort(days);
        }
        return days;
    }

    /**
     * The complete (closed) files of one day.
     */
    public static synchronized List<File> getDayFiles(long dayStart) {
        List<File> result = new ArrayList<>();
        File[] files = sDir == null ? null : new File(sDir, dayName(dayStart)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.equals(sOpenFile)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * Hands the files one after another to the runnable, on Logan's send thread.
     */
    public static void send(final List<File> files, final SendLogRunnable runnable) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    runnable.setLogFile(file);
                    runnable.run();
                }
            }
        });
    }
}

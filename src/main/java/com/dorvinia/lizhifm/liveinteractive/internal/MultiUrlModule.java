/*
 * Builds an ordered list of stream URLs to try, hands them out one at a time, and keeps one cached
 * address in a file shared by all instances. LiveInteractivePlayerManager.playStream calls
 * readCachedIp, setPrimaryIp, addIpList, setSecondaryIp and then mergeUrlList, which rebuilds
 * mIpList and rewinds the cursor. nextIp and remainingCount then walk the list. mFirstLogin is
 * static, so where the primary entry is placed depends on whether any instance in this process has
 * already merged with a primary.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import android.content.Context;

import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.utilities.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MultiUrlModule {

    //装载数据的容器
    private ArrayList<String> mIpList;
    //待合并的数据
    private ArrayList<String> mWaitDataList;

    //从httpDns获取的优先IP
    private String mHttpDnsIP;
    //url地址
    private String mHttpUrl;

    /**
     * Cursor into mIpList for nextIp. mergeUrlList resets it to 0.
     */
    private int mIndex;

    /**
     * Static. It is cleared by the first merge in the process that has a primary entry, and after
     * that every instance places the primary first.
     */
    private static boolean mFirstLogin = true;

    //操作缓存IP的文件
    private static RandomAccessFile mLocalIPFile;

    public MultiUrlModule() {
        mIpList = new ArrayList<>();
        mWaitDataList = new ArrayList<>();
    }

    /**
     * 添加数据
     *
     * @param urls
     * @param priority 优先缓存ip；-1表示按照顺序依次添加
     */
    private void addUrl(ArrayList<String> urls, int priority, String url) {
        // Duplicates are skipped. Example: with the list [a, b, c], priority 2 and d give [a, b,
        // d, c], while priority 0 or -1 appends d at the end.
        if (urls.contains(url)) {
            return;
        }
        if (priority <= 0) {
            urls.add(url);
        } else {
            // Callers must keep priority within the list size. mergeUrlList passes 2 only when the
            // list already holds at least two entries.
            urls.add(priority, url);
        }
    }

    public boolean containsAllIps(ArrayList<String> wsList) {
        // True when the given list holds every entry of mIpList, in any order.
        return wsList.containsAll(mIpList);
    }

    public synchronized String nextIp() {
        // Returns null once the cursor passes the end, until mergeUrlList rewinds it.
        if (mIpList.size() > 0 && mIndex < mIpList.size()) {
            String ip = mIpList.get(mIndex++);
            return ip;
        } else {
            return null;
        }
    }

    public int remainingCount() {
        // Never negative. With 3 entries and the cursor at 1, the result is 2.
        return mIpList.size() >= mIndex ? mIpList.size() - mIndex : 0;
    }


    /**
     * 初始化缓存ip的文件
     *
     * @param context
     */
    public void initCache(Context context) {
        if (context == null) {
            return;
        }
        try {
            String url = "LiveDnsNodeIp.txt";
            // The file sits in an audio folder under the app's external files directory. Opening
            // it in "rw" mode creates it if it is absent. The handle is static, so the last
            // initCache call decides the file that all instances use.
            String path = context.getExternalFilesDir("audio") + File.separator + url;
            mLocalIPFile = new RandomAccessFile(path, "rw");
            AppLogger.info("LiveInteractiveMultiUrlModule initMultiUrl mLocalIPFile = " + mLocalIPFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void mergeUrlList() {
        //清空上次执行的遗留数据
        if (mIpList.size() > 0) {
            mIpList.clear();
        }
        if (!mFirstLogin && mHttpDnsIP != null) {
            //非第一次登录时，把优先ip放在第一
            addUrl(mIpList, -1, mHttpDnsIP);
        }
        // mWaitDataList is not cleared here, so addresses from earlier addIpList calls take part
        // in later merges as well. addUrl drops the repeats.
        for (String ip : mWaitDataList) {
            addUrl(mIpList, -1, ip);
        }
        //第一次登录时优先ip排在待合并数据之后
        if (mFirstLogin && mHttpDnsIP != null) {
            addUrl(mIpList, -1, mHttpDnsIP);
            mFirstLogin = false;
        }
        // Example on a later login, with waiting entries [w1, w2] and primary p: the list is [p,
        // w1, w2], and the URL is inserted third to give [p, w1, url, w2]. On the first login the
        // list would be [w1, w2, url, p].
        if (mIpList.size() >= 2 && mHttpUrl != null) {
            addUrl(mIpList, 2, mHttpUrl);
        } else {
            // With fewer than two entries, the plain URL is appended at the end.
            addUrl(mIpList, -1, mHttpUrl);
        }
        mIndex = 0;
        AppLogger.info("LiveInteractiveMultiUrlModule mergeUrlList mIpList.size = %s", mIpList.size());
        AppLogger.info("LiveInteractiveMultiUrlModule ipList = %s", mIpList.toString());
    }

    /**
     * 从缓存文件中读取数据
     */
    public String readCachedIp() {
        if (mLocalIPFile == null) {
            return null;
        }
        try {
            String ip = mLocalIPFile.readLine();
            // Rewinds after reading, so the next read or write starts at the beginning of the
            // file. Only the first line is returned, and empty content gives null.
            mLocalIPFile.seek(0);
            AppLogger.info("LiveInteractiveMultiUrlModule readCachedIP = " + ip);
            if (!TextUtil.isEmpty(ip)) {
                return ip;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新从HttpDns服务拿到的IP地址
     *
     * @param url
     */
    public void setPrimaryIp(String url) {
        mHttpDnsIP = url;
    }

    /**
     * 添加待添加的数据
     *
     * @param ipUrls
     */
    public void addIpList(ArrayList<String> ipUrls) {
        // Appends in order. An empty list changes nothing.
        if (ipUrls.size() > 0) {
            mWaitDataList.addAll(ipUrls);
        }
    }

    /**
     * 更新本地缓存文件中的数据，修改ip
     *
     * @param writeValue
     */
    public void writeCachedIp(String writeValue) {
        if (mLocalIPFile == null) {
            return;
        }
        try {
            // Truncating first leaves only the new value in the file, and readCachedIp later reads
            // it back as the first line.
            mLocalIPFile.setLength(0);
            mLocalIPFile.seek(0);
            mLocalIPFile.writeBytes(writeValue);
            AppLogger.info("LiveInteractiveMultiUrlModule writeCachedIp = " + writeValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSecondaryIp(String url) {
        mHttpUrl = url;
    }
}

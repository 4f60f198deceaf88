// Stand-in for the customised Logan library's file-record callback (com.dianping.logan fork, not served).
package com.dianping.logan.route;

public interface IFileModifyCallback {
    int onQueryFileRetryTime(String name, String path);

    void onSyncFileDelete(String fn, String path);

    void onSyncFileDeleteOnlyPath(String path);
}

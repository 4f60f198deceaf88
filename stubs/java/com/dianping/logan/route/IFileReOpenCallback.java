// Stand-in for the customised Logan library's reopen callback (com.dianping.logan fork, not served).
package com.dianping.logan.route;

public interface IFileReOpenCallback {
    void onReOpenFile();
}

// Stand-in for the customised Logan library's arrange callback (com.dianping.logan fork, not served).
package com.dianping.logan.route;

public interface IFileArrangeCallback {
    void onArrangeFile();
}

/*
 * Singleton that keeps the latest Version in a private LiveData. setVersion stores it, and
 * hasUpdate reads its isNeedUpd flag.
 */
package com.zentezo.smartlife.lizhicar.ui.main2;

import androidx.lifecycle.MutableLiveData;

import com.zentezo.smartlife.lizhicar.bean.v2.Version;

public final class VersionState {
    public static final VersionState INSTANCE = new VersionState();
    private static MutableLiveData<Version> versionData = new MutableLiveData();

    private VersionState() {
    }

    public final boolean hasUpdate() {
        Version value = versionData.getValue();
        // Before any version is set, or after null is set, this reports no update.
        return value == null ? false : value.isNeedUpd();
    }

    public final void setVersion(Version version) {
        // LiveData.setValue must be called on the main thread.
        versionData.setValue(version);
    }
}

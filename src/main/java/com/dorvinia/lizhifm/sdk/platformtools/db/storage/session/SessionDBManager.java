/*
 * Lazily builds and caches a single SessionDBHelper. Its file name is appended directly to
 * StoragePaths.filesDirPath, so that path must end with a separator.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db.storage.session;

import com.dorvinia.lizhifm.sdk.platformtools.StoragePaths;

public class SessionDBManager {
    private static SessionDBHelper instance = null;

    public static SessionDBHelper getInstance() {
        if (null == instance) {
            instance = new SessionDBHelper(StoragePaths.filesDirPath + "config.cfg");
        }
        return instance;
    }
}

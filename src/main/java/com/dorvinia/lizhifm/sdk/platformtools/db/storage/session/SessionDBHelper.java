/*
 * Owns one SessionStorage opened on the given file path and reads its values by int key. The
 * nested interface declares login and logout callbacks that each take a long.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db.storage.session;

public class SessionDBHelper {
    private SessionStorage storage;

    SessionDBHelper(String path) {
        this.storage = new SessionStorage(path);
    }

    public <T> T getValue(int key) {
        return this.storage.getStorage().getValue(key);
    }

    public interface OnSessionUserChangedListener {
        void onSessionUserLogin(long j);

        void onSessionUserLogout(long j);
    }
}

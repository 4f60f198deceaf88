/*
 * Abstract base for storages. Only when given a non-null DbStorage does the constructor pass
 * itself to that storage's attach.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db;

public abstract class DbStorageBase {

    public DbStorageBase(DbStorage storage) {
        new ListenerRegistry<StorageColumnListener, String>() {
        };
        if (storage != null) {
            storage.attach(this);
            throw null;
        }
    }
}

/*
 * Implements ContentProviderDB and is the type BuildTable.onUpdate receives; DbStorageBase passes
 * itself to attach.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db;

public class DbStorage implements ContentProviderDB {

    public void attach(DbStorageBase holder) {
        throw null;
    }
}

package com.dorvinia.lizhifm.sdk.platformtools.db;

/**
 * Listens to changes of a storage column.
 */
public interface StorageColumnListener {
}

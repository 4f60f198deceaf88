package com.dorvinia.lizhifm.sdk.platformtools.db;

/**
 * A storage backed by the content provider's database.
 */
public interface ContentProviderDB {
}

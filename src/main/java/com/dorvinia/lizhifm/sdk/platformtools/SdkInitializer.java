/*
 * On the first call only, creates the folder at StoragePaths.filesDirPath and any missing parents.
 * The synchronized flag makes every later call return at once.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

/**
 * Runs once before the platform config is read: makes the app's storage folders.
 */
public class SdkInitializer {

    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        new java.io.File(StoragePaths.filesDirPath).mkdirs();
    }
}

/*
 * Loads a native library by name, first through the system library path and, if that throws an
 * Error, directly from the app's lib directory under /data/data. Neither failure reaches the
 * caller, so the method returns normally whether or not the library loaded.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import java.io.File;

public class LibraryLoader {
    private static String libraryDir = null;

    public LibraryLoader() {
    }

    public static void loadLibrary(String libraryName) {
        loadLibraryWithFallback(libraryName, true);
    }

    public static void loadLibraryWithFallback(String libraryName, boolean enableFallback) {
        try {
            System.loadLibrary(libraryName);
        } catch (Error e) {
            AppLogger.error("Load [%s] failed", libraryName);
            if (libraryDir == null) {
                // Built once from the package name on the first failure, then reused.
                libraryDir = "/data/data/" + AppContext.getContext().getPackageName() + "/lib/";
            }

            // For the name crashcapture this gives the directory followed by libcrashcapture.so.
            String libPath = libraryDir + "lib" + libraryName + ".so";

            try {
                System.load(libPath);
            } catch (Error e1) {
                StringBuilder info = new StringBuilder();
                info.append("Load:[");
                info.append(libraryName);
                info.append("] failed");
                info.append(" E:[");
                info.append(e.getMessage());
                info.append("]");
                info.append(" E1:[");
                info.append(e1.getMessage());
                info.append("]");
                File file = new File(libPath);
                info.append(" file [");
                info.append("exist:");
                info.append(file.exists());
                if (file.exists()) {
                    info.append(" len:" + file.length());
                }
                info.append("]");
            }
        }
    }
}

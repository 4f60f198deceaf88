/*
 * One call taking the APK file; what happens before the installer opens depends on the
 * implementation.
 */
package com.dorvinia.lizhifm.permission.install;

import java.io.File;

/**
 * Installs an APK file, asking first for the right to install unknown apps where needed.
 */
public interface InstallRequest {

    void start(File apk);
}

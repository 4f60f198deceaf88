/*
 * Fluent contract for a runtime permission request: set permissions and actions, then call start.
 */
package com.dorvinia.lizhifm.permission.runtime.option;

import java.util.List;

/**
 * A request for runtime permissions: the permissions, what to do when they are granted or denied.
 */
public interface RuntimeOption {

    RuntimeOption permission(String... permissions);

    RuntimeOption onGranted(Action granted);

    RuntimeOption onDenied(Action denied);

    void start();

    interface Action {
        /**
         * Runtime passes all requested permissions on grant and only the still-missing ones on
         * denial.
         */
        void onAction(List<String> permissions);
    }
}

/*
 * A single query, so different platform checks can be swapped in behind the same call.
 */
package com.dorvinia.lizhifm.permission.checker;

import android.content.Context;

public interface PermissionChecker {

    /**
     * True when every one of the permissions is granted.
     */
    boolean hasPermission(Context context, String... permissions);
}

package com.dorvinia.lizhifm.permission.setting;

import android.os.Build;

import com.dorvinia.lizhifm.permission.host.PermissionHost;
import com.dorvinia.lizhifm.permission.setting.write.WriteRequest;

/**
 * Holds the factory contract that turns one permission host into a write request.
 */
public class Setting {

    static {
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * The factory setting-request.
     */
    public interface SettingRequestFactory {

        /**
         * Build the composite setting-request.
         *
         * @param permission single permission, {@link PermissionHost}.
         * @return a composite setting {@link WriteRequest} request object.
         */
        WriteRequest create(PermissionHost permission);

    }

    public Setting(PermissionHost permission) {
    }

}

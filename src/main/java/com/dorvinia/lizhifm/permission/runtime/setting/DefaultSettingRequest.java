/*
 * Starts a settings request by handing the stored PermissionHost to a new SettingNavigator, which
 * navigates using the given request code.
 */
package com.dorvinia.lizhifm.permission.runtime.setting;

import com.dorvinia.lizhifm.permission.host.PermissionHost;

public class DefaultSettingRequest implements SettingRequest {

    private PermissionHost permission;

    public DefaultSettingRequest(PermissionHost permission) {
        this.permission = permission;
    }

    @Override
    public void start(int requestCode) {
        new SettingNavigator(permission).navigate(requestCode);
    }
}

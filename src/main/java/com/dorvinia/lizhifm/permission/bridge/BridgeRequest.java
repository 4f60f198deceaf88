/*
 * Mutable holder for one bridged permission request: the host is fixed at construction, while the
 * permissions, request code and completion callback are set afterwards through setters. The
 * permissions array is stored and returned as the same reference, not copied.
 */
package com.dorvinia.lizhifm.permission.bridge;

import com.dorvinia.lizhifm.permission.host.PermissionHost;

public final class BridgeRequest {

    private final PermissionHost host;

    private Callback callback;
    private String[] permissions;
    private int requestCode;

    public BridgeRequest(PermissionHost host) {
        this.host = host;
    }

    public Callback getCallback() {
        return callback;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public PermissionHost getHost() {
        return host;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public interface Callback {
        void onCallback();
    }

}

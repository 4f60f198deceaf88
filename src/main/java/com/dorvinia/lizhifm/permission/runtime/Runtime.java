/*
 * Collects the requested permissions and the two actions through chained setters, then start
 * checks which are still missing. If none are, the result is dispatched at once without asking;
 * otherwise only the missing ones go to BridgeActivity, and its callback dispatches again.
 * dispatch re-reads the current grant state rather than using the request's answer, so it reports
 * what holds afterwards.
 */
package com.dorvinia.lizhifm.permission.runtime;

import com.dorvinia.lizhifm.permission.Permissions;
import com.dorvinia.lizhifm.permission.bridge.BridgeActivity;
import com.dorvinia.lizhifm.permission.bridge.BridgeRequest;
import com.dorvinia.lizhifm.permission.host.PermissionHost;
import com.dorvinia.lizhifm.permission.runtime.option.RuntimeOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user for the permissions not granted yet, then reports granted (all of them) or
 * denied (the ones still missing).
 */
public class Runtime implements RuntimeOption {

    private static final int REQUEST_CODE = 0x2a;

    private final PermissionHost host;
    private String[] permissions = new String[0];
    private Action granted;
    private Action denied;

    public Runtime(PermissionHost host) {
        this.host = host;
    }

    @Override
    public RuntimeOption permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public RuntimeOption onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    @Override
    public RuntimeOption onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    @Override
    public void start() {
        List<String> missing = getDenied();
        if (missing.isEmpty()) {
            dispatch();
            return;
        }
        BridgeRequest request = new BridgeRequest(host);
        request.setPermissions(missing.toArray(new String[0]));
        request.setRequestCode(REQUEST_CODE);
        request.setCallback(new BridgeRequest.Callback() {
            @Override
            public void onCallback() {
                dispatch();
            }
        });
        BridgeActivity.request(request);
    }

    private List<String> getDenied() {
        List<String> missing = new ArrayList<>();
        // An empty permission list yields no missing entries, so start goes straight to onGranted
        // with an empty list.
        for (String permission : permissions) {
            if (!Permissions.hasContextPermissions(host.getContext(), permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void dispatch() {
        List<String> missing = getDenied();
        if (missing.isEmpty()) {
            if (granted != null) {
                // Granted receives every requested permission, including ones held before start;
                // denied receives only those still missing, e.g. asking for A and B with A already
                // held and B refused reports [B].
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }
}

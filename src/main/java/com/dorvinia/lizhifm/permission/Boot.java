/*
 * Entry point that hands out permission-related request objects for one PermissionHost. A static
 * initializer picks, once per class load, an install factory (API 26 and up versus older) and an
 * overlay factory (API 23 and up versus older), and every instance shares them. Each option method
 * builds a new request or option object around the same host, and runtime() also keeps the latest
 * Runtime in a field.
 */
package com.dorvinia.lizhifm.permission;

import android.os.Build;

import com.dorvinia.lizhifm.permission.host.PermissionHost;
import com.dorvinia.lizhifm.permission.install.InstallRequest;
import com.dorvinia.lizhifm.permission.install.LegacyInstallRequestCreator;
import com.dorvinia.lizhifm.permission.install.OreoInstallRequestCreator;
import com.dorvinia.lizhifm.permission.notify.Notify;
import com.dorvinia.lizhifm.permission.notify.option.NotifyOption;
import com.dorvinia.lizhifm.permission.option.Option;
import com.dorvinia.lizhifm.permission.overlay.LegacyOverlayRequestCreator;
import com.dorvinia.lizhifm.permission.overlay.ModernOverlayRequestCreator;
import com.dorvinia.lizhifm.permission.overlay.OverlayRequest;
import com.dorvinia.lizhifm.permission.runtime.option.RuntimeOption;
import com.dorvinia.lizhifm.permission.setting.Setting;

public class Boot implements Option {

    /**
     * Both factories are set in the static block before any instance can exist, so install() and
     * overlay() never see them unset.
     */
    private static InstallRequestFactory installFactory;
    private static OverlayRequestFactory overlayFactory;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            installFactory = new OreoInstallRequestCreator();
        } else {
            installFactory = new LegacyInstallRequestCreator();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayFactory = new ModernOverlayRequestCreator();
        } else {
            overlayFactory = new LegacyOverlayRequestCreator();
        }
    }

    private PermissionHost       host;
    private com.dorvinia.lizhifm.permission.runtime.Runtime runtime;

    public Boot(PermissionHost host) {
        this.host = host;
    }

    @Override
    public InstallRequest install() {
        return installFactory.create(host);
    }

    @Override
    public NotifyOption notification() {
        return new Notify(host);
    }

    @Override
    public OverlayRequest overlay() {
        return overlayFactory.create(host);
    }

    @Override
    public RuntimeOption runtime() {
        // A new Runtime is made on every call and replaces the one kept before.
        runtime = new com.dorvinia.lizhifm.permission.runtime.Runtime(host);
        return runtime;
    }

    @Override
    public Setting setting() {
        return new Setting(host);
    }

    /**
     * Lets the static block swap overlay implementations by platform version without changing
     * overlay() itself.
     */
    public interface OverlayRequestFactory {
        OverlayRequest create(PermissionHost host);
    }

    public interface InstallRequestFactory {
        InstallRequest create(PermissionHost host);
    }

}

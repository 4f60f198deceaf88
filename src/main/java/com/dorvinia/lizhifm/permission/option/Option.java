/*
 * One accessor per kind of permission a screen can use: installing apps, notifications, drawing
 * overlays, runtime permissions and the settings page, each returning its own request type to
 * start.
 */
package com.dorvinia.lizhifm.permission.option;

import com.dorvinia.lizhifm.permission.install.InstallRequest;
import com.dorvinia.lizhifm.permission.notify.option.NotifyOption;
import com.dorvinia.lizhifm.permission.overlay.OverlayRequest;
import com.dorvinia.lizhifm.permission.runtime.option.RuntimeOption;
import com.dorvinia.lizhifm.permission.setting.Setting;

/**
 * The kinds of permission a screen can ask for.
 */
public interface Option {

    InstallRequest install();

    NotifyOption notification();

    OverlayRequest overlay();

    RuntimeOption runtime();

    Setting setting();
}

package com.prilania.opensdk.protocol.settings;

import android.view.View;
import android.view.Window;

/**
 * Brightness and transient bar methods come as Window and View overloads; keep the two sets in
 * step.
 */
public interface LiSystemSettingsManager {
    /**
     * The SCREEN_ and SCREEN_REST_ pairs both use 0 and 1, so the compiler cannot tell them apart;
     * pick the pair that matches the key.
     */
    int SCREEN_DISABLE = 0;
    int SCREEN_ENABLE = 1;
    int SCREEN_REST_DISABLE = 0;
    int SCREEN_REST_ENABLE = 1;
    /**
     * Keys for putInt, getInt and the settings observers.
     */
    String KEY_MAIN_SCREEN_REST = "main_screen_rest_enable";
    String KEY_SEC_SCREEN_ENABLE = "sec_screen_enable";
    String KEY_SEC_SCREEN_REST = "sec_screen_rest_enable";

    /**
     * 添加系统配置监听
     *
     * @param key      系统配置
     * @param observer 监听对象
     */
    void registerSettingsObserver(String key, SettingsObserver observer);

    /**
     * 取消系统配置监听
     *
     * @param observer 监听对象
     */
    void unregisterSettingsObserver(SettingsObserver observer);

    /**
     * 取消某个系统配置监听
     *
     * @param key      系统配置
     * @param observer 监听对象
     */
    void unregisterSettingsObserver(String key, SettingsObserver observer);

    /**
     * 更新 int 类型的系统配置
     *
     * @param key   系统配置
     * @param value 配置值
     * @return true:成功，false:失败
     */
    boolean putInt(String key, int value);

    /**
     * 获取 int 类型的系统配置
     *
     * @param key 系统配置
     * @return int 类型的系统配置
     */
    int getInt(String key);

    /**
     * 更新窗口亮度
     *
     * @param window     窗口
     * @param brightness 亮度
     */
    void setWindowBrightness(Window window, int brightness);

    /**
     * 获取窗口亮度
     *
     * @param window     窗口
     * @return int 亮度
     */
    int getWindowBrightness(Window window);

    /**
     * 设置是否充许系统 bar 转瞬即逝(view.e.g：沉浸式)
     *
     * @param window      窗口
     * @param allowTrans  是否充许转瞬即逝
     */
    void setAllowTransientBars(Window window, boolean allowTrans);

    /**
     * 获取窗口亮度
     *
     * @param window     窗口
     * @return int 亮度
     */
    int getWindowBrightness(View window);

    /**
     * 设置是否充许系统 bar 转瞬即逝(view.e.g：沉浸式)
     *
     * @param window      窗口
     * @param allowTrans  是否充许转瞬即逝
     */
    void setAllowTransientBars(View window, boolean allowTrans);

    /**
     * 更新窗口亮度
     *
     * @param window     窗口
     * @param brightness 亮度
     */
    void setWindowBrightness(View window, int brightness);
}

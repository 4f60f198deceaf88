package com.prilania.opensdk.protocol.scene;

/**
 * mode and state use the LiSceneModeManager SCENE_MODE_ and STATE_ constants.
 */
public interface SceneModeObserver {

    /**
     * 模式变更回调
     *
     * @param mode  模式
     * @param state 状态
     */
    void onSceneModeChanged(int mode, int state);

}

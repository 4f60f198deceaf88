package com.prilania.opensdk.protocol.scene;

/**
 * 监听场景模式的开启、关闭
 */
public interface LiSceneModeManager {

    /**
     * 接收模式开关状态变更消息
     *
     * @param observer  模式开关状态变更观察者
     */
    void registerSceneModeObserver(int mode, SceneModeObserver observer);

    /**
     * 取消接收模式开关状态变更消息
     *
     * @param observer  模式开关状态变更观察者
     */
    void unregisterSceneModeObserver(int mode, SceneModeObserver observer);

    /**
     * 取消接收模式开关状态变更消息
     *
     * @param observer  模式开关状态变更观察者
     */
    void unregisterSceneModeObserver(SceneModeObserver observer);

    /**
     * 获取模式开关状态
     *
     * @param mode      模式
     * @return STATE_ON：开
     *         STATE_OFF：关
     */
    public int getState(int mode);

    /**
     * Mode ids for the mode parameter; getState answers with STATE_OFF or STATE_ON.
     */
    int SCENE_MODE_CLEAN = 0;
    int SCENE_MODE_REST = 1;

    /**
     * Clean and rest modes share these same two state values.
     */
    int STATE_OFF = 0; // 模式状态-关
    int STATE_ON = 1;  // 模式状态-开

}

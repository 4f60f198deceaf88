package com.dorvinia.lizhifm.liveinteractive;

/**
 * Audio engine operations for interactive channels. Most methods return an int code, called an
 * error code where documented. Music and audio effects run on separate players, each with its own
 * import, start, pause and playing check, so a path must be imported into the matching player
 * before starting it. Client roles only exist in the live broadcast channel mode, not the
 * communication mode.
 */
public interface IInteractiveEngineInterface {

    /**
     * 设置频道场景,直播场景下有角色的概念,通信场景下没有
     *
     * @param profile 所选的场景模式
     */
    int setChannelMode(int profile);

    /**
     * 加入频道
     *
     * @param token     token
     * @param channel   房间号
     * @param optionalUid 指定用户uid
     */
    int joinChannel(String token, String channel, long optionalUid);

    /**
     * 离开语音房间
     */
    int leaveChannel();


    /**
     * 角色切换,当场景角色为直播模式时，支持切换观众和主播模式
     *
     * @param role 观众or主播
     */
    int setClientRole(int role);

    /**
     * 静音本地麦克风
     *
     * @param mute true 静音，false 恢复
     */
    int muteLocalAudioStream(boolean mute);

    /**
     * 静音所有远端音频流
     *
     * @param mute true 静音，false 恢复
     */
    int muteAllRemoteAudioStream(boolean mute);

    /**
     * 启动伴奏播放
     */
    int startMusicPlay();

    /**
     * 暂停伴奏播放
     */
    int pauseMusicPlay();

    /**
     * 是否在播放伴奏
     * @return 是否在播放伴奏
     */
    boolean isMusicPlaying();

    /**
     * 设置伴奏的混音音量
     *
     * @param musicVolume 伴奏音量
     */
    int setMusicVolume(float musicVolume);

    /**
     * 设置实时音频麦克的混音音量
     *
     * @param microVolumePercent 麦克音量
     */
    int setMicVolume(float microVolumePercent);
    /***
     * 静音本地
     */
    int muteMicRecord(boolean mute);
    /**
     * 设置伴奏播放进度,即seek进度
     *
     * @param milliSecond 进度
     */
    int setMusicPosition(long milliSecond);

    /**
     * 设置伴奏音调
     *
     * @param pitch 音调值
     */
    int setMusicPitch(int pitch);

    /**
     * 获取当前播放进度
     *
     * @return 进度
     */
    long getMusicPosition();

    /**
     * 获取伴奏总时长
     *
     * @return 时长
     */
    long getMusicDuration();

    /**
     * 设置音效预设
     *
     * @param soundConsoleType 音效预设范围
     */
    int setSoundConsoleType(LiveInteractiveConstant.SoundConsoleType soundConsoleType);

    /**
     * 导入混音音频文件
     *
     * @param path      音频文件路径
     * @return          错误码
     */
    int importMusicPath(String path);


    /**
     * 开始播放本地音频文件
     */
    int startAudioEffectPlay();

    /**
     * 暂停播放本地音频文件
     */
    int pauseAudioEffectPlay();

    /**
     * 将文件导入播放器
     */
    int importAudioEffectPath(String path);


    /**
     * 是否在播放音效文件
     *
     * @return true表示正要播放音效文件，false表示没有
     */
    boolean isAudioEffectPlaying();

    /** 耳返功能
     * @param enable true 开启 false 关闭
     * @return 错误码
     */
    int enableVoiceMonitor(boolean enable);


    /**
     * sei配置
     */
    void setEnableSyncInfo(boolean enabled);


    /**
     * 适配高清语音通信需求
     *
     * @param enable true 打开高清优化 false 关闭高清优化
     */
    void setEnableHighQuality(boolean enable);

    /**
     * 本地app切换到前台
     */
    void appResumeForeground();

    /**
     * 发送同步数据
     */
     int sendSyncInfo(byte[] syncInfo);

    /**
     * 设置扬声器的开关
     */
    int setSpeakerphone(boolean enable);

}

package com.quatavo.trackservice;

/**
 * Each value is sent across processes by its ordinal in EventModel, so both sides must share this
 * exact order. Only append new constants at the end.
 */
public enum EventApp {
    /**
     * 唤醒引导页
     */
    Activate,
    /**
     * 桌面
     */
    Launcher,
    /**
     * 态势条，仪表盘等相关
     */
    SystemUI,
    /**
     * 系统设置
     */
    SystemSetting,
    /**
     * 车辆控制
     */
    CarControl,
    /**
     * 地图
     */
    Map,
    /**
     * 左音乐，右音乐
     */
    Music,
    /**
     * 米家
     */
    MiJia,
    /**
     * 维修网点
     */
    Maint,
    /**
     * 微信Car
     */
    WeChat,
    /**
     * 电台
     */
    Radio,
    /**
     * 蓝牙电话
     */
    BTPhone,
    /**
     * 能量页
     */
    Energy,
    /**
     * 在线视频
     */
    OnlineVideo,
    /**
     * 本地视频
     */
    LocalVideo,
    AudioBook,
    HotLine,
    /**
     * OTA升级
     */
    OTA,
    /**
     * 行车记录仪
     */
    DVR,
    /**
     * 360环视
     */
    AVM,
    /**
     * 显示中心FHD
     */
    Show,
    /**
     * 乐事播
     */
    LivingFlow,
    /**
     * 输入法
     */
    InputMethod,
    /**
     * 人脸识别
     */
    FaceID,
    /**
     * 选装配置
     */
    SmartScene,
    /**
     * 空调
     */
    AirCondition,
    InputService,
    /**
     * 语音
     */
    Voice,
    /**
     * 智能应用
     */
    Store,
    /**
     * 用户档案
     */
    Relationship,
    Track,
    /**
     * 自动泊车
     */
    APA,
    /**
     * 代客泊车
     */
    AVP,
    /**
     * 账号管理
     */
    Account,
    /**
     * 车辆设置
     */
    CarSetting,
    /**
     * 快捷消息栏 Quick Notice
     */
    QuickNotice,
    /**
     * 车况消息栏 Status Bar
     */
    StatusBar,
    /**
     * 上下车模式快捷设置 Vehicle Shortcut
     */
    VehicleShortcut,
    /**
     * 小艺
     */
    HWAssistant,
    /**
     * 华为 Car音乐 Music
     */
    HWMusic,
    /**
     * 华为视频 Movie
     */
    HWMovie,
    /**
     * 触摸反馈 I-Touch
     */
    ITouch,
    /**
     * 优行 WeLive
     */
    WeLive,
    /**
     * 目标管理系统 DMS
     */
    DMS,
    /**
     * 荔枝FM
     */
    LiZhiFM,
    /**
     * 雷石KTV
     */
    LeiShiKTV
}

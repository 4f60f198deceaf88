package com.prilania.opensdk.consts;

/**
 * sdk 全局常量
 */
public class LiConsts {

    // 主屏ID
    public  static  final  int MAIN_DISPLAY_ID = 0;
    // 副屏ID
    public static final  int SECOND_DISPLAY_ID = 1;

    /**
     * 音乐类型
     */
    public static final int MUSIC_MEDIA_TYPE = 1000;
    /**
     * 视频类型
     */
    public static final int VIDEO_MEDIA_TYPE = 2000;
    /**
     * 电台类
     */
    public static final int RADIO_MEDIA_TYPE = 3000;


}

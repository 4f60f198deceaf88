/*
 * Mutable options passed to init; OpenSdkImpl.init replaces an empty mAppTag with the host package
 * name, and toString prints all three fields for logging.
 */
package com.prilania.opensdk;

/**
 * OpenSDK初始化参数， 调用{@link LiAutoOpenSDK#init(Context, String, LiSdkOptions)}时传入。
 *
 */
public class LiSdkOptions {
    /**
     * 应用标识，为空时使用宿主应用包名
     */
    public String mAppTag;
    /**
     * 宿主应用渲染的display id
     */
    public int mAppDisplayId;
    /**
     * 宿主应用渲染的媒体类型
     */
    public int mMediaType;

    @Override
    public String toString() {
        return "LiSdkOptions{" +
                "mAppTag='" + mAppTag + '\'' +
                ", mAppDisplayId=" + mAppDisplayId +
                ", mMediaType=" + mMediaType +
                '}';
    }
}

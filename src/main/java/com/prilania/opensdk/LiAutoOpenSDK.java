/*
 * Exposes the SDK through one shared instance held by SingletonHolder. init reads the current
 * process name from /proc/<pid>/cmdline, hands the context and options to OpenSdkImpl, and only
 * then sets the static initialized flag. getAppContext, getSdkOptions and getService each check
 * that flag, throwing IllegalStateException while it is false, and then delegate to the same
 * OpenSdkImpl.
 */
package com.prilania.opensdk;

import android.content.Context;
import android.text.TextUtils;

import com.prilania.opensdk.services.OpenSdkImpl;
import com.prilania.opensdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * sdk入口类，单例无需创建，sdk初始化方法{@link LiAutoOpenSDK#init(Context, String, LiSdkOptions)}}
 * 完成后才可以调用其他接口
 *
 */
public class LiAutoOpenSDK {

    private final OpenSdkImpl impl;
    /**
     * Static and volatile so a value written by init on one thread is seen by checkInitialized on
     * others; it is never set back to false, so once set, every later init call only logs a
     * warning and returns.
     */
    private static volatile boolean initialized;

    /**
     * Package-private; SingletonHolder creates the instance that getInstance returns.
     */
    LiAutoOpenSDK() {
        impl = new OpenSdkImpl();
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("should call LiAutoSDK.init first");
        }
    }

    /**
     * 获取{@link LiAutoOpenSDK}单例
     *
     * @return 返回{@link LiAutoOpenSDK}实例
     */
    public static LiAutoOpenSDK getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 获取OpenSDK对应的{@link Context}
     *
     * @return 返回当前OpenSDK获取的{@link Context}实例
     */
    public Context getAppContext() {
        checkInitialized();
        return impl.getAppContext();
    }

    /**
     * 获取调用{@link LiAutoOpenSDK#init(Context, String, LiSdkOptions)}初始化时传入的{@link LiSdkOptions}
     *
     * @return 返回{@link LiSdkOptions}实例
     */
    public LiSdkOptions getSdkOptions() {
        checkInitialized();
        return impl.getSdkOptions();
    }

    /**
     * 获取具体的业务接口，例如媒体相关服务,此方法需要在{@link LiAutoOpenSDK#init(Context, String, LiSdkOptions)}之后调用
     *
     * @param serviceClass 要获取的服务{@link Class}类型
     * @return 要获取的服务实例
     */
    public Object getService(Class serviceClass) {
        checkInitialized();
        return impl.getService(serviceClass);
    }

    /**
     * 初始化OpenSDK环境，调用此方法之前业务接口都无法使用，非主进程调用时忽略
     *
     * @param context 外部宿主{@link Context}实例
     * @param appTag  未使用
     * @param options {@link LiSdkOptions} 实例,用来初始化sdk进程参数
     */
    public void init(Context context, String appTag, LiSdkOptions options) {
        if (initialized) {
            LogUtils.w("LiAutoOpenSDK", "LiAutoOpenSDK had call init before.");
            return;
        }

        if (context == null) {
            throw new NullPointerException("LiAutoOpenSDK.init context can't be null");
        }

        // cmdline holds the process arguments separated by NUL bytes with no newline, so readLine
        // returns them as one string; trim then strips trailing NULs because it removes every char
        // up to U+0020 at both ends.
        int pid = android.os.Process.myPid();
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }

        } catch (Throwable e) {
            // Any read failure leaves processName null, which the check below treats like the main
            // process, so initialization still goes ahead.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

        }

        // Only a non-null name that differs from the package name is skipped; a name such as
        // "pkg:remote" logs and leaves initialized false, so a later call from the main process
        // can still initialize.
        if (processName != null && !processName.equals(context.getPackageName())) {
            LogUtils.w("LiAutoOpenSDK", processName + " process is not the main process, ignore...");
        } else {
            // The flag is set only after impl.init returns, so if it throws, initialized stays
            // false and init can be called again.
            impl.init(context, options);
            initialized = true;
        }
    }
}

/*
 * Builds the app's storage paths as static constants when the class loads, from two string
 * resources read through AppContext, which must already hold a context. Every path under external
 * storage includes appDirPath, and each external subfolder path ends with a slash.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.os.Environment;

public class StoragePaths {
    public static final String rootPath = AppContext.getContext().getString(R.string.root_path); // 根目录
    public static final String appPath = AppContext.getContext().getString(R.string.app_path); //根目录下的应用子目录
    /**
     * With rootPath r and appPath a this is /r/a, so rootDirPath becomes the external storage path
     * followed by /r/a/, and cachesDirPath by /r/a/Caches/.
     */
    public static final String appDirPath = String.format("/%s/%s", rootPath, appPath);
    /**
     * This path is in the app's internal files directory, not on external storage.
     */
    public static final String filesDirPath = AppContext.getContext().getFilesDir().getAbsolutePath() + String.format("/%s/", appPath);

    private static final String externalStorageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String rootDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + appDirPath + "/"; //根目录
    private static final String cachesDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + appDirPath + "/Caches/"; //缓存文件夹
    @Deprecated
    private static final String fileDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + appDirPath + "/Files/";
    private static final String backupDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + appDirPath + "/Backups/"; //备份文件夹
    public static final String animResDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + appDirPath + "/AnimRes/"; //动画资源文件夹
    private static final String animResZIpDirPath = animResDirPath + "ZIP" + "/"; //动画zip资源文件夹
    private static final String animResUNZIpDirPath = animResDirPath + "UNZIP" + "/"; //解压后的动画资源文件夹

}

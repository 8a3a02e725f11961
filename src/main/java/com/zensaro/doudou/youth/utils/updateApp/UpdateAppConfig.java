/*
 * Holds the file name parts and target package for updates, and reads that package's installed
 * version code and name from PackageManager.
 */
package com.zensaro.doudou.youth.utils.updateApp;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateAppConfig {
    //项目文件名称
    public static final String APP_NAME = "doodll";
    //APP 后缀
    public static final String APP_EXTENSION = ".apk";
    //升级应用的包名
    public static final String APP_PACKAGE = "com.zensaro.doudou.youth";

    /**
     * 获取版本号，失败时返回 -1
     */
    public static int getAppVerCode(Context context) {

        // -1 stays when the package is not found, so callers can tell a missing install from a
        // real version code.
        int verCode = -1;
        try {

            // Flags 0 requests no extra package details, only the basic fields.
            verCode = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return verCode;
    }

    /**
     * 获取版本名称
     */
    public static String getVerName(Context context) {
        // Falls back to an empty string when the package is not found.
        String verName = "";
        try {

            verName = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return verName;
    }
}

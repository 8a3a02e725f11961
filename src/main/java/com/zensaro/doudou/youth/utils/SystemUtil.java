/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.zensaro.doudou.youth.utils;

import android.os.Environment;

public class SystemUtil {
    //SD卡是否存在
    public static boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
}

/*
 * Fixes the update folder under external storage once, at class load.
 */
package com.zensaro.doudou.youth.utils.updateApp;

import android.os.Environment;

import java.io.File;

public class UpdateApp {
    public static final File file = new File(Environment.getExternalStorageDirectory(), "/Zensaro/DouDou/Update/");
}

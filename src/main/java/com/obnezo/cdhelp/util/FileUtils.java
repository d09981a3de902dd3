/*
 * Tells whether external storage is mounted, comparing the state string with MEDIA_MOUNTED.
 */
package com.obnezo.cdhelp.util;

import android.os.Environment;

public class FileUtils {

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

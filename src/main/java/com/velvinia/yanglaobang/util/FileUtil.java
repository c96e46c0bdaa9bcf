/*
 * Gives fixed paths in the app's private files directory for the two ID card photos. The name is
 * the same on every call, so a new photo replaces the old one, and no file is created here.
 */
package com.velvinia.yanglaobang.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /**
     * 身份证正面照片
     */
    public static File getSaveFile1(Context context) {
        return new File(context.getFilesDir(), "idcard_front.jpg");
    }

    /**
     * 身份证背面照片
     */
    public static File getSaveFile2(Context context) {
        return new File(context.getFilesDir(), "idcard_back.jpg");
    }
}

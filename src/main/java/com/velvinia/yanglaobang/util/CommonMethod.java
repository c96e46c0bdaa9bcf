/*
 * Static helpers shared by the screens. They build request parameters that carry the saved token,
 * read and write one private preferences file through the application instance, and produce the
 * md5 hashes, random strings and timestamps that requests are signed with. They also make small
 * window, storage, network and package checks. getParams and the getData/saveData pairs use the
 * same preferences file, so a value saved under "token" is added to every later request.
 */
package com.velvinia.yanglaobang.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import com.velvinia.yanglaobang.YanglaobangApplication;

import org.xutils.http.RequestParams;

import java.security.MessageDigest;
import java.util.Random;

public class CommonMethod {
    private static final String PREFS_NAME = "yanglaobang";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /**
     * 接口请求参数，已登录时带上token；multipart表单，调用方加的文件才会上传
     */
    public static RequestParams getParams(String url) {
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        String token = getData("token", null);
        // With no saved token the request is sent without that field rather than failing.
        if (token != null) {
            params.addBodyParameter("token", token);
        }
        return params;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreferences() {
        // Each getter and setter reopens the preferences by name from the application context, so
        // callers need no Context of their own.
        return getSharedPreferences(YanglaobangApplication.getInstance());
    }

    public static String getData(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static long getData(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void saveData(String key, String value) {
        // apply() writes to disk asynchronously, but getData sees the new value straight away.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void saveData(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * 32位小写md5
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff"; every byte stays two hex digits and the result stays 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked encoding or algorithm errors are rethrown unchecked, so callers need no try
            // block.
            throw new RuntimeException(e);
        }
    }

    /**
     * 16位随机字母数字
     */
    public static String getRandomString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Each of the 16 characters is drawn independently from the 62 letters and digits.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 当前时间戳（秒）
     */
    public static String getTimestamp() {
        // Whole seconds, truncated: 12999 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 退到后台
     */
    public static void backToBackstage(Activity activity) {
        activity.moveTaskToBack(true);
    }

    /**
     * 对话框不透明，背后变暗
     */
    public static void setAlterdialogWindowAlpha(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        // dimAmount takes effect only together with FLAG_DIM_BEHIND, which is added below.
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string instead of failing when the package can't be found.
            return "";
        }
    }
}

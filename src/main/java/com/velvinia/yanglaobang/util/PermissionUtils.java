/*
 * Requests a set of runtime permissions and reports success through one callback.
 * requestMultiPermissions asks only for the permissions not yet granted, or calls back at once if
 * all are granted. The activity must forward its permission result to requestPermissionsResult,
 * which calls back only when every requested permission was granted. Both methods use request code
 * 100.
 */
package com.velvinia.yanglaobang.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
    private static final int CODE_MULTI_PERMISSION = 100;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode, String[] permissions, int[] grantResults, String[] requestPermissions);
    }

    /**
     * 申请尚未授予的权限；都已授予时直接回调
     */
    public static void requestMultiPermissions(Activity activity, String[] permissions, PermissionGrant grant) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            // Here the full array is passed as both permissions and requestPermissions, with every
            // result marked granted.
            grant.onPermissionGranted(CODE_MULTI_PERMISSION, permissions, grantResults, permissions);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 申请结果：全部授予时回调
     */
    public static void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                String[] requestPermissions, PermissionGrant grant) {
        // Other request codes, and an empty result array such as an interrupted request gives, are
        // ignored without a callback.
        if (requestCode != CODE_MULTI_PERMISSION || grantResults == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // A single denial drops the callback, and the caller gets no separate failure
                // signal.
                return;
            }
        }
        grant.onPermissionGranted(requestCode, permissions, grantResults, requestPermissions);
    }
}

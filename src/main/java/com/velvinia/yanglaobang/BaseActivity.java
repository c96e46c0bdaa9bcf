/*
 * Base class for the app's pages. On create each page registers itself in the application's list
 * of open pages and unregisters on destroy, so the application can finish pages in bulk. It also
 * offers a short toast, a network check handed to CommonMethod, and a version check. The version
 * check posts a signed "app.version" request, then either toasts that the app is current or offers
 * a download dialog.
 */
package com.velvinia.yanglaobang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 所有页面的基类：登记到应用的页面列表、提示、网络检查、版本检查
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Nonce and timestamp of the latest signed request. They are protected, so subclasses
     * overwrite them before each of their own requests, because the sign is built from them.
     */
    protected String randomString;
    protected String timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with removeActivity in onDestroy. A subclass that skips super in either method
        // leaves the application's page list wrong.
        YanglaobangApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The page leaves the list before the framework tears it down.
        YanglaobangApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvaliable(Context context) {
        return CommonMethod.isNetworkAvaliable(context);
    }

    /**
     * 检查版本更新
     */
    public void updateVersion() {
        try {
            // The nonce and timestamp go out as body fields and also feed the MD5 sign, in this
            // order: secret, method name, random string, timestamp.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "app.version");
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "app.version" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 1 means success. Any other code shows the server's "msg"
                        // instead.
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("response_data");
                            String version = data == null ? "" : data.optString("version");
                            String url = data == null ? "" : data.optString("url");
                            // A missing response_data or an empty version counts as up to date.
                            // Otherwise only an exact string match with the installed version name
                            // counts, so "1.2" against an installed "1.2.0" offers an update.
                            if (version.isEmpty() || version.equals(CommonMethod.getVersionName(BaseActivity.this))) {
                                showToast("已是最新版本");
                            } else {
                                showUpdateDialog(version, url);
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures are only logged; the user sees no message.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //有新版本时提示下载
    private void showUpdateDialog(String version, final String url) {
        // The response can arrive after the page has started finishing, and no dialog is shown in
        // that case.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + version + "，是否下载？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the link to the system as a view intent, so an app that handles
                        // that URL does the download.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

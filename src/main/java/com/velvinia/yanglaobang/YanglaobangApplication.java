/*
 * Application object that starts before any page. It initialises xUtils, stores itself for static
 * access, builds the shared location service and registers the WeChat API client. It also keeps
 * the list of open pages that BaseActivity fills and empties; the finish methods walk that list to
 * close every page, or only the pages of one class.
 */
package com.velvinia.yanglaobang;

import android.app.Activity;
import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvinia.yanglaobang.service.LocationService;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class YanglaobangApplication extends Application {
    private static YanglaobangApplication instance;
    public LocationService locationService;
    public IWXAPI msgApi;
    //打开着的页面
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // getInstance returns null until this line has run in the application's onCreate.
        instance = this;
        locationService = new LocationService(getApplicationContext());
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static YanglaobangApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有页面
     */
    public void finishAllActivity() {
        // The loop runs over a copy, so removals made through removeActivity while pages finish
        // cannot disturb it.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }

    /**
     * 关闭指定类名（getSimpleName）的页面
     */
    public void finishActivity(String simpleName) {
        for (Activity activity : new ArrayList<>(activityList)) {
            // The match is on the exact simple class name. Every open page of that class is
            // finished, and same-named classes from different packages match as well.
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                activity.finish();
            }
        }
    }
}

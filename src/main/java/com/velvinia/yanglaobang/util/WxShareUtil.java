/*
 * Shares a web page to WeChat Moments or to a chat through one private builder; the two public
 * methods differ only in the scene they pass. The builder wraps the URL, title, description and a
 * thumbnail in a message and sends it through the given API object. When sending fails it shows a
 * toast.
 */
package com.velvinia.yanglaobang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.velvinia.yanglaobang.R;

public class WxShareUtil {
    private static final int THUMB_SIZE = 150;

    /**
     * 网页分享到朋友圈
     */
    public static void shareWebTimeline(Context context, IWXAPI api, String url, String title, String description, Bitmap thumb) {
        shareWeb(context, api, url, title, description, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 网页分享给微信好友
     */
    public static void shareWebSession(Context context, IWXAPI api, String url, String title, String description, Bitmap thumb) {
        shareWeb(context, api, url, title, description, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    private static void shareWeb(Context context, IWXAPI api, String url, String title, String description, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        //缩略图不能超过32K
        msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time in milliseconds gives each request its own transaction id unless two are built
        // in the same millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // sendReq returns false when the request can't be handed to WeChat, and the toast then
        // asks the user to install it.
        if (!api.sendReq(req)) {
            Toast.makeText(context, context.getString(R.string.install_wechat_first), Toast.LENGTH_SHORT).show();
        }
    }
}

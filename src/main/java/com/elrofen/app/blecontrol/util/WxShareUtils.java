/*
 * Shares a web link to WeChat with a title, a description and a thumbnail. If WeChat is not
 * installed, it shows a toast and returns. The request is handed to the SDK's sendReq, and this
 * method neither waits for nor reads the result.
 */
package com.elrofen.app.blecontrol.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elrofen.app.blecontrol.R;

public class WxShareUtils {
    public static void shareWeb(Context context, String appid, String url, String title, String description, Bitmap thumb, int Scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToastView(context, context.getResources().getString(R.string.wechat_no));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url ;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        //微信分享的标题
        msg.title = title;
        //微信分享的描述
        msg.description = description;
        msg.setThumbImage(thumb);
        //再建一个req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //填入唯一标识
        req.transaction = "webpage";
        //填入分享的内容
        req.message = msg;
        // Only 1 selects a chat session; every other value, including 0, posts to the timeline.
        if (Scene == 1) {
            //分享到微信会话
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

}

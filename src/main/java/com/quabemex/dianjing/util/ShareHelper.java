/*
 * Shares content to WeChat, QQ and Weibo, either directly or from a dialog listing the four
 * targets plus a cancel button. The constructor creates and registers each SDK client.
 * showShareDialog then wires buttons that set AppContext.isSharing, start the chosen share, report
 * an analytics event through ApiClient.reportEvent and dismiss the dialog. WeChat shares first
 * load the thumbnail with ImageLoader, then send from the load callback, falling back to the
 * launcher icon. QQ and Weibo sends cast the stored Context to Activity, so those paths need an
 * Activity.
 */
package com.quabemex.dianjing.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

/**
 * 分享帮助类
 *
 */

public class ShareHelper implements IUiListener {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    private Context context;
    private IWXAPI wxApi;
    public Tencent tencent;
    public IWeiboShareAPI weiboShareApi;
    private ImageLoader imageLoader;
    public static final int SHARE_TYPE_DEFAULT = 0;
    public static final int SHARE_TYPE_SECONDARY = 1;
    public static final int SHARE_TYPE_TERTIARY = 2;
    /**
     * Bean ids picked by shareType in showShareDialog and read by the click listeners when a
     * button is pressed.
     */
    private String shareBeanId;

    private String cancelBeanId;


    public ShareHelper(Context context) {
        this.context = context;
        initSdks();
    }

    /**
     * If createWXAPI returns null the method stops here. That leaves tencent, weiboShareApi and
     * imageLoader null, so any later share call that uses them throws a NullPointerException.
     */
    private void initSdks() {
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        // 将该app注册到微信
        if (wxApi == null) {
            return;
        }
        wxApi.registerApp(WX_APP_ID);

        tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());

        weiboShareApi = WeiboShareSDK.createWeiboAPI(context, WEIBO_APP_KEY);
        weiboShareApi.registerApp();

        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Sends a text-only Weibo message when the installed Weibo app supports the share API;
     * otherwise it only shows a hint toast. The transaction id is the current time in
     * milliseconds.
     */
    public void shareToWeibo(String title) {
        if (weiboShareApi.isWeiboAppSupportAPI()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            // 设置文本对象
            TextObject textObject = new TextObject();
            textObject.text = title;
            weiboMessage.textObject = textObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            // 发送消息到微博，唤起微博分享界面
            weiboShareApi.sendRequest((Activity) context, request);
        } else {
            VersionUtil.showToast(context, context.getString(R.string.weibosdk_demo_support_api_level_hint));
        }
    }

    /**
     * Nothing is sent until the thumbnail load finishes. On success the loaded bitmap is used; on
     * failure the launcher icon is used; on cancel no message is sent.
     */
    public void shareMusic(final String pic, final String title, final String description, final String musicurl, final String musicdataurl, final boolean isWx) {
        if (!wxApi.isWXAppInstalled()) {
            VersionUtil.showToast(context, context.getString(R.string.weixinsdk_demo_support_api_level_hint));
            return;
        }
        imageLoader.loadImage(pic, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                sendMusicMessage(bitmap, title, description, musicurl, musicdataurl, isWx);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                sendMusicMessage(loadedImage, title, description, musicurl, musicdataurl, isWx);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * A null bitmap falls back to the launcher icon. The thumbnail is scaled to exactly 150 by
     * 150, ignoring aspect ratio. isWx true posts to the WeChat timeline scene; false sends to a
     * chat session.
     */
    public void sendMusicMessage(Bitmap bmp, String title, String description, String musicurl, String musicdataurl, boolean isWx) {

        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicurl;
        music.musicDataUrl = musicdataurl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = description;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp == null ? BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher) : bmp, 150, 150, true);

        msg.thumbData = VersionUtil.bitmapToBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = isWx ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }


    /**
     * Builds a WeChat link message with the same bitmap fallback and scene rule as
     * sendMusicMessage. The thumbnail is sized through VersionUtil.scaleBitmap with 150.
     */
    public void sendWebpageMessage(Bitmap bmp, String title, String description, String webpageUrl, boolean isWx) {

        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = title;
        msg.description = description;

        Bitmap thumbBmp = VersionUtil.scaleBitmap(bmp == null ? BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher) : bmp,150);

        msg.thumbData = VersionUtil.bitmapToBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = isWx ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * musicurl becomes the page link of the message. The thumbnail comes from pic, loaded
     * asynchronously as in shareMusic.
     */
    public void shareWebpage(final String pic, final String title, final String description, final String musicurl, final boolean isWx) {
        LogUtil.log("压缩", pic);
        if (!wxApi.isWXAppInstalled()) {
            VersionUtil.showToast(context, context.getString(R.string.weixinsdk_demo_support_api_level_hint));
            return;
        }
        imageLoader.loadImage(pic, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                sendWebpageMessage(bitmap, title, description, musicurl, isWx);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                sendWebpageMessage(loadedImage, title, description, musicurl, isWx);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Gives each request a unique id: "music" at 12345 ms yields "music12345". A null type yields
     * just the timestamp.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Reports QQ share results with toasts on the application context, so they still show after
     * the dialog is gone. The dialog's QQ button uses this listener, not the outer class.
     */
    public class ShareToastListener implements IUiListener {
        @Override
        public void onCancel() {
            Toast.makeText(AppContext.appContext, "取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object arg0) {
            Toast.makeText(AppContext.appContext, "成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError arg0) {
            Toast.makeText(AppContext.appContext, "异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The outer IUiListener callbacks only write log lines.
     */
    @Override
    public void onCancel() {
        LogUtil.log("qqshare", "ceshi取消");
    }

    @Override
    public void onComplete(Object arg0) {
        LogUtil.log("qqshare", "ceshi成功");
    }

    @Override
    public void onError(UiError arg0) {
        LogUtil.log("qqshare", "ceshi异常");
    }

    /**
     * Created on the first showShareDialog call and reused afterwards.
     */
    Dialog shareDialog;

    /**
     * Each call shows the dialog, then replaces its content view and all click listeners. Only the
     * handlers from the latest call remain. The width is three quarters of the screen: a
     * 1080-pixel screen gives 1080 - 270 = 810.
     */
    public void showShareDialog(final String title, final String icon, final String newsurl, final String from,final String newsId, int shareType) {

        if (shareDialog == null) {
            shareDialog = new Dialog(context, R.style.DialogStyle);
            if (!shareDialog.isShowing()) {
                shareDialog.show();
            }
        } else {
            if (!shareDialog.isShowing()) {
                shareDialog.show();
            }
        }
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
        final Window window = shareDialog.getWindow();
        window.setLayout(AppConfig.screenWidth-AppConfig.screenWidth/4, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.share_dialog_layout);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Offsets the dialog window by -30 on the y axis from its gravity position.
        lp.y = -30;
        window.setAttributes(lp);

        // The default pair is set before the switch, and any unlisted shareType keeps it via the
        // default case. Because these are fields, a later call changes which ids the existing
        // listeners report.
        shareBeanId = "40022";
        cancelBeanId = "40023";
        switch (shareType) {
            case SHARE_TYPE_DEFAULT:
                shareBeanId = "40022";
                cancelBeanId = "40023";
                break;
            case SHARE_TYPE_SECONDARY:
                shareBeanId = "66706";
                cancelBeanId = "66707";
                break;
            case SHARE_TYPE_TERTIARY:
                shareBeanId = "66702";
                cancelBeanId = "66703";
                break;
            default:
                shareBeanId = "40022";
                cancelBeanId = "40023";
                break;

        }
        TextView qqtextview = (TextView) window.findViewById(R.id.qqtext);
        qqtextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppContext.isSharing = true;
                LogUtil.log("title " + title + " icon" + icon + "  newsurl" + newsurl +"  "+from  );
                // The QQ summary carries from, the link is newsurl and the image is loaded from
                // the icon URL. Results go to a new ShareToastListener.
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", from);
                params.putString("targetUrl", newsurl);
                params.putString("imageUrl", icon);
                params.putString("appName", "点睛");
                tencent.shareToQQ((Activity) context, params, new ShareToastListener());

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("beanid", shareBeanId);
                hashMap.put("beantitle", newsId);
                hashMap.put("dingkaiaction", "打开QQ分享");
                hashMap.put("sharetype", "QQ");
                ApiClient.reportEvent(hashMap);
                shareDialog.dismiss();

            }
        });
        TextView weixintextview = (TextView) window.findViewById(R.id.weixintext);
        weixintextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.isSharing = true;

                // Sends a WeChat chat-session link. from is the description, newsurl the link and
                // icon the thumbnail source. The event is reported right away, before the
                // thumbnail has loaded.
                shareWebpage(icon, title, from, newsurl, false);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("beanid", shareBeanId);
                hashMap.put("beantitle", newsId);
                hashMap.put("dingkaiaction", "打开微信分享");
                hashMap.put("sharetype", "微信");
                ApiClient.reportEvent(hashMap);
                shareDialog.dismiss();

            }
        });

        TextView pengyouquantextview = (TextView) window.findViewById(R.id.pengyouquantext);
        pengyouquantextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.isSharing = true;

                // Same as the WeChat button but with isWx true, so the link goes to the timeline
                // scene.
                shareWebpage(icon, title, from, newsurl, true);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("beanid", shareBeanId);
                hashMap.put("beantitle", newsId);
                hashMap.put("dingkaiaction", "打开朋友圈分享");
                hashMap.put("sharetype", "朋友圈");
                ApiClient.reportEvent(hashMap);
                shareDialog.dismiss();
            }
        });
        TextView weibotextview = (TextView) window.findViewById(R.id.weibotext);
        weibotextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppContext.isSharing = true;

                LogUtil.log("devuser  sendMultiMessage3");
                // Weibo gets plain text only: the title and newsurl joined by "   >>>  ".
                shareToWeibo(title + "   >>>  " + newsurl);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("beanid", shareBeanId);
                hashMap.put("beantitle", newsId);
                hashMap.put("dingkaiaction", "打开微博分享");
                hashMap.put("sharetype", "微博");
                ApiClient.reportEvent(hashMap);
                shareDialog.dismiss();
            }
        });
        Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button is the only path that reports cancelBeanId instead of
                // shareBeanId.
                shareDialog.cancel();
                shareDialog.dismiss();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("beanid", cancelBeanId);
                hashMap.put("beantitle", newsId);
                hashMap.put("dingkaiaction", "取消分享");
                hashMap.put("sharetype", "取消分享");
                ApiClient.reportEvent(hashMap);
            }
        });
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }
}

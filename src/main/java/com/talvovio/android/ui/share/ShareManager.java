/*
 * Presents a bottom popup grid of four share targets and posts content through the Umeng social
 * SDK. The constructor registers WeChat, WeChat Moments, QQ and Sina handlers and builds the popup
 * once. show or fire then loads the title, text, link and image into each platform's content
 * object, opens the popup and dims the window after a delay. Picking a grid cell posts to the
 * matching platform and dismisses the popup, whose dismiss listener cancels any pending dim and
 * restores full opacity. Results come back to snsPostListener as toasts, and SSO logins finish
 * only when the host Activity forwards onActivityResult here.
 */
package com.talvovio.android.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talvovio.android.R;
import com.talvovio.android.network.entity.house.NWGetDetail;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

public class ShareManager {

    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private PopupWindow sharePopup;

    LayoutInflater inflater;

    /**
     * Grid positions of the share cells; they must match the order of the list built in
     * initPopupWindow.
     */
    private static final int WEIXIN_INDEX = 0;
    private static final int WEIXIN_CIRCLE_INDEX = 1;
    private static final int SINA_INDEX = 2;
    private static final int QQ_INDEX = 3;

    private Context context;

    /**
     * The context must be an Activity: the QQ handler and setWindowAlpha cast it, and a plain
     * Context throws ClassCastException.
     */
    public ShareManager(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        final String appId = "YOUR_WEIXIN_APP_ID";
        final String secret = "YOUR_WEIXIN_APP_SECRET";
        final UMWXHandler wxHandler = new UMWXHandler(context, appId, secret);
        wxHandler.addToSocialSDK();
        mController.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
        final UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, secret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // Field initializers run before the constructor body, so snsPostListener and mHandler are
        // already set here even though they are declared further down.
        mController.registerListener(snsPostListener);
        final String qqId = "YOUR_QQ_APP_ID";
        final String qqKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, qqId, qqKey);
        qqSsoHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        initPopupWindow();
    }

    // Dims the window shortly after the share popup is shown
    private Handler mHandler = new Handler() {
        // Any message dims to half opacity whatever its what value; the no-argument Handler binds
        // to the creating thread's Looper, so this class must be built on a thread that has one,
        // normally the main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setWindowAlpha(0.5f);
        }
    };

    /**
     * Posts whatever show last loaded into the controller to the given platform; progress and
     * outcome arrive at snsPostListener.
     */
    private void share(SHARE_MEDIA shareMedia) {
        mController.postShare(context, shareMedia, snsPostListener);
    }

    /**
     * Each platform gets its own content object with the same title, text and link, while Sina
     * only receives plain text made of content, a space and url, so content "Flat" with url "u"
     * becomes "Flat u".
     */
    public void show(View view, String title, String content, String cover, String url) {
        final WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        mController.setShareMedia(weixinContent);

        final CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);

        final QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);

        final String sinaContent = content + " " + url;
        mController.setShareContent(sinaContent);

        // TextUtils.isEmpty treats null and "" alike, so either falls back to the launcher icon;
        // otherwise cover is passed to every UMImage as given.
        if (TextUtils.isEmpty(cover)) {
            qqShareContent.setShareImage(new UMImage(context, R.drawable.ic_launcher));
            circleMedia.setShareImage(new UMImage(context, R.drawable.ic_launcher));
            mController.setShareMedia(new UMImage(context, R.drawable.ic_launcher));
            weixinContent.setShareImage(new UMImage(context, R.drawable.ic_launcher));
        } else {
            qqShareContent.setShareImage(new UMImage(context, cover));
            circleMedia.setShareImage(new UMImage(context, cover));
            mController.setShareMedia(new UMImage(context, cover));
            weixinContent.setShareImage(new UMImage(context, cover));
        }

        sharePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The dim runs 350 ms after the popup appears; the dismiss listener removes this message,
        // what 0, if the popup closes first.
        mHandler.sendEmptyMessageDelayed(0, 350);
    }

    public void fire(View view, final NWGetDetail.Share share) {
        show(view, share.Title, share.Content, share.Cover, share.Url);
    }

    /**
     * Reads the Activity window's layout params, changes only alpha and writes them back, since
     * editing the returned object alone does not update the window; 0.5 dims it and 1 restores it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    private SocializeListeners.SnsPostListener snsPostListener
            = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            Toast.makeText(context, "开始分享.", Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            // 200 means success; any other code is shown in brackets, and -101 adds a
            // no-authorization note, giving "分享失败[-101] 没有授权", while 500 gives "分享失败[500] " with
            // an empty note.
            if (eCode == 200) {
                Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT).show();
            } else {
                String eMsg = "";
                if (eCode == -101) {
                    eMsg = "没有授权";
                }
                Toast.makeText(context, "分享失败[" + eCode + "] " + eMsg,
                        Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Must be called from the host Activity's onActivityResult so an SSO login can finish; request
     * codes with no registered SSO handler are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = mController.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void initPopupWindow() {
        GridView shareView = (GridView) inflater.inflate(
                R.layout.adapter_house_info_share, null);
        // List order sets grid positions: 0 WeChat, 1 Moments, 2 Weibo, 3 QQ, matching the index
        // constants used in the click listener.
        List<Share> list = Lists.newArrayList(
                new Share("微信", R.drawable.umeng_socialize_wechat),
                new Share("朋友圈", R.drawable.umeng_socialize_wxcircle),
                new Share("微博", R.drawable.umeng_socialize_sina_on),
                new Share("QQ", R.drawable.umeng_socialize_qq_on));
        shareView.setAdapter(new ShareAdapter(context, list));
        sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelOffset(R.dimen.house_info_share_height));
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setAnimationStyle(R.style.silde_style);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup, which older Android versions require along with setOutsideTouchable.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SHARE_MEDIA shareMedia = null;
                switch (position) {
                    case WEIXIN_INDEX:
                        shareMedia = SHARE_MEDIA.WEIXIN;
                        break;
                    case WEIXIN_CIRCLE_INDEX:
                        shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    case SINA_INDEX:
                        shareMedia = SHARE_MEDIA.SINA;
                        break;
                    case QQ_INDEX:
                        shareMedia = SHARE_MEDIA.QQ;
                        break;
                    default:
                        break;
                }
                // Dismissing after posting fires the dismiss listener below, which undoes the dim.
                share(shareMedia);
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // A dim still pending from show must not darken the window after this.
                mHandler.removeMessages(0);
                setWindowAlpha(1f);
            }
        });
    }
}

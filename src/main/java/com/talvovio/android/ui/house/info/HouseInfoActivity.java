/*
 * Shows one room's detail screen by hosting HouseInfoFragment, which gets the roomId and distance
 * carried in the launching intent, and sets up social sharing around it. openHouse builds that
 * intent. onCreate reads the extras, hands them to the fragment, registers the share platforms and
 * the post listener, and registers a receiver that finishes the activity on a close-all broadcast.
 * When the fragment posts an EventShare, onShare fills in content for each platform and opens the
 * share panel. onActivityResult passes SSO results back to the share SDK and, after a login, tells
 * the fragment to show the phone number.
 */
package com.talvovio.android.ui.house.info;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseActivity;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.utils.ActivityUtils;
import com.talvovio.android.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;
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

import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.util.Strings;

/**
 * 房源详情页
 * 
 */
@ContentView(R.layout.activity_house_info)
public class HouseInfoActivity extends BaseActivity {

	HouseInfoFragment houseInfoFragment;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	/**
	 * Opens with a slide-in from the right. Only a launch from HomeActivity writes whoOpenHouse;
	 * other callers leave its current value unchanged.
	 */
	public static void openHouse(Activity act, String roomId, String distance) {
		Intent intent = new Intent(act, HouseInfoActivity.class);
		intent.putExtra("roomId", roomId);
		intent.putExtra("distance", distance);
		ActivityUtils.slideFromRightIn(act, intent);
		if (act instanceof HomeActivity) {
			OYU.app().whoOpenHouse = HomeActivity.class.getName();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DensityUtil.init(this);
		String roomId = getIntent().getStringExtra("roomId");
		String distance = getIntent().getStringExtra("distance");
		// The field has no initializer, so a new instance always builds its fragment here. setData
		// is called before the transaction below attaches the fragment.
		if (houseInfoFragment == null) {
			houseInfoFragment = new HouseInfoFragment();
		}
		houseInfoFragment.setData(roomId, distance);
		// commitAllowingStateLoss lets this commit go through even if state was already saved.
		// Such a transaction can be lost when the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, houseInfoFragment).commitAllowingStateLoss();
		// Registers the WeChat friend target. The second handler below, with setToCircle(true),
		// registers the Moments target as a separate platform.
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxHandler.addToSocialSDK();

		// 移除QQ空间和腾讯微博平台
		mController.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// This listener turns the result of each finished share into a toast.
		mController.registerListener(mSnsPostListener);
		
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        // 设置微博SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        
        // Paired with unregisterReceiver in onDestroy. Any broadcast with this action finishes
        // every open instance of this screen.
        registerReceiver(broadcastReceiver, new IntentFilter("CLOSE_ALL_HOUSINFO"));
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Strings.equals("CLOSE_ALL_HOUSINFO", intent.getAction())) {
				finish();
			}
		}
	};
	
	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the one the close-all broadcast triggers, so the exit
		// animation always slides to the right.
		overridePendingTransition(R.anim.hold, R.anim.slide_to_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered. The exception is swallowed
		// so teardown still completes.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code selects the SSO handler that started the authorization. It is null for
		// results that did not come from an SSO login.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// After returning from login, the phone number is shown only if a cached user now exists.
		// A cancelled login leaves it hidden.
		if (requestCode == LoginActivity.REQ_LOGIN_STATE_CHANGE) {
			//登录成功
			CacheUser cacheUser = OyuCache.Instance().getCacheUser();
			if(cacheUser != null){
				houseInfoFragment.showTel();
			}
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics session timing for this screen. The matching MobclickAgent.onPause call
		// in onPause ends it.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	public void onShare(@Observes HouseInfoFragment.EventShare event) {
		String title = event.share.Title;
		String content = event.share.Content;
		String cover = event.share.Cover;
		String targetUrl = event.share.Url;
		
		//设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		//设置分享文字
		weixinContent.setShareContent(content);
		//设置title
		weixinContent.setTitle(title);
		//设置分享内容跳转URL
		weixinContent.setTargetUrl(targetUrl);
		//设置分享图片
		weixinContent.setShareImage(new UMImage(this, cover));
		// Each platform gets its own content object. The general content and image set at the end
		// serve targets that have no content of their own.
		mController.setShareMedia(weixinContent);
		
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		//设置分享文字
		circleMedia.setShareContent(content);
		//设置title
		circleMedia.setTitle(title);
		//设置分享图片
		circleMedia.setShareImage(new UMImage(this, cover));
		//设置分享内容跳转URL
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);
		
		
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(this, cover));
		qqShareContent.setTargetUrl(targetUrl);
		mController.setShareMedia(qqShareContent);
		
		// 设置分享内容
		mController.setShareContent(content);
		// 设置分享图片, 参数2为图片的url地址
		mController.setShareMedia(new UMImage(this, cover));
		// 是否只有已登录用户才能打开分享选择页
		mController.openShare(this, false);
	}
	
	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
			
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			// Only status code 200 counts as success. Any other code is shown in the failure
			// toast.
			if (stCode == 200) {
				Toast.makeText(HouseInfoActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(HouseInfoActivity.this, "分享失败 : error code : " + stCode, Toast.LENGTH_SHORT).show();
			}
		}
	};

}

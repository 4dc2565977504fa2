/*
 * Lets the user choose one of four document types, capture or pick a photo of it, crop it, and
 * upload it for identity verification. Clicking take or pick opens a picture fragment. Its
 * RoboGuice event, filtered by this class's simple name, opens ScalePhotoFragment. That fragment's
 * event stores the cropped path and switches the two buttons into confirm and retake mode. Confirm
 * runs submit on a background thread, copies the returned pass flags into the shared
 * verifyClosing, and fires an event carrying it. setData must supply verifyClosing before a
 * successful upload, because the response handler writes into it.
 */
package com.talvovio.android.ui.user.verify;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.makeramen.RoundedImageView;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.member.verify.NWGetVerifyClosing;
import com.talvovio.android.network.entity.member.verify.NWVerifyPapers;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.takephoto.PickPictureFragment;
import com.talvovio.android.ui.widget.takephoto.ScalePhotoFragment;
import com.talvovio.android.ui.widget.takephoto.TakePictureFragment;
import com.talvovio.android.utils.DiskImageHelper;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.anim.Anim;
import com.umeng.analytics.MobclickAgent;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class CredentialsCheckFragment extends BaseTitleFragment implements View.OnClickListener {

	@Inject
	EventManager eventManager;

	@InjectView(R.id.cred_mp)
	Button btnMp;
	@InjectView(R.id.cred_gp)
	Button btnGp;
	@InjectView(R.id.cred_xsz)
	Button btnXsz;
	@InjectView(R.id.cred_xyk)
	Button btnXyk;

	@InjectView(R.id.cred_img)
	RoundedImageView rivPhoto;
	@InjectView(R.id.cred_take_pic)
	Button btnTakePic;
	@InjectView(R.id.cred_pick_pic)
	Button btnPickPic;

	@InjectView(R.id.change_check_mode)
	TextView tvChangeMode;

	TakePictureFragment takePictureFragment;
	PickPictureFragment pickPictureFragment;
	ScalePhotoFragment scalePhotoFragment;

	/**
	 * True once a cropped photo is displayed; while true, the take button submits and the pick
	 * button discards the photo instead of opening a picker.
	 */
	boolean isPhotoTake = false;
	/**
	 * Path of the cropped image to upload; the empty string means nothing has been chosen yet, and
	 * submit shakes the progress view instead of sending.
	 */
	String ImageToPost = "";

	NWGetVerifyClosing verifyClosing;

	@Override
	public int fromLayout() {
		return R.layout.fragment_credentials_check;
	}

	@Override
	public void initButtonType(ImageButton left, ImageButton right) {
		left.setImageResource(R.drawable.icon_back);
		right.setVisibility(View.GONE);
		tvTitleLable.setText("身份验证页（2/2）");
		Anim.with(tvTitleLable).style(Anim.Style.FadeIn).play();
	}

	@Override
	public void onTitleButtonClick(View button, boolean isLeft) {
		if (isLeft) {
			getActivity().onBackPressed();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The first type button is preselected, matching the type value 2 that submit falls back
		// to when no button reads as selected.
		switchSelect(btnMp);

		btnMp.setOnClickListener(this);
		btnGp.setOnClickListener(this);
		btnXsz.setOnClickListener(this);
		btnXyk.setOnClickListener(this);

		btnTakePic.setOnClickListener(this);
		btnPickPic.setOnClickListener(this);
		tvChangeMode.setOnClickListener(this);

		btnTakePic.setText(R.string.reg_takepicture);
		btnPickPic.setText(R.string.reg_pick_photo);
		isPhotoTake = false;
		ImageToPost = "";
	}

	/**
	 * Selects the parent of the clicked button and clears the other three; Android passes a
	 * ViewGroup's selected state down to its children, which is why submit can test isSelected on
	 * the buttons themselves.
	 */
	private void switchSelect(View view) {
		((ViewGroup) btnMp.getParent()).setSelected(view == btnMp);
		((ViewGroup) btnGp.getParent()).setSelected(view == btnGp);
		((ViewGroup) btnXsz.getParent()).setSelected(view == btnXsz);
		((ViewGroup) btnXyk.getParent()).setSelected(view == btnXyk);
	}

	@Override
	public void onClick(View v) {
		if (btnMp == v || btnXyk == v || btnGp == v || btnXsz == v) {
			switchSelect(v);
		} else if (btnTakePic == v) {
			// Dual-purpose button: with a photo already cropped it uploads, otherwise it starts
			// capture, then crop.
			if (isPhotoTake) {
				submit();
			} else {
				// 拍照-剪切-选定
				takePictureFragment = new TakePictureFragment();
				// The picker fragments echo this ID in their events, so the handlers below can
				// ignore events meant for other screens.
				takePictureFragment.setID(CredentialsCheckFragment.class.getSimpleName());
				takePictureFragment.setTakeSingle(true);
				takePictureFragment.show(getActivity().getSupportFragmentManager());
			}
		} else if (btnPickPic == v) {
			if (isPhotoTake) {
				// Discard path: resets the buttons, image and path to the same state onViewCreated
				// sets up.
				isPhotoTake = false;
				btnTakePic.setText(R.string.reg_takepicture);
				btnPickPic.setText(R.string.reg_pick_photo);
				rivPhoto.setImageDrawable(null);
				ImageToPost = "";
			} else {
				// 选择照片-剪切
				pickPictureFragment = new PickPictureFragment();
				pickPictureFragment.setID(CredentialsCheckFragment.class.getSimpleName());
				pickPictureFragment.setData(true, 1);
				pickPictureFragment.show(getActivity().getSupportFragmentManager());
			}
		} else if (tvChangeMode == v) {
			// Leaves this page, then asks the activity to open the email page, handing it the same
			// verifyClosing object.
			getActivity().getSupportFragmentManager().popBackStack();
			eventManager.fire(new UserInfoActivity.EventUserInfoOpenPage(verifyClosing,
					UserInfoActivity.UserInfoPage.VERIFY_EMAIL));
		}
	}

	/**
	 * Runs through the injected RoboGuice event manager; the picker is dismissed in every case,
	 * but cropping starts only when the capture was not cancelled.
	 */
	public void onPictureTake(@Observes TakePictureFragment.EventOnPictureTake event) {
		if (Strings.equals(event.ID, CredentialsCheckFragment.class.getSimpleName())) {
			takePictureFragment.dismiss();
			if (!event.isCancel) {
				scalePhotoFragment = new ScalePhotoFragment();
				scalePhotoFragment.setPath(event.path);
				scalePhotoFragment.setID(CredentialsCheckFragment.class.getSimpleName());
				// The capture and pick paths both use the same 70, 50 scale setting, so cropped
				// images match whichever way they were obtained.
				scalePhotoFragment.setScale(70, 50);
				scalePhotoFragment.show(getActivity().getSupportFragmentManager());
			}
		}
	}

	/**
	 * Unlike capture, this handler has no cancel check and always crops the first returned path.
	 */
	public void onPicturePick(@Observes PickPictureFragment.EventOnPicturePick event) {
		if (Strings.equals(event.ID, CredentialsCheckFragment.class.getSimpleName())) {
			pickPictureFragment.dismiss();
			scalePhotoFragment = new ScalePhotoFragment();
			scalePhotoFragment.setPath(event.paths.get(0));
			scalePhotoFragment.setID(CredentialsCheckFragment.class.getSimpleName());
			scalePhotoFragment.setScale(70, 50);
			scalePhotoFragment.show(getActivity().getSupportFragmentManager());
		}
	}

	public void onPictureScale(@Observes ScalePhotoFragment.EventOnPhotoScale event) {
		if (Strings.equals(event.ID, CredentialsCheckFragment.class.getSimpleName())) {
			scalePhotoFragment.dismiss();
			if (!event.isCancel) {
				// The path is stored only when cropping was not cancelled, so a cancelled crop
				// leaves the screen in its previous mode.
				ImageToPost = event.path;
				handleTakePictureSuccess(ImageToPost);
			}
		}
	}

	public void handleTakePictureSuccess(String path) {
		isPhotoTake = true;
		// The image is resized to the view's width at the moment the event arrives.
		DiskImageHelper.load(path).resizeW(rivPhoto.getWidth()).into(rivPhoto);
		btnTakePic.setText(R.string.reg_takepicture_confirm);
		btnPickPic.setText(R.string.reg_takepicture_retake);

	}

	public void setData(NWGetVerifyClosing verifyClosing) {
		this.verifyClosing = verifyClosing;
	}

	/**
	 * Validates on the calling thread, then does the type mapping, analytics and network call on a
	 * new thread, with the loading indicator shown until the listener clears it.
	 */
	private void submit() {
		if (Strings.isEmpty(ImageToPost)) {
			Anim.with(ivProgress).style(Anim.Style.Shake).duration(400).play();
		} else {
			setLoading(true, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					CacheUser user = OyuCache.Instance().getCacheUser();
					// Maps the selected button to a request type: btnMp 2, btnGp 3, btnXsz 4,
					// btnXyk 5; if none is selected the value stays 2 and no analytics event is
					// sent.
					int selectType = 2;
					if (btnMp.isSelected()) {
						selectType = 2;
						// 统计事件，验证名片
						MobclickAgent.onEvent(getActivity(), "社会信息验证", "名片");
					} else if (btnGp.isSelected()) {
						selectType = 3;
						// 统计事件，验证工牌
						MobclickAgent.onEvent(getActivity(), "社会信息验证", "工牌");
					} else if (btnXsz.isSelected()) {
						selectType = 4;
						// 统计事件，验证学生证
						MobclickAgent.onEvent(getActivity(), "社会信息验证", "学生证");
					} else if (btnXyk.isSelected()) {
						selectType = 5;
						// 统计事件，验证校园卡
						MobclickAgent.onEvent(getActivity(), "社会信息验证", "校园卡");
					}

					NWVerifyPapers.Req req = new NWVerifyPapers.Req(user.LoginId, 2, selectType, ImageToPost);
					MemberLoader.with(CredentialsCheckFragment.this).tryImageVerify(req, new NWListener() {

						@Override
						public void success(String success, ResError error) {
							setLoading(false);
							if (error != null) {
								OYUDialogFragment
										.error(error, CredentialsCheckFragment.this.getChildFragmentManager());
							} else {
								// Clears the uploaded path once the server answers without error.
								ImageToPost = null;
								NWVerifyPapers verifyPapers = OYUJSON.parseObject(success,
										NWVerifyPapers.Res.class).Result;
								verifyClosing.ExtPass = verifyPapers.ExtPass;
								verifyClosing.IdentityPass = verifyPapers.IdentityPass;
								// Posting through a view puts the event on the UI thread, whatever
								// thread the listener was called on.
								ivProgress.post(new Runnable() {
									@Override
									public void run() {
										eventManager.fire(new VerifyStepFragment.EventNWGetVerifyClosing(
												verifyClosing));
									}
								});

								// Both Y and A count as passing and close this page; any other
								// value shows the server's message in a dialog.
								if (verifyPapers.ExtPass == ResSuccess.ResYN.Y || verifyPapers.ExtPass == ResSuccess.ResYN.A) {
									CredentialsCheckFragment.this.getFragmentManager().popBackStack();
								} else {
									showUnpass(verifyPapers.Message);
								}
							}
						}

						@Override
						public void error(Exception error) {
							setLoading(false);
							OYUDialogFragment.error(error, CredentialsCheckFragment.this.getChildFragmentManager());
						}
					});
				}
			}).start();

		}
	}

	private void showUnpass(final String message) {
		// Posting to the title view runs the dialog on the UI thread, because this is called from
		// the background upload path.
		tvTitleLable.post(new Runnable() {

			@Override
			public void run() {
				OYUDialogFragment dialogFragment = OYUDialogFragment.getInstance("验证未通过", message, "我知道了", "");
				dialogFragment.show(getFragmentManager(), null);
			}
		});

	}

}

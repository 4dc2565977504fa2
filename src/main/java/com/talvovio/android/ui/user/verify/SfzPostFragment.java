/*
 * Lets the user pick ID card or passport, get a photo by camera or gallery, crop it, and upload it
 * for identity verification. The camera, gallery and crop dialogs answer through RoboGuice events
 * that are filtered by this class's simple name. The two photo buttons switch meaning via
 * isPhotoTake: before a photo they open the dialogs, after one they confirm (submit) or retake.
 * The upload runs on a new thread through MemberLoader.tryImageVerify. On a pass it updates the
 * shared verifyClosing, notifies VerifyStepFragment, leaves this screen, and may open email
 * verification.
 */
package com.talvovio.android.ui.user.verify;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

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
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.RIVLoader;
import com.talvovio.android.utils.anim.Anim;
import com.umeng.analytics.MobclickAgent;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class SfzPostFragment extends BaseTitleFragment implements View.OnClickListener {

	@Inject EventManager eventManager;

	@InjectView(R.id.sfz_img)
	RoundedImageView rivPhoto;

	@InjectView(R.id.sfz_take_pic)
	Button btnTakePic;

	@InjectView(R.id.sfz_pick_pic)
	Button btnPickPic;

	@InjectView(R.id.sfz_passport)
	Button btnPsp;

	@InjectView(R.id.sfz_sfz)
	Button btnSfz;

	/**
	 * False means the buttons read take/pick; true means a cropped photo is loaded and they read
	 * confirm/retake.
	 */
	boolean isPhotoTake = false;
	TakePictureFragment takePictureFragment;
	PickPictureFragment pickPictureFragment;
	ScalePhotoFragment scalePhotoFragment;

	/**
	 * Path of the cropped image to upload; submit treats both empty and null (set after a
	 * successful upload) as nothing to send.
	 */
	String ImageToPost = "";
	/**
	 * Supplied by setData; on a pass it is updated in place and sent on in events, so it must be
	 * set before a successful upload.
	 */
	NWGetVerifyClosing verifyClosing;

	public static final String PHOTO_NAME_SFZ = "Temp_img_psp";

	int selectType = 1;// 1身份证 2护照
	
	@Override
	public int fromLayout() {
		return R.layout.fragment_sfz_post;
	}

	@Override
	public void initButtonType(ImageButton ibLeft, ImageButton ibRight) {
		ibLeft.setImageResource(R.drawable.icon_back);
		ibRight.setVisibility(View.GONE);
		tvTitleLable.setText("身份验证页（1/2）");
		Anim.with(tvTitleLable).style(Anim.Style.FadeIn).play();
	}

	@Override
	public void onTitleButtonClick(View v, boolean leftButton) {
		if (leftButton)
			getActivity().onBackPressed();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnPsp.setOnClickListener(this);
		btnSfz.setOnClickListener(this);
		btnTakePic.setOnClickListener(this);
		btnPickPic.setOnClickListener(this);
		
		// Reset on every view creation so a recreated view starts on ID card with no photo.
		selectType = 1;
		ImageToPost = "";
		isPhotoTake = false;
		btnTakePic.setText(R.string.reg_takepicture);
		btnPickPic.setText(R.string.reg_pick_photo);
		
		// False highlights the ID-card row, matching selectType 1.
		switchSelect(false);
	}

	/**
	 * Selection is drawn on each button's parent, and exactly one of the two is selected.
	 */
	private void switchSelect(boolean selectPsp) {
		((ViewGroup) btnPsp.getParent()).setSelected(selectPsp);
		((ViewGroup) btnSfz.getParent()).setSelected(!selectPsp);
	}

	@Override
	public void onClick(View v) {
		// Switching the document type changes only selectType and the highlight; a photo already
		// chosen is kept.
		if (btnPsp == v) {
			selectType = 2;
			switchSelect(true);
			return;
		}
		if (btnSfz == v) {
			switchSelect(false);
			selectType = 1;
			return;
		}

		if (btnTakePic == v) {
			if (isPhotoTake) { // 照相成功后
				submit();
			} else { // 拍照
				takePictureFragment = new TakePictureFragment();
				// This ID lets onPictureTake ignore events from dialogs opened by other screens.
				takePictureFragment.setID(SfzPostFragment.class.getSimpleName());
				takePictureFragment.setTakeSingle(true);

				takePictureFragment.show(getActivity()
						.getSupportFragmentManager());
			}
			return;
		}

		if (btnPickPic == v) {
			if (isPhotoTake) { // 照相成功后
				// Retake clears the preview and path and restores the original button texts, so
				// the next tap opens the dialogs again.
				isPhotoTake = false;
				btnTakePic.setText(R.string.reg_takepicture);
				btnPickPic.setText(R.string.reg_pick_photo);
				rivPhoto.setImageDrawable(null);
				ImageToPost = "";
				MobclickAgent.onEvent(getActivity(), "身份验证信息（1/2）", "重拍");
			} else { // 选择图片
				pickPictureFragment = new PickPictureFragment();
				pickPictureFragment.setID(SfzPostFragment.class.getSimpleName());
				pickPictureFragment.setData(true, 1);
				pickPictureFragment.show(getActivity()
						.getSupportFragmentManager());
			}
			return;
		}
	}

	private void submit() {
		// Shakes the progress view as feedback instead of sending an empty request.
		if (Strings.isEmpty(ImageToPost)) {
			Anim.with(ivProgress).style(Anim.Style.Shake).duration(400).play();
			return;
		}

		setLoading(true, false);

		if (selectType == 1) {
			MobclickAgent.onEvent(getActivity(), "身份验证信息（1/2）", "身份证");
		} else {
			MobclickAgent.onEvent(getActivity(), "身份验证信息（1/2）", "护照");
		}

		// The request is started off the UI thread; UI work in the result, such as firing the
		// event and showing the fail dialog, is posted to a view.
		new Thread(new Runnable() {

			@Override
			public void run() {
				CacheUser user = OyuCache.Instance().getCacheUser();
				final NWVerifyPapers.Req req = new NWVerifyPapers.Req(user.LoginId, 1,
						selectType, ImageToPost);

				MemberLoader.with(SfzPostFragment.this).tryImageVerify(req,
						new NWListener() {

							@Override
							public void success(String response, ResError error) {
								setLoading(false);
								if (error != null) { // failed
									OYUDialogFragment.error(error,
											SfzPostFragment.this
													.getChildFragmentManager());
								} else { // ok
									// Cleared so a further confirm tap only shakes rather than
									// resending the same file.
									ImageToPost = null;

									final NWVerifyPapers verifyPapers = OYUJSON
											.parseObject(response,
													NWVerifyPapers.Res.class).Result;

									// Both Y and A count as passing the identity step; any other
									// value shows the server's Message in a dialog.
									if (verifyPapers.IdentityPass == ResSuccess.ResYN.Y
											|| verifyPapers.IdentityPass == ResSuccess.ResYN.A) {

										// Copies both step states into the shared object before it
										// is sent to VerifyStepFragment.
										verifyClosing.ExtPass = verifyPapers.ExtPass;
										verifyClosing.IdentityPass = verifyPapers.IdentityPass;
										ivProgress.post(new Runnable() {

											@Override
											public void run() {
												eventManager
														.fire(new VerifyStepFragment.EventNWGetVerifyClosing(
																verifyClosing));
											}
										});

										// If the second step is already Y or A, just go back;
										// otherwise go back and ask UserInfoActivity to open email
										// verification.
										if (verifyPapers.ExtPass == ResSuccess.ResYN.Y || verifyPapers.ExtPass == ResSuccess.ResYN.A) {
											// 表示第二步已经完成
											getActivity()
													.getSupportFragmentManager()
													.popBackStack();
										} else {
											// 去邮件验证
											getActivity()
													.getSupportFragmentManager()
													.popBackStack();
											eventManager
													.fire(new UserInfoActivity.EventUserInfoOpenPage(
															verifyClosing,
															UserInfoActivity.UserInfoPage.VERIFY_EMAIL));
										}

									} else { // 不通过
										showUnpass(verifyPapers.Message);
									}
								}
							}// end success

							@Override
							public void error(Exception e) {
								setLoading(false);
								OYUDialogFragment.error(e,
										SfzPostFragment.this
												.getChildFragmentManager());
							}
						});

			}
		}).start();
	}

	private void showUnpass(final String message) {
		// Posted because this runs from the network callback.
		tvTitleLable.post(new Runnable() {

			@Override
			public void run() {
				OYUDialogFragment dialog = OYUDialogFragment.getInstance(
						"验证未通过", message, "我知道了", "");
				dialog.show(getFragmentManager(), null);
			}
		});
	}

	public void onPictureTake(@Observes TakePictureFragment.EventOnPictureTake event) {
		if (!Strings.equals(event.ID, SfzPostFragment.class.getSimpleName()))
			return;

		takePictureFragment.dismiss();
		// On cancel the dialog is closed and the current state is left as it was.
		if (event.isCancel)
			return;

		// Both the camera and gallery paths feed the same crop step with the same 70, 50 scale
		// setting.
		scalePhotoFragment = new ScalePhotoFragment();
		scalePhotoFragment.setPath(event.path);
		scalePhotoFragment.setID(SfzPostFragment.class.getSimpleName());
		scalePhotoFragment.setScale(70, 50);
		scalePhotoFragment.show(getActivity().getSupportFragmentManager());
	}

	public void onPicturePick(@Observes PickPictureFragment.EventOnPicturePick event) {
		if (!Strings.equals(event.ID, SfzPostFragment.class.getSimpleName()))
			return;

		pickPictureFragment.dismiss();
		scalePhotoFragment = new ScalePhotoFragment();
		// Only the first picked path is used; the picker was opened with setData(true, 1).
		scalePhotoFragment.setPath(event.paths.get(0));
		scalePhotoFragment.setID(SfzPostFragment.class.getSimpleName());
		scalePhotoFragment.setScale(70, 50);
		scalePhotoFragment.show(getActivity().getSupportFragmentManager());
	}

	public void onPictureScale(@Observes ScalePhotoFragment.EventOnPhotoScale event) {
		if (!Strings.equals(event.ID, SfzPostFragment.class.getSimpleName()))
			return;

		scalePhotoFragment.dismiss();
		if (event.isCancel)
			return;
		// The cropped result, not the original photo, is what submit uploads.
		ImageToPost = event.path;
		handleTakePictureSuccess(ImageToPost);
	}

	/**
	 * Marks a photo as ready, shows it, and relabels the buttons as confirm and retake.
	 */
	public void handleTakePictureSuccess(String path) {
		isPhotoTake = true;
		RIVLoader.with(rivPhoto).load(path);

		btnTakePic.setText(R.string.reg_takepicture_confirm);
		btnPickPic.setText(R.string.reg_takepicture_retake);
	}

	public void setData(NWGetVerifyClosing verifyClosing) {
		this.verifyClosing = verifyClosing;
	}
}

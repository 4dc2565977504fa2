/*
 * Runs one registration step that checks an identity document from a photo. The user picks one of
 * two document types, then takes or picks a photo, crops it, and submits it for a server check.
 * The helper dialogs report back through RoboGuice events tagged with this class's simple name.
 * Both photo routes lead into ScalePhotoFragment, whose result sets ImageToPost and, through
 * isPhotoTake, turns the two action buttons into confirm and retake. submit() sends the cropped
 * path from a worker thread. Moving forward, back or out is always done by firing an
 * EventRegNextStep.
 */
package com.talvovio.android.ui.user.reg;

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
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.takephoto.PickPictureFragment;
import com.talvovio.android.ui.widget.takephoto.ScalePhotoFragment;
import com.talvovio.android.ui.widget.takephoto.TakePictureFragment;
import com.talvovio.android.utils.DiskImageHelper;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.anim.Anim;
import com.talvovio.android.utils.anim.ChildFragmentHelper;
import com.umeng.analytics.MobclickAgent;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class S2SfzPostFragment extends BaseTitleFragment implements
				View.OnClickListener
{
	@InjectView(R.id.sfz_img)
	RoundedImageView rivPhoto;
	@InjectView(R.id.sfz_passport)
	Button btnPsp;
	@InjectView(R.id.sfz_sfz)
	Button btnSfz;
	@InjectView(R.id.sfz_take_pic)
	Button btnTakePic;
	@InjectView(R.id.sfz_pick_pic)
	Button btnPickPic;

	@Inject
	EventManager eventManager;
	NWGetVerifyClosing verifyClosing;

	public static final String PHOTO_NAME_SFZ = "Temp_img_psp";
	TakePictureFragment takePictureFragment;
	PickPictureFragment pickPictureFragment;
	ScalePhotoFragment scalePhotoFragment;
	/**
	 * True once a cropped image is on screen. While true, the take button submits and the pick
	 * button clears the image instead of opening their dialogs.
	 */
	boolean isPhotoTake = false;
	/**
	 * Local path of the cropped image to upload. While it is empty, submit() sends nothing.
	 */
	String ImageToPost = "";
	/**
	 * Passed as the document-type argument of the verify request: btnSfz sets 1 and btnPsp sets 2.
	 */
	int selectType = 1;// 1-身份证，2-护照

	@Override
	public int fromLayout()
	{
		return R.layout.fragment_sfz_post;
	}

	@Override
	public void initButtonType(ImageButton left, ImageButton right)
	{
		left.setImageResource(R.drawable.icon_back);
		right.setVisibility(View.GONE);
		// The right text button acts as cancel, because onTitleButtonClick treats any title click
		// that is not back as an exit.
		this.btnTitleTextRight.setText("取消");
		tvTitleLable.setText("身份验证页（1/2）");
		Anim.with(tvTitleLable).style(Anim.Style.FadeIn).play();
	}

	@Override
	public void onTitleButtonClick(View lastClickButton, boolean isBackButton)
	{
		// Back returns to the Guide step with the Pre transition; any other title button leaves
		// registration with Hold.
		if (isBackButton)
		{
			// 上一步
			eventManager.fire(new EventRegNextStep(RegFragment.RegStep.Guide,
							ChildFragmentHelper.OpenType.Pre));
		}
		else
		{
			// 取消
			eventManager.fire(new EventRegNextStep(RegFragment.RegStep.Exit,
							ChildFragmentHelper.OpenType.Hold));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Passing false marks btnSfz's parent as selected, which matches selectType 1 being set
		// below.
		switchSelect(false);
		btnPsp.setOnClickListener(this);
		btnSfz.setOnClickListener(this);
		btnTakePic.setOnClickListener(this);
		btnPickPic.setOnClickListener(this);

		btnTakePic.setText(R.string.reg_takepicture);
		btnPickPic.setText(R.string.reg_pick_photo);

		// Clears any previous pick whenever the view is rebuilt, so confirm cannot submit a stale
		// path and the buttons act as their take/pick labels say.
		ImageToPost = "";
		isPhotoTake = false;
		selectType = 1;
		// The helper dialogs are created once and kept across view rebuilds; their event tag is
		// set again before each show().
		if (null == takePictureFragment)
		{
			takePictureFragment = new TakePictureFragment();
			pickPictureFragment = new PickPictureFragment();
			scalePhotoFragment = new ScalePhotoFragment();
		}
	}

	/**
	 * Selection is set on each button's parent layout; ViewGroup.setSelected also passes the state
	 * down to the child button.
	 */
	private void switchSelect(boolean isPsp)
	{
		((ViewGroup) btnPsp.getParent()).setSelected(isPsp);
		((ViewGroup) btnSfz.getParent()).setSelected(!isPsp);
	}

	@Override
	public void onClick(View v)
	{
		if (btnPsp == v)
		{
			selectType = 2;
			switchSelect(true);
		}
		else if (btnSfz == v)
		{
			selectType = 1;
			switchSelect(false);
		}
		else if (btnTakePic == v)
		{
			// 拍照
			if (isPhotoTake)
			{
				// With a cropped image ready, this button works as confirm.
				submit();
			}
			else
			{
				//1.拍照
				takePictureFragment
								.setID(S2SfzPostFragment.class.getSimpleName());
				// The ID tag lets onPictureTake accept only the result that this screen asked for.
				takePictureFragment.setTakeSingle(true);
				takePictureFragment.show(getActivity()
								.getSupportFragmentManager());
			}
		}
		else if (btnPickPic == v)
		{
			// 从相册
			if (isPhotoTake)
			{
				// Retake drops the shown image and the stored path and restores the first labels,
				// so the next taps open the dialogs again.
				isPhotoTake = false;
				btnTakePic.setText(R.string.reg_takepicture);
				btnPickPic.setText(R.string.reg_pick_photo);
				rivPhoto.setImageDrawable(null);
				ImageToPost = "";

				MobclickAgent.onEvent(getActivity(), "身份验证信息（1/2）", "重拍");
			}
			else
			{
				pickPictureFragment.setID(S2SfzPostFragment.class
								.getSimpleName());
				pickPictureFragment.setData(true, 1);
				pickPictureFragment.show(getActivity()
								.getSupportFragmentManager());
			}
		}
	}

	private void submit()
	{
		// With nothing to send, the progress view shakes as feedback and no request is made.
		if (Strings.isEmpty(ImageToPost))
		{
			Anim.with(ivProgress).style(Anim.Style.Shake).duration(400l).play();
		}
		else
		{
			// Loading is switched on here, and both listener callbacks switch it off.
			setLoading(true, false);

			if (selectType == 1)
				MobclickAgent.onEvent(getActivity(), "身份验证信息（1/2）", "身份证");
			else
				MobclickAgent.onEvent(getActivity(), "身份验证信息（1/2）", "护照");

			// The request is built and started off the UI thread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					CacheUser user = OyuCache.Instance().getCacheUser();
					// Arguments are the cached user's LoginId, category 1 for this step, the
					// chosen document type and the local image path.
					NWVerifyPapers.Req req = new NWVerifyPapers.Req(
									user.LoginId, 1, selectType, ImageToPost);
					MemberLoader.with(S2SfzPostFragment.this).tryImageVerify(
									req, new NWListener()
									{
										@Override
										public void success(String content,
														ResError error)
										{
											setLoading(false);
											if (null != error)
											{
												OYUDialogFragment.error(
																error,
																getChildFragmentManager());
											}
											else
											{
												// The uploaded path is dropped after an answer
												// without error; isPhotoTake keeps its value.
												ImageToPost = null;
												NWVerifyPapers verifyPapers = OYUJSON
																.parseObject(
																				content,
																				NWVerifyPapers.Res.class).Result;
												// Both Y and A on IdentityPass count as a pass and
												// move on to EmailCheck; any other value shows the
												// server's Message.
												if (verifyPapers.IdentityPass == ResSuccess.ResYN.Y
																|| verifyPapers.IdentityPass == ResSuccess.ResYN.A)
												{
													// 进入下一步
													eventManager
																	.fire(new EventRegNextStep(
																					RegFragment.RegStep.EmailCheck,
																					ChildFragmentHelper.OpenType.Next));
												}
												else
												{
													// 显示不通过提示
													showUnpass(verifyPapers.Message);
												}
											}
										}

										@Override
										public void error(Exception e)
										{
											setLoading(false);
											OYUDialogFragment.error(e,
															getChildFragmentManager());
										}
									});

				}
			}).start();
		}
	}

	private void showUnpass(final String message)
	{
		// Posting through the title view runs the dialog on the UI thread.
		tvTitleLable.post(new Runnable()
		{
			@Override
			public void run()
			{
				OYUDialogFragment dialogFragment = OYUDialogFragment
								.getInstance("验证未通过", message, "我知道了", "");
				dialogFragment.show(getFragmentManager(), null);
			}
		});
	}

	// 接收消息
	public void onPictureTake(@Observes TakePictureFragment.EventOnPictureTake event)
	{
		// These events reach every observer; comparing the ID with this class's simple name skips
		// results meant for other screens.
		if (Strings.equals(event.ID, S2SfzPostFragment.class.getSimpleName()))
		{
			// 收到消息，关闭掉控件
			takePictureFragment.dismiss();
			// 准备裁剪
			if (!event.isCancel)
			{
				// 显示裁剪框
				scalePhotoFragment.setPath(event.path);
				scalePhotoFragment.setID(S2SfzPostFragment.class
								.getSimpleName());
				scalePhotoFragment.setScale(70, 50);
				scalePhotoFragment.show(getActivity()
								.getSupportFragmentManager());
			}
		}
	}

	public void onPicturePick(@Observes PickPictureFragment.EventOnPicturePick event)
	{
		if (Strings.equals(event.ID, S2SfzPostFragment.class.getSimpleName()))
		{
			// Only the first entry of event.paths is cropped.
			pickPictureFragment.dismiss();
			// 显示裁剪框
			scalePhotoFragment.setPath(event.paths.get(0));
			scalePhotoFragment.setID(S2SfzPostFragment.class.getSimpleName());
			scalePhotoFragment.setScale(70, 50);
			scalePhotoFragment
							.show(getActivity().getSupportFragmentManager());
		}
	}

	// 照片裁剪结果
	public void onPictureScale(@Observes ScalePhotoFragment.EventOnPhotoScale event)
	{
		if (Strings.equals(event.ID, S2SfzPostFragment.class.getSimpleName()))
		{
			scalePhotoFragment.dismiss();
			// A cancelled crop leaves the earlier image, path and button mode as they were.
			if (!event.isCancel)
			{
				// 显示裁剪结果
				ImageToPost = event.path;
				// 设置图片
				handleTakePictureSuccess(ImageToPost);
			}
		}
	}

	public void handleTakePictureSuccess(String path)
	{
		// Turns the buttons into confirm and retake and scales the image to the view's current
		// width.
		isPhotoTake = true;
		DiskImageHelper.load(path).resizeW(rivPhoto.getWidth())
						.into(rivPhoto);
		btnTakePic.setText(R.string.reg_takepicture_confirm);
		btnPickPic.setText(R.string.reg_takepicture_retake);
	}

	public void setData(NWGetVerifyClosing data)
	{
		verifyClosing = data;
	}
}

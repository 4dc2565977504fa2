/*
 * Runs the next registration step, which checks a second document from a photo. The user marks one
 * of four document kinds, takes or picks a photo, crops it, and submits it. Helper dialogs report
 * back through RoboGuice events tagged with this class's simple name. The crop result fills
 * ImageToPost, and handleTakePictureSuccess turns the take and pick buttons into confirm and
 * retake. submit() reads the kind from the buttons' selected state on a worker thread and sends it
 * with category 2. A passing ExtPass fires EventRegNextStep toward TakePhoto. Back goes to
 * SfzPost, the change-mode link to EmailCheck, and cancel exits.
 */
package com.talvovio.android.ui.user.reg;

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

public class S3CredentialsCheckFragment extends BaseTitleFragment implements
				View.OnClickListener
{

	@InjectView(R.id.cred_img)
	RoundedImageView rivPhoto;
	@InjectView(R.id.cred_mp)
	Button btnMp;
	@InjectView(R.id.cred_gp)
	Button btnGp;
	@InjectView(R.id.cred_xsz)
	Button btnXsz;
	@InjectView(R.id.cred_xyk)
	Button btnXyk;
	@InjectView(R.id.cred_take_pic)
	Button btnTakePic;
	@InjectView(R.id.cred_pick_pic)
	Button btnPickPic;
	@InjectView(R.id.change_check_mode)
	TextView tvChangeMode;

	@Inject
	EventManager eventManager;
	NWGetVerifyClosing verifyClosing;

	TakePictureFragment takePictureFragment;
	PickPictureFragment pickPictureFragment;
	ScalePhotoFragment scalePhotoFragment;
	/**
	 * Local path of the cropped image; submit() refuses to send while it is empty.
	 */
	String ImageToPost = "";
	/**
	 * While true, the take button submits and the pick button clears the current image.
	 */
	boolean isPhotoTake = false;

	@Override
	public int fromLayout()
	{
		return R.layout.fragment_credentials_check;
	}

	@Override
	public void initButtonType(ImageButton left, ImageButton right)
	{
		left.setImageResource(R.drawable.icon_back);
		right.setVisibility(View.GONE);
		// Any title click that is not back is treated as cancel in onTitleButtonClick.
		this.btnTitleTextRight.setText("取消");
		tvTitleLable.setText("身份验证页（2/2）");
		Anim.with(tvTitleLable).style(Anim.Style.FadeIn).play();
	}

	@Override
	public void onTitleButtonClick(View lastClickButton, boolean isBackButton)
	{
		// Back returns to SfzPost with the Pre transition; the text button leaves registration
		// with Hold.
		if (isBackButton)
		{
			// 上一步
			eventManager.fire(new EventRegNextStep(RegFragment.RegStep.SfzPost,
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
		// Each rebuild of the view resets the selection to btnMp, which is also the default that
		// submit() uses.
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

		// Clears any earlier image so that confirm cannot send a path from a previous view and the
		// buttons start in take/pick mode.
		ImageToPost = "";
		isPhotoTake = false;
		// The helper dialogs are made once and reused; their tag is set again before each show().
		if (null == takePictureFragment)
		{
			takePictureFragment = new TakePictureFragment();
			pickPictureFragment = new PickPictureFragment();
			scalePhotoFragment = new ScalePhotoFragment();
		}
	}

	/**
	 * Exactly one parent layout ends up selected; the parent's setSelected passes the state down
	 * to its button, which submit() later reads.
	 */
	private void switchSelect(View view)
	{
		((ViewGroup) btnMp.getParent()).setSelected(view == btnMp);
		((ViewGroup) btnGp.getParent()).setSelected(view == btnGp);
		((ViewGroup) btnXsz.getParent()).setSelected(view == btnXsz);
		((ViewGroup) btnXyk.getParent()).setSelected(view == btnXyk);
	}

	@Override
	public void onClick(View v)
	{
		// Any of the four kind buttons only moves the selection; nothing is sent until confirm.
		if (btnMp == v || btnXyk == v || btnGp == v || btnXsz == v)
		{
			switchSelect(v);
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
				takePictureFragment.setID(S3CredentialsCheckFragment.class
								.getSimpleName());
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
				// Retake clears the image and path and restores the labels, so the next taps open
				// the dialogs again.
				isPhotoTake = false;
				btnTakePic.setText(R.string.reg_takepicture);
				btnPickPic.setText(R.string.reg_pick_photo);
				rivPhoto.setImageDrawable(null);
				ImageToPost = "";
			}
			else
			{
				pickPictureFragment.setID(S3CredentialsCheckFragment.class
								.getSimpleName());
				pickPictureFragment.setData(true, 1);
				pickPictureFragment.show(getActivity()
								.getSupportFragmentManager());
			}
		}
		else if (tvChangeMode == v)
		{
			// 切换验证模式
			eventManager.fire(new EventRegNextStep(RegFragment.RegStep.EmailCheck, ChildFragmentHelper.OpenType.Pre));
		}
	}

	private void submit()
	{
		// With nothing to send, the progress view shakes and no request is made.
		if (Strings.isEmpty(ImageToPost))
		{
			Anim.with(ivProgress).style(Anim.Style.Shake).duration(400l).play();
		}
		else
		{
			setLoading(true, false);

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					CacheUser user = OyuCache.Instance().getCacheUser();
					// Falls back to 2 if no button reads as selected. The branches map btnMp to 2,
					// btnGp to 3, btnXsz to 4 and btnXyk to 5, and each also logs its own
					// analytics label.
					int type = 2;
					if (btnMp.isSelected())
					{
						type = 2;
						MobclickAgent.onEvent(getActivity(), "社会信息验证", "名片");
					}
					else if (btnGp.isSelected())
					{
						type = 3;
						MobclickAgent.onEvent(getActivity(), "社会信息验证", "工牌");
					}
					else if (btnXsz.isSelected())
					{
						type = 4;
						MobclickAgent.onEvent(getActivity(), "社会信息验证", "学生证");
					}
					else if (btnXyk.isSelected())
					{
						type = 5;
						MobclickAgent.onEvent(getActivity(), "社会信息验证", "校园卡");
					}
					
					// Category 2 marks this step in the shared verify request; the earlier step
					// sends 1 with its own type.
					NWVerifyPapers.Req req = new NWVerifyPapers.Req(
									user.LoginId, 2, type, ImageToPost);
					MemberLoader.with(S3CredentialsCheckFragment.this)
									.tryImageVerify(req, new NWListener()
									{
										@Override
										public void success(String content,
														ResError error)
										{
											// Every answer, passing or not, clears loading first.
											setLoading(false);
											if (null != error)
											{
												OYUDialogFragment
																.error(error,
																				getChildFragmentManager());
											}
											else
											{
												// The path is dropped after an answer without error,
												// while isPhotoTake keeps its value.
												ImageToPost = null;
												NWVerifyPapers verifyPapers = OYUJSON
																.parseObject(
																				content,
																				NWVerifyPapers.Res.class).Result;
												// This step is judged on ExtPass, not IdentityPass;
												// both Y and A count as a pass and lead to
												// TakePhoto.
												if (verifyPapers.ExtPass == ResSuccess.ResYN.Y
																|| verifyPapers.ExtPass == ResSuccess.ResYN.A)
												{
													// 进入下一步
													eventManager
																	.fire(new EventRegNextStep(
																					RegFragment.RegStep.TakePhoto,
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
											OYUDialogFragment.error(e,
															getChildFragmentManager());
											setLoading(false);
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
				OYUDialogFragment oyuDialogFragment = OYUDialogFragment
								.getInstance("验证未通过", message, "我知道了", "");
				oyuDialogFragment.show(getFragmentManager(), null);
			}
		});
	}

	// 接收消息
	public void onPictureTake(
					@Observes TakePictureFragment.EventOnPictureTake event)
	{
		// Compares the tag so that picture results asked for by another screen are ignored.
		if (Strings.equals(event.ID, S3CredentialsCheckFragment.class
						.getSimpleName()))
		{
			// 收到消息，关闭掉控件
			takePictureFragment.dismiss();
			// 准备裁剪
			if (!event.isCancel)
			{
				// 显示裁剪框
				scalePhotoFragment.setPath(event.path);
				scalePhotoFragment.setID(S3CredentialsCheckFragment.class
								.getSimpleName());
				scalePhotoFragment.setScale(70, 50);
				scalePhotoFragment.show(getActivity()
								.getSupportFragmentManager());
			}
		}
	}

	public void onPicturePick(
					@Observes PickPictureFragment.EventOnPicturePick event)
	{
		if (Strings.equals(event.ID, S3CredentialsCheckFragment.class
						.getSimpleName()))
		{
			// Only the first path in event.paths is passed to the crop dialog.
			pickPictureFragment.dismiss();
			// 显示裁剪框
			scalePhotoFragment.setPath(event.paths.get(0));
			scalePhotoFragment.setID(S3CredentialsCheckFragment.class
							.getSimpleName());
			scalePhotoFragment.setScale(70, 50);
			scalePhotoFragment
							.show(getActivity().getSupportFragmentManager());
		}
	}

	// 照片裁剪结果
	public void onPictureScale(
					@Observes ScalePhotoFragment.EventOnPhotoScale event)
	{
		if (Strings.equals(event.ID, S3CredentialsCheckFragment.class
						.getSimpleName()))
		{
			scalePhotoFragment.dismiss();
			// A cancelled crop keeps the earlier image, path and button mode.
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

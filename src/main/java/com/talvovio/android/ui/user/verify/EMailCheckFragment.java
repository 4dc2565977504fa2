/*
 * Verifies identity by email: the user enters an address, asks for a code to be mailed, then
 * submits the code together with the address. Both the send and the submit paths shake the empty
 * field and go no further; otherwise they call MemberLoader with the cached user's LoginId. A
 * successful check copies IsVerify into the shared verifyClosing, fires an event carrying it, then
 * closes the page on Y or shows an error dialog. The change-mode link swaps this page for the
 * credentials upload page, passing the same verifyClosing.
 */
package com.talvovio.android.ui.user.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.member.verify.NWEmailVerify;
import com.talvovio.android.network.entity.member.verify.NWGetVerifyClosing;
import com.talvovio.android.network.entity.member.verify.NWSendMail;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.anim.Anim;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class EMailCheckFragment extends BaseTitleFragment implements View.OnClickListener {

	@Inject
	EventManager eventManager;

	@InjectView(R.id.email)
	EditText etEmail;

	@InjectView(R.id.code)
	EditText etCode;
	
	@InjectView(R.id.sendCode)
	Button btnSend;

	@InjectView(R.id.change_check_mode)
	TextView tvChangeMode;
	
	@InjectView(R.id.submit)
	Button btnSubmit;

	NWGetVerifyClosing verifyClosing;

	@InjectView(R.id.snack_bar)
	SnackBar snackBar;

	SnackBar.OnDismissClickListener dismissClickListener = new SnackBar.OnDismissClickListener() {
		@Override
		public void onClick(View v, Object tag) {
			getActivity().onBackPressed();
		}
	};

	@Override
	public int fromLayout() {
		return R.layout.fragment_email_check;
	}

	@Override
	public void initButtonType(ImageButton left, ImageButton right) {
		left.setImageResource(R.drawable.icon_back);
		right.setVisibility(View.GONE);
		btnTitleTextRight.setText("上传证件验证");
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
		btnSend.setOnClickListener(this);
		tvChangeMode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (btnSend == v) {
			sendEmail();
		} else if (tvChangeMode == v) {
			// Pops this page first, then fires the event that makes the activity open the
			// credentials page with the shared verifyClosing.
			getActivity().getSupportFragmentManager().popBackStack();
			eventManager.fire(new UserInfoActivity.EventUserInfoOpenPage(verifyClosing,
					UserInfoActivity.UserInfoPage.VERIFY_CREDENTIAS));

		} else if (v == btnSubmit) {
			submit();
		}
	}

	/**
	 * The code is checked before the address, so with both empty only the code field shakes; the
	 * address is sent again so the server can pair it with the code.
	 */
	private void submit() {
		String mailCode = etCode.getText().toString();
		if (Strings.isEmpty(mailCode)) {
			Anim.with(etCode).style(Anim.Style.Shake).play();
		} else {
			String email = etEmail.getText().toString();
			if (Strings.isEmpty(email)) {
				Anim.with(etEmail).style(Anim.Style.Shake).play();
			} else {
				CacheUser user = OyuCache.Instance().getCacheUser();
				NWEmailVerify.Req req = new NWEmailVerify.Req(user.LoginId, mailCode, email);
				MemberLoader.with(this).checkVerifyMailCode(req, new NWListener() {
					@Override
					public void success(String success, ResError error) {
						if (error != null) {
							OYUDialogFragment.error(error, EMailCheckFragment.this.getChildFragmentManager());
						} else {
							NWEmailVerify emailVerify = OYUJSON.parseObject(success,
									NWEmailVerify.Res.class).Result;
							// verifyClosing is updated and broadcast before the pass check, so
							// listeners learn a failed result as well as a passing one.
							verifyClosing.ExtPass = emailVerify.IsVerify;
							eventManager.fire(new VerifyStepFragment.EventNWGetVerifyClosing(
									verifyClosing));
							
							// Only Y passes here, whereas the credentials page also accepts A.
							if(emailVerify.IsVerify == ResSuccess.ResYN.Y){
								getActivity().getSupportFragmentManager().popBackStack();
							} else {
								// The failure message is fixed text rather than taken from the
								// response.
								showUnpass("输入的验证码错误");
							}
						}
					}

					@Override
					public void error(Exception error) {
						OYUDialogFragment.error(error, EMailCheckFragment.this.getChildFragmentManager());
					}
				});
			}
		}
	}

	private void showUnpass(final String message) {
		// Posted to the title view so the dialog is created on the UI thread.
		tvTitleLable.post(new Runnable() {

			@Override
			public void run() {
				OYUDialogFragment dialogFragment = OYUDialogFragment.getInstance("验证未通过", message, "我知道了", "");
				dialogFragment.show(getFragmentManager(), null);
			}
		});

	}
	
	/**
	 * Requests the code mail for the typed address; on success a snack bar with a 6000 duration
	 * tells the user to check their inbox, while errors open a dialog.
	 */
	private void sendEmail() {
		String email = etEmail.getText().toString();
		if (Strings.isEmpty(email)) {
			Anim.with(etEmail).style(Anim.Style.Shake).play();
		} else {
			CacheUser user = OyuCache.Instance().getCacheUser();
			NWSendMail.Req req = new NWSendMail.Req(user.LoginId, email);
			MemberLoader.with(this).getVerifyMail(req, new NWListener() {
				@Override
				public void success(String success, ResError error) {
					if (error != null) {
						OYUDialogFragment.error(error, EMailCheckFragment.this.getChildFragmentManager());
					} else {
						snackBar.showInfo("我们已经给你的邮箱发送了一封确认邮件，查收激活码然后继续", null, 6000);
					}
				}

				@Override
				public void error(Exception error) {
					OYUDialogFragment.error(error, EMailCheckFragment.this.getChildFragmentManager());
				}
			});
		}
	}
	
	/**
	 * Must be called before a successful code check, because the response handler writes ExtPass
	 * into this object.
	 */
	public void setData(NWGetVerifyClosing verifyClosing) {
		this.verifyClosing = verifyClosing;
	}

}

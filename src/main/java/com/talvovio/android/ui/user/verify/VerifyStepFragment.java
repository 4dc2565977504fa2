/*
 * Shows the state of the two verification steps, identity document and extra info, from an
 * NWGetVerifyClosing, each as a labelled, coloured ConnerLabel. Tapping a step that is not yet Y
 * fires an event so UserInfoActivity opens that step's page. When EventNWGetVerifyClosing arrives,
 * the held state is replaced and the labels are redrawn. When both steps are Y or A, a snack bar
 * is shown whose dismiss button finishes the activity. setData must be called before the view is
 * created, because onViewCreated reads verifyClosing right away.
 */
package com.talvovio.android.ui.user.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.member.verify.NWGetVerifyClosing;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.ConnerLabel;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.ZZ;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class VerifyStepFragment extends BaseTitleFragment implements View.OnClickListener {

	@Inject
	EventManager eventManager;

	@InjectView(R.id.verify_sfz)
	ConnerLabel clSfzState;

	@InjectView(R.id.verify_info)
	ConnerLabel clInfoState;

	@InjectView(R.id.verify_to_info)
	TextView tvInfo;

	@InjectView(R.id.verify_to_sfz)
	TextView tvSfz;

	@InjectView(R.id.snack_bar)
	SnackBar snackBar;

	/**
	 * Set by setData before the view exists and replaced by each EventNWGetVerifyClosing.
	 */
	NWGetVerifyClosing verifyClosing;
	
	@Override
	public int fromLayout() {
		return R.layout.fragment_user_verify;
	}

	/**
	 * Fired by SfzPostFragment, CredentialsCheckFragment and EMailCheckFragment with the new state
	 * so this screen can refresh.
	 */
	public static class EventNWGetVerifyClosing {
		/**
		 * Package-private so handleVerifyStateChange can read it directly.
		 */
		NWGetVerifyClosing verifyClosing;

		public EventNWGetVerifyClosing(NWGetVerifyClosing verifyClosing) {
			this.verifyClosing = verifyClosing;
		}
	}

	@Override
	public void initButtonType(ImageButton ibLeft, ImageButton ibRight) {
		ibLeft.setImageResource(R.drawable.icon_back);
		ibRight.setVisibility(View.GONE);
		tvTitleLable.setText("身份验证情况");
	}

	@Override
	public void onTitleButtonClick(View v, boolean leftButton) {
		if (leftButton)
			getActivity().onBackPressed();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvSfz.setOnClickListener(this);
		tvInfo.setOnClickListener(this);
		snackBar.setOnDismissClickListener(dismissClickListener);
		loadResYN();
	}

	private void loadResYN() {
		changeState(clSfzState, verifyClosing.IdentityPass);
		changeState(clInfoState, verifyClosing.ExtPass);
		
		// Both steps passed or pending: show a 20000 ms snack bar tagged INFO_FINISH, which
		// dismissClickListener matches.
		if((verifyClosing.IdentityPass == ResSuccess.ResYN.Y || verifyClosing.IdentityPass == ResSuccess.ResYN.A) && 
				(verifyClosing.ExtPass == ResSuccess.ResYN.Y || verifyClosing.ExtPass == ResSuccess.ResYN.A)){
			snackBar.showInfo("你的证件我们正在审核，你可以先做些别的事",
					"我知道了", 20000, true, "INFO_FINISH");
		}
	}

	/**
	 * RoboGuice observer; SfzPostFragment fires this after an identity pass.
	 */
	public void handleVerifyStateChange(@Observes EventNWGetVerifyClosing event) {
		verifyClosing = event.verifyClosing;
		ZZ.z("verifyClosing : " + verifyClosing);
		loadResYN();
	}

	private void changeState(ConnerLabel label, ResSuccess.ResYN resYN) {
		// resYN must not be null, since switching on a null enum throws NullPointerException.
		switch (resYN) {
		case Y:
			label.setText("已通过");
			label.setColor(this.getResources().getColor(R.color.app_gray));
			break;
		case A:
			label.setText("审核中");
			label.setColor(this.getResources().getColor(R.color.app_yellow));
			break;
		case N:
			label.setText("未通过");
			label.setColor(this.getResources().getColor(R.color.app_red));
			break;
		case E:
			label.setText("未上传");
			label.setColor(this.getResources().getColor(R.color.app_blue));
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == tvSfz) {
			// Only Y blocks reopening; A, N and E all lead back to the upload page.
			if (verifyClosing.IdentityPass != ResSuccess.ResYN.Y)
				eventManager.fire(new UserInfoActivity.EventUserInfoOpenPage(
						verifyClosing, UserInfoActivity.UserInfoPage.VERIFY_SFZ));
			return;
		}
		if (view == tvInfo) {
			if (verifyClosing.ExtPass != ResSuccess.ResYN.Y)
				eventManager.fire(new UserInfoActivity.EventUserInfoOpenPage(
						verifyClosing, UserInfoActivity.UserInfoPage.VERIFY_EMAIL));
			return;
		}

	}

	public void setData(NWGetVerifyClosing verifyClosing) {
		this.verifyClosing = verifyClosing;
	}
	
	SnackBar.OnDismissClickListener dismissClickListener  = new SnackBar.OnDismissClickListener() {
		
		@Override
		public void onClick(View view, Object ID) {
			// Only the snack bar tagged INFO_FINISH closes the activity; other tags are ignored.
			if(Strings.equals(ID, "INFO_FINISH")){
				getActivity().finish();
			}
			
		}
	};
}

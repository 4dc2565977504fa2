/*
 * First step of publishing a room: the user must tick an agreement toggle before submit moves on.
 * A click on the agreement row flips isAgree and swaps the check icon. The licence link opens an
 * agreement dialog. Submit either fires a forward event to the roommate page or, when the box is
 * not ticked, shakes the agreement text. The title's left button asks the home navigation to open.
 */
package com.talvovio.android.ui.house.publish;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.ui.home.event.EventToggleHomeNavigation;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.user.reg.AgreementDialogFragment;
import com.talvovio.android.utils.anim.Anim;

import roboguice.event.EventManager;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class PublishGuideFragment extends BaseTitleFragment implements View.OnClickListener{

	@Inject EventManager eventManager;

	@InjectView(R.id.seelicence) TextView tvSeeLicence;
	@InjectView(R.id.agree_check) TextView tvAgree;
	@InjectView(R.id.agree_label) RelativeLayout rlAgree;

	@InjectView(R.id.submit) Button btnSubmit;

	@InjectResource(R.drawable.icon_check) Drawable checkDrawable;
	@InjectResource(R.drawable.icon_uncheck) Drawable unCheckDrawable;

	@Override
	public int fromLayout() {
		return R.layout.fragment_house_publish_guide;
	}


	/**
	 * Reset to false on every view creation, so a recreated view always starts unticked.
	 */
	boolean isAgree;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tvSeeLicence.setOnClickListener(this);

		isAgree = false;
		// The icon is drawn from isAgree so it matches the flag from the start.
		tvAgree.setCompoundDrawablesWithIntrinsicBounds(isAgree ? checkDrawable : unCheckDrawable, null, null, null);
		rlAgree.setOnClickListener(this);

		btnSubmit.setOnClickListener(this);
	}

	/**
	 * 初始化标题按钮形式
	 * @param left 左边按钮
	 * @param right 右边按钮
	 */
	@Override
	public void initButtonType(ImageButton left, ImageButton right) {
		left.setImageResource(R.drawable.icon_navigation);
		right.setVisibility(View.GONE);
		tvTitleLable.setText("房间发布提示");
	}

	/**
	 * Only the left button reacts, since initButtonType hides the right one.
	 */
	@Override
	public void onTitleButtonClick(View button, boolean isLeft) {
		if(isLeft){
			eventManager.fire(new EventToggleHomeNavigation(true));
		}
	}

	@Override
	public void onClick(View v) {
		if(rlAgree == v){ // 切换同意状态
			isAgree = !isAgree;
			tvAgree.setCompoundDrawablesWithIntrinsicBounds(isAgree ? checkDrawable : unCheckDrawable, null, null, null);
		}else if(v == tvSeeLicence){
			showAgreeMent();
		}else if(v == btnSubmit){
			if(isAgree){
				eventManager.fire(new  EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next,EventOpenPubPage.PublishPage.Roommate,null));
			}else{
				// The shake lasts 400 ms and leaves the user on this page.
				Anim.with(tvAgree).style(Anim.Style.Shake).duration(400L).play();
			}
		}
	}

	/**
	 * Opened through the child fragment manager with an empty tag and type 2 set before showing.
	 */
	private void showAgreeMent() {
		AgreementDialogFragment dialog = new AgreementDialogFragment();
		dialog.setType(2);
		dialog.show(getChildFragmentManager(), "");
	}
}

/*
 * Shows a one-screen reminder inside the registration flow. Its submit button moves the flow to
 * the SfzPost step through an EventRegNextStep on the shared EventManager. Its back title button
 * finishes the whole activity.
 */
package com.talvovio.android.ui.user.reg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.utils.anim.ChildFragmentHelper;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;

public class RegGuideFragment extends BaseTitleFragment implements View.OnClickListener {
    @Inject
    EventManager eventManager;
    @Override
    public int fromLayout() {
        return R.layout.fragment_reg_guide;
    }


    @InjectView(R.id.submit)
    Button btnSubmit;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);

        tvTitleLable.setText("温馨提示");

    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if (isLeft) {
            // This closes the whole activity, not just the current step.
            getActivity().finish();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            // RegFragment observes this event and swaps its container to the SfzPost screen.
            eventManager.fire(new EventRegNextStep(RegFragment.RegStep.SfzPost, ChildFragmentHelper.OpenType.Next));
        }
    }
}

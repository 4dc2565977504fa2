package com.talvovio.android.ui.user;

import android.view.View;
import android.widget.ImageButton;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;

/**
 * Settings page opened from the profile menu. No setting is named anywhere yet, so it holds none.
 */
public class SettingFragment extends BaseTitleFragment {
    @Override
    public int fromLayout() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
        tvTitleLable.setText("设置");
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if (isLeft) {
            getActivity().onBackPressed();
        }
    }
}

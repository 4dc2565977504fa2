/*
 * Title-bar dialog fragment with a fixed layout and title; the left button shows a back icon and
 * dismisses it, while the right one is hidden and its clicks do nothing.
 */
package com.talvovio.android.ui.user;

import android.view.View;
import android.widget.ImageButton;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleDialogFragment;

//核心用户圈
public class CommGroupFragment extends BaseTitleDialogFragment {
    @Override
    public int fromLayout() {
        return R.layout.fragment_comm_group;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
        tvTitleLable.setText("核心用户圈");
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if (isLeft) {
            dismiss();
        }
    }
}

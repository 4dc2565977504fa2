/*
 * Inflates the index header layout and appends "MM" to the first art title's text; the other
 * injected views are not changed here.
 */
package com.talvovio.android.ui.home.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovio.android.R;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class IndexHeaderFragment extends RoboFragment {

    @InjectView(R.id.index_header) FrameLayout container;
    @InjectView(R.id.index_header_background) ImageView ivHeaderBg;
    @InjectView(R.id.index_header_title) TextView tvTitle;
    @InjectView(R.id.index_header_title_art) TextView tvTitleArt1;
    @InjectView(R.id.index_header_title_art2) TextView tvTitleArt2;
    @InjectView(R.id.index_header_summary) TextView tvSummary;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_index_header, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call comes first because RoboFragment fills the @InjectView fields in it;
        // before that, tvTitleArt1 is null.
        super.onViewCreated(view, savedInstanceState);
        tvTitleArt1.setText(tvTitleArt1.getText() + "MM");
    }
}

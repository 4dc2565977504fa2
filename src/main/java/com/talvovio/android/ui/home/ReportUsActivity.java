/*
 * Shows a feedback conversation screen under a custom title bar. On first creation, onCreate adds
 * a FeedbackFragment for the feedback library's default conversation; after a restore it picks up
 * the saved fragment instead. Either way the fragment is kept in mFeedbackFragment, which
 * onNewIntent uses to refresh it when a new intent arrives. The left title button acts as back,
 * and resume and pause are reported for analytics.
 */
package com.talvovio.android.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackFragment;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_report_us)
public class ReportUsActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Set in onCreate on both the fresh and the restored path, and onNewIntent depends on it being
     * set.
     */
    private FeedbackFragment mFeedbackFragment;

    @InjectView(R.id.btnTitleLeft)
    ImageButton btnTitleLeft;

    @InjectView(R.id.btnTitleRight)
    ImageButton btnTitleRight;

    @InjectView(R.id.btnTitleTextRight)
    Button      btnTitleTextRight;

    @InjectView(R.id.tvTitleLable)
    TextView    tvTitleLable;

    @InjectView(R.id.tvTitleSummary)
    TextView    tvTitleSummary;

    @Override
    protected void onNewIntent(Intent intent) {
        mFeedbackFragment.onRefresh();
    }

    static final String LAST = "还可以输入%d字";

    @InjectView(R.id.submit)
    Button btnSubmit;
    String input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation. After a restore, the fragment manager
        // re-adds the saved instance, and that one is kept.
        if (savedInstanceState == null) {
            FeedbackAgent agent = new FeedbackAgent(this);
            // The fragment is bound to the library's default conversation, identified by its id.
            String conversationId = agent.getDefaultConversation().getId();
            mFeedbackFragment = FeedbackFragment.newInstance(conversationId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFeedbackFragment).commit();
        } else {
            mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        btnSubmit.setOnClickListener(this);

        // Title bar: back icon on the left, right button hidden, and the label reads "User
        // feedback".
        btnTitleLeft.setImageResource(R.drawable.icon_back);
        btnTitleRight.setVisibility(View.GONE);
        btnTitleLeft.setOnClickListener(this);

        tvTitleLable.setText("用户反馈");
    }

    @Override
    public void onClick(View v) {
        if ( v == btnSubmit ) {
        } else if ( v == btnTitleLeft ) {
            // The title bar's back arrow behaves the same as the system back button.
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause report below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

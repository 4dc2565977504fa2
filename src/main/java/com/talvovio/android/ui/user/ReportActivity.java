/*
 * Report-a-user screen opened with a user id through open(). It shows ReportTypeFragment for that
 * id and adds ReportInputFragment above it on the back stack when the type list asks for extra
 * input. The input fragment is popped again once input is done. The title text switches between
 * the two screens' labels as fragments come and go.
 */
package com.talvovio.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_report)
public class ReportActivity extends BaseTitleActivity implements View.OnClickListener {
    @InjectView(R.id.btnTitleLeft)
    ImageButton btnTitleLeft;
    @InjectView(R.id.btnTitleRight)
    ImageButton btnTitleRight;
    @InjectView(R.id.btnTitleTextRight)
    Button btnTitleTextRight;
    @InjectView(R.id.tvTitleLable)
    TextView tvTitleLable;
    @InjectView(R.id.tvTitleSummary)
    TextView tvTitleSummary;
    /**
     * Overwritten in onCreate; getStringExtra gives null when the activity was started without the
     * extra.
     */
    String uid = "";


    public static void open(FragmentActivity activity, String uid) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnTitleLeft.setImageResource(R.drawable.icon_back);
        btnTitleLeft.setOnClickListener(this);
        btnTitleRight.setVisibility(View.GONE);
        tvTitleLable.setText("举报用户");
        uid = getIntent().getStringExtra("uid");


        reportTypeFragment = new ReportTypeFragment();
        reportTypeFragment.setUid(uid);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, reportTypeFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // The back icon goes through onBackPressed, so it pops the input screen first and only
        // then closes the activity.
        if (v == btnTitleLeft) {
            onBackPressed();
        }
    }

    ReportInputFragment reportInputFragment;

    public void onOpenInputReport(@Observes ReportTypeFragment.EventOpenInputReport event) {
        reportInputFragment = new ReportInputFragment();
        reportInputFragment.setInput(event.input);
        // The input fragment is added, not replaced, so the type fragment stays beneath it; the
        // back-stack entry lets Back or popBackStack remove it, and the last two animations play
        // on that pop.
        getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .setCustomAnimations(R.anim.slide_from_right_in, R.anim.slide_to_left_out,
                        R.anim.slide_from_left_in, R.anim.slide_to_right_out)
                .add(R.id.container, reportInputFragment).commitAllowingStateLoss();
        btnTitleLeft.setImageResource(R.drawable.icon_back);
        btnTitleRight.setVisibility(View.GONE);
        tvTitleLable.setText("补充说明");
    }

    ReportTypeFragment reportTypeFragment;

    /**
     * Pops the input screen directly rather than through onBackPressed, so the title is restored
     * here.
     */
    public void onInputReport(@Observes ReportInputFragment.EventOnInput event) {
        btnTitleLeft.setImageResource(R.drawable.icon_back);
        btnTitleRight.setVisibility(View.GONE);
        tvTitleLable.setText("举报用户");
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Back from the input screen shows the type list again, so its title comes back too.
        super.onBackPressed();
        // When the back stack is empty, super finishes the activity and the title set here is
        // never seen.
        tvTitleLable.setText("举报用户");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

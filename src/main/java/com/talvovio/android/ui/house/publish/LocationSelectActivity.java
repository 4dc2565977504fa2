/*
 * Hosts the location map fragment under a title bar and reports resume and pause to the Umeng
 * analytics agent.
 */
package com.talvovio.android.ui.house.publish;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_location_select)
public class LocationSelectActivity extends BaseTitleActivity {

    @InjectView(R.id.btnTitleLeft)
    ImageButton btnTitleLeft;
    @InjectView(R.id.btnTitleRight)
    ImageButton btnTitleRight;
    @InjectView(R.id.btnTitleTextRight)
    Button btnTitleTextRight;
    @InjectView(R.id.tvTitleLable)
    TextView tvTitleLable;
    LocationMapFragment locationMapFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the map fragment only on first creation, because after recreation the fragment
        // manager restores it; in that case this field stays null.
        if (savedInstanceState == null) {
            locationMapFragment = new LocationMapFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, locationMapFragment)
                    .commit();
        }
        tvTitleLable.setText(R.string.location_select_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume report is paired with the pause report below, so the agent sees a matching
        // start and end for every visit.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

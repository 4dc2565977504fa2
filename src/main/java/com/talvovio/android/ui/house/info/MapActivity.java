/*
 * Shows one location on an AMap map: open puts the latitude, longitude and title into an intent,
 * onCreate reads them back, and the map is centred there with a marker. The MapView needs each
 * lifecycle call, so onCreate, onResume, onPause, onSaveInstanceState and onDestroy all forward to
 * it. The back button calls finish, which closes the screen with a slide-out animation.
 */
package com.talvovio.android.ui.house.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseActivity;
import com.talvovio.android.utils.ActivityUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_basic_map)
public class MapActivity extends BaseActivity implements View.OnClickListener {

    float googleLat, googleLng;
    private AMap aMap;
    @InjectView(R.id.tvTitleSummary) TextView tvTitleSummary;
    @InjectView(R.id.btnTitleLeft) ImageButton btnTitleLeft;
    @InjectView(R.id.btnTitleRight) ImageButton btnTitleRight;
    @InjectView(R.id.btnTitleTextRight) Button btnTitleTextRight;
    @InjectView(R.id.tvTitleLable) TextView tvTitleLable;
    @InjectView(R.id.map) MapView mapView;

    public MapActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView.onCreate(savedInstanceState);
        // Missing extras default to 0, which centres the map at latitude 0, longitude 0.
        googleLat = getIntent().getFloatExtra("googleLat", 0);
        googleLng = getIntent().getFloatExtra("googleLng", 0);
        String title = getIntent().getStringExtra("title");
        btnTitleLeft.setOnClickListener(this);
        btnTitleRight.setVisibility(View.GONE);
        tvTitleLable.setText(title);

        btnTitleLeft.setImageResource(R.drawable.icon_back);

        // init must run first so that aMap is set before addOverlayToMap uses it.
        init();
        addOverlayToMap();
    }

    private void addOverlayToMap() {
        // Centres the camera on the given point at zoom level 17.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(googleLat, googleLng), 17));
        // The marker sits 1/2000 degree (0.0005) south and west of the camera centre; for 30.0,
        // 120.0 it lands at 29.9995, 119.9995.
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(googleLat - 1.0 / 2000, googleLng - 1.0 / 2000));
        aMap.addMarker(markerOptions);
    }

    private void init() {
        // Fetches the map from the view only once; later calls keep the same instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition slides the screen out to the right.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right_out);
    }

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static void open(Activity act, float googleLat, float googleLng, String title) {
        Intent intent = new Intent(act, MapActivity.class);
        intent.putExtra("googleLat", googleLat);
        intent.putExtra("googleLng", googleLng);
        intent.putExtra("title", title);
        ActivityUtils.slideFromRightIn(act, intent);
    }

    @Override
    public void onClick(View v) {
        if (v == btnTitleLeft)
            finish();
    }
}

/*
 * Shows a launch screen for at least four seconds while a background task loads app resources,
 * starts location updates and asks the server to save properties. When the task ends it opens the
 * guide if that has not been shown yet, or the home screen otherwise. The first location result
 * without an error code goes to an address lookup, and the answer becomes the app's current
 * location. Updates stop at that point or when the screen pauses. The back key does nothing here,
 * so the screen leaves only when the task ends.
 */
package com.talvovio.android.ui.splash;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseActivity;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.datatool.BasicGetPointAddress;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.guide.GuideActivity;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.utils.ActivityUtils;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.asynctask.OYUAsyncTask;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity implements AMapLocationListener {

    /**
     * Minimum time in milliseconds the splash stays up, counted from onPreExecute.
     */
    public static final long MIN_LOADING_TIME = 4000;
    @InjectView(R.id.splash_bg)
    View vBackground;


    /**
     * Set on the UI thread in onPreExecute and read in doInBackground to work out how long to
     * sleep.
     */
    long loadingStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new InitAsyncTask().execute();

        Ion.getDefault(this).getCache().clear();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }



    private void animSplash() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public class InitAsyncTask extends OYUAsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loadingStartTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... params) {
            initAppRes();
            initLocation();
            initProperty();
            // Sleeps for whatever remains of MIN_LOADING_TIME: if setup took 1500 ms the sleep is
            // 2500 ms; if it took 5000 ms the difference is -1000 and Math.max raises it to 1 ms.
            long sleepTime = Math.max(1, MIN_LOADING_TIME - (System.currentTimeMillis() - loadingStartTime));
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Finishing right after starting home keeps the splash off the back stack. The first
            // start shows the guide instead, which opens home when it ends.
            if (!OyuCache.Instance().getIsGuideShow()) {
                GuideActivity.openGuide(true, SplashActivity.this);
            } else {
                ActivityUtils.fadeIn(SplashActivity.this, new Intent(SplashActivity.this, HomeActivity.class));
            }
            finish();

        }
    }

    private void initProperty() {
        BasicLoader.with(OYU.app()).savePropertyFromServer(null);
        }



    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Registers this activity as the listener, so results arrive in
     * onLocationChanged(AMapLocation); the proxy is kept in mLocationManagerProxy so stopLocation
     * can release it.
     */
    private void initLocation() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.requestLocationData(
                LocationProviderProxy.AMapNetwork, 5000, 15, this);
        mLocationManagerProxy.setGpsEnable(true);
    }

    /**
     * Can run more than once, from a good result and from onPause: after the first call the field
     * is null and only the null assignment repeats.
     */
    private void stopLocation() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;

    }

    /**
     * These four callbacks come with the listener interface and are left empty; results are
     * handled in onLocationChanged(AMapLocation).
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(final AMapLocation amapLocation) {
        // A null result or a nonzero error code is ignored and updates keep running, so the next
        // result gets another try.
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {
            // 定位成功回调信息，设置相关消息
            final double lat = amapLocation.getLatitude();
            final double lng = amapLocation.getLongitude();

            // The lookup answers asynchronously and may land after this screen has finished; its
            // answer is written only to the application object.
            BasicLoader.with(OYU.app()).getLocationAddress(new BasicGetPointAddress.Req(lat, lng), new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    // On a server error, and in the failed-request callback below, the current
                    // location is left unchanged.
                    if (error != null) return;
                    BasicGetPointAddress location = OYUJSON.parseObject(success, BasicGetPointAddress.Res.class).Result;
                    CacheLocation defLocation = new CacheLocation(location.CityId, location.City, location.Address,
                            location.IsOpen, lat, lng);
                    OYU.app().currentLocation = defLocation;
                    ZZ.z("defLocation : " + defLocation);
                }

                @Override
                public void error(Exception error) {
                }
            });
            // Stopped right after the request is sent, so only the first good result is looked up.
            stopLocation();
        }

    }

    private void initAppRes() {
        OYU.app().initAppRes(SplashActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Releases location updates if the screen pauses before a good result arrives.
        stopLocation();
    }

    /**
     * Left empty so the back key cannot leave the splash before the task navigates.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}

/*
 * Hosts HomeFragment as the main screen and routes system events into it. onCreate adds the
 * fragment only on first creation and keeps a reference for onBackPressed. It also starts an
 * update check that runs only on Wi-Fi. Back presses go first to HomeFragment's own back handling
 * or to its navigation pane; while the pane is open, a second press within two seconds closes the
 * activity. A result for LoginActivity.REQ_LOGIN_STATE_CHANGE becomes an EventCheckUserLogin, so
 * NavigationFragment redraws its login state.
 */
package com.talvovio.android.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.AppExitEvent;
import com.talvovio.android.base.BaseActivity;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.DensityUtil;
import com.talvovio.android.utils.ZZ;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import roboguice.event.EventManager;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {

    @Inject
    EventManager eventManager;

    @InjectView(R.id.snack_bar)
    SnackBar snackBar;

    HomeFragment mHomeFragment = null;

    // 关闭的间隔时间
    short        closeActivityTime = 2000;

    /**
     * Time of the last warning back press. Because it starts at 0, the first press with the pane
     * open always warns rather than exits.
     */
    long         pressBackTime     = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.init(this);
        // The fragment is added only on first creation. On restore, the fragment manager
        // re-attaches the saved fragment instead of adding a second one, and that one is kept.
        if (savedInstanceState == null) {
            mHomeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mHomeFragment).commit();
        } else {
            // The restored fragment is found by container id, and the cast expects that container
            // to hold a HomeFragment.
            mHomeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // Update checks are limited to Wi-Fi; update() then starts the check for this activity.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies observers of AppExitEvent that the home screen is gone, after the superclass
        // teardown has run.
        eventManager.fire(new AppExitEvent());
    }

    @Override
    public void onBackPressed() {
        // With the pane open, back is a double-press exit. A press at 5000 ms records
        // pressBackTime 5000. A second press before 7000 ms (5000 + 2000) finishes the activity,
        // while one at 7500 ms shows the warning again and restarts the window.
        if(mHomeFragment != null && mHomeFragment.isMenuOpen()){
            long current = System.currentTimeMillis();
            if (current < (closeActivityTime + pressBackTime)) {
                super.onBackPressed();
            } else {
                snackBar.showWarning("再次按返回关闭程序", null, closeActivityTime);
                pressBackTime = System.currentTimeMillis();
            }
        }else if(mHomeFragment != null && !mHomeFragment.popBackStack()){
            mHomeFragment.openMenu(true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZZ.z("resultCode : " + resultCode);
        // NavigationFragment passes this code to the login, register and user-info screens. Any
        // result from them triggers a login-state recheck.
        if(requestCode == LoginActivity.REQ_LOGIN_STATE_CHANGE){
            eventManager.fire(new EventCheckUserLogin());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume report is paired with the onPause report
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

/*
 * Hosts the login or the registration fragment in one container, chosen by the OPEN_TYPE extra
 * that openLogin and openReg put in before starting it for a result. Observed events then swap the
 * two fragments with slide animations. A login-success event sets RESULT_OK and finishes, which
 * hands the outcome to the caller's onActivityResult.
 */
package com.talvovio.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseActivity;
import com.talvovio.android.ui.user.reg.RegFragment;
import com.talvovio.android.utils.ZZ;
import com.umeng.analytics.MobclickAgent;

import roboguice.event.Observes;
import roboguice.inject.ContentView;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    public static final String OPEN_TYPE = "OPEN_TYPE";
    public static final int TYPE_LOGIN = 0x30;
    public static final int TYPE_REG = 0x31;
    public static final int REQ_LOGIN_STATE_CHANGE = 0xc1;
    /**
     * Tracks which fragment was shown last; updated on create and on every switch event.
     */
    private int type = TYPE_LOGIN;

    public static void openReg(Activity act, int reqCode) {
        Intent intent = new Intent(act, LoginActivity.class);
        intent.putExtra(OPEN_TYPE, TYPE_REG);
        act.startActivityForResult(intent, reqCode);
    }


    public static void openLogin(Activity act, int reqCode) {
        Intent intent = new Intent(act, LoginActivity.class);
        intent.putExtra(OPEN_TYPE, TYPE_LOGIN);
        act.startActivityForResult(intent, reqCode);
    }

    LoginFragment loginFragment = null;
    RegFragment regFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means login; any value other than TYPE_LOGIN shows registration.
        type = getIntent().getIntExtra(OPEN_TYPE, TYPE_LOGIN);
        // After recreation the fragment manager restores the shown fragment, so nothing is added;
        // both fields then stay null and a later switch builds fresh fragments.
        if (savedInstanceState == null) {
            if (type == TYPE_LOGIN) {
                loginFragment = new LoginFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, loginFragment).commitAllowingStateLoss();
            } else {
                regFragment = new RegFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, regFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Each fragment is created once and reused on later switches; login slides in from the left,
     * registration from the right.
     */
    public void handleSwtchEvent(@Observes EventSwitchToRegLogin event) {
        ZZ.z("go" + event.switchToReg);
        type = event.switchToReg ? TYPE_REG : TYPE_LOGIN;
        if (type == TYPE_LOGIN) {
            if (loginFragment == null) {
                loginFragment = new LoginFragment();
            }
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_left_in, R.anim.slide_to_right_out)
                    .replace(R.id.container, loginFragment).commitAllowingStateLoss();
        } else {
            if (regFragment == null) {
                regFragment = new RegFragment();
            }
            // The number is null when the sender set none, as with the register label in
            // LoginFragment.
            regFragment.setTel(event.tel);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_right_in, R.anim.slide_to_left_out)
                    .replace(R.id.container, regFragment).commitAllowingStateLoss();
        }
    }

    public void onLoginSuccess(@Observes EventUserLoginSuccess event) {
        // Fired by LoginFragment after it has stored the user in OyuCache.
        setResult(RESULT_OK);
        finish();
    }

    RegFragment.RegStep currentStep, fromStep;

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

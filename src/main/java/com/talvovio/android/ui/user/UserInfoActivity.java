/*
 * Hosts a user profile screen. onCreate places a UserInfoFragment in the container and works out
 * which user to show from the "uid" extra and the cached logged-in user, then hands uid and isSelf
 * to that fragment. Further pages are opened through RoboGuice events: EventUserInfoOpenPage names
 * a page, and the matching fragment is created once, given its data and added over the container
 * on the back stack. EventUserInfoEditFinish pops the top page and reloads the profile, and Umeng
 * session tracking follows onResume and onPause.
 */
package com.talvovio.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseActivity;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.entity.member.verify.NWGetVerifyClosing;
import com.talvovio.android.ui.user.verify.CredentialsCheckFragment;
import com.talvovio.android.ui.user.verify.EMailCheckFragment;
import com.talvovio.android.ui.user.verify.SfzPostFragment;
import com.talvovio.android.ui.user.verify.VerifyStepFragment;
import com.talvovio.android.utils.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import roboguice.event.Observes;
import roboguice.util.Strings;

public class UserInfoActivity extends BaseActivity {
    UserInfoFragment userInfoFragment = null;
    UserInfoEditFragment userInfoEditFragment = null;
    VerifyStepFragment verifyStepFragment = null;
    SettingFragment settingFragment = null;
    SfzPostFragment sfzPostFragment = null;
    EMailCheckFragment emailCheckFragment = null;
    CredentialsCheckFragment credentialsCheckFragment = null;

    /**
     * Starts the screen for the given uid with a slide-from-right transition through
     * ActivityUtils; a null uid makes onCreate show the logged-in user.
     */
    public static void openUser(Activity from, String uid) {
        Intent intent = new Intent(from, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        ActivityUtils.slideFromRightIn(from, intent);

    }

    /**
     * Same as the other openUser, but started for a result with reqCode so the caller gets
     * onActivityResult; the slide transition is set right after the start call.
     */
    public static void openUser(Activity from, String uid, int reqCode) {
        Intent intent = new Intent(from, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        from.startActivityForResult(intent, reqCode);
        from.overridePendingTransition(R.anim.slide_from_right_in, R.anim.hold);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        if (userInfoFragment == null) {
            userInfoFragment = new UserInfoFragment();
            // commit() runs asynchronously, so the fragment's view is created after setData below
            // has stored uid and isSelf, which onViewCreated and initButtonType read.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, userInfoFragment).commit();
        }

        uid = getIntent().getStringExtra("uid");
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        // With no logged-in user cached, the screen closes straight away and the fragment never
        // receives data.
        if (cacheUser == null) {
            this.finish();
        } else {
            // A missing uid means the user's own profile, so uid is filled from the cached UserId.
            // A given uid equal to that id, e.g. "42" with UserId 42, also counts as self.
            if (uid == null) {
                uid = "" + cacheUser.UserId;
                isSelf = true;
            } else if (Strings.equals(uid, "" + cacheUser.UserId)) {
                isSelf = true;
            }

            userInfoFragment.setData(uid, isSelf);

        }
    }

    /**
     * Event naming a page to open plus an optional payload. For the VERIFY pages the payload is
     * cast to NWGetVerifyClosing, so any other type there throws ClassCastException.
     */
    public static class EventUserInfoOpenPage {
        public Object value;
        public UserInfoPage page;

        public EventUserInfoOpenPage(Object value, UserInfoPage page) {
            this.value = value;
            this.page = page;
        }
    }

    String uid;
    boolean isSelf;

    public enum UserInfoPage {INFO, EDIT, SETTING, VERIFY, VERIFY_SFZ, VERIFY_EMAIL, VERIFY_CREDENTIAS}

    /**
     * Receives EventUserInfoOpenPage from the event manager. Each page fragment is kept in a field
     * and reused on later opens. add (not replace) stacks the page over the profile, and
     * addToBackStack lets Back remove it again. SETTING, EDIT and VERIFY slide in from the top;
     * the verification sub-pages slide in from the right. INFO does nothing.
     */
    public void openVerifyStep(@Observes EventUserInfoOpenPage event) {
        switch (event.page) {
            case EDIT:
                openEdit();
                break;
            case SETTING:
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                }
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_top_in, R.anim.hold, R.anim.hold, R.anim.slide_to_top_out).add(R.id.container, settingFragment).addToBackStack(null).commit();
                break;
            case VERIFY:
                if (verifyStepFragment == null) {
                    verifyStepFragment = new VerifyStepFragment();
                }
                verifyStepFragment.setData((NWGetVerifyClosing) event.value);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_top_in, R.anim.hold, R.anim.hold, R.anim.slide_to_top_out).add(R.id.container, verifyStepFragment).addToBackStack(null).commit();
                break;
            case VERIFY_SFZ:
                if (sfzPostFragment == null) {
                    sfzPostFragment = new SfzPostFragment();
                }
                sfzPostFragment.setData((NWGetVerifyClosing) event.value);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_right_in, R.anim.hold, R.anim.hold, R.anim.slide_to_right_out).add(R.id.container, sfzPostFragment).addToBackStack(null).commit();
                break;
            case VERIFY_EMAIL:
                if (emailCheckFragment == null) {
                    emailCheckFragment = new EMailCheckFragment();
                }
                emailCheckFragment.setData((NWGetVerifyClosing) event.value);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_right_in, R.anim.hold, R.anim.hold, R.anim.slide_to_right_out).add(R.id.container, emailCheckFragment).addToBackStack(null).commit();
                break;
            case VERIFY_CREDENTIAS:
                if (credentialsCheckFragment == null) {
                    credentialsCheckFragment = new CredentialsCheckFragment();
                }
                credentialsCheckFragment.setData((NWGetVerifyClosing) event.value);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_right_in, R.anim.hold, R.anim.hold, R.anim.slide_to_right_out).add(R.id.container, credentialsCheckFragment).addToBackStack(null).commit();
                break;
            case INFO:
                break;
        }
    }

    /**
     * Edit opens only after the profile has loaded, because userInfo is set by the fragment's
     * loadUserInfo; before that the event is ignored.
     */
    private void openEdit() {
        if (userInfoFragment.userInfo != null) {
            if (userInfoEditFragment == null) {
                userInfoEditFragment = new UserInfoEditFragment();
            }
            userInfoEditFragment.setData(userInfoFragment.userInfo);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_top_in, R.anim.hold, R.anim.hold, R.anim.slide_to_top_out).add(R.id.container, userInfoEditFragment).addToBackStack(null).commit();
        }
    }

    /**
     * onBackPressed pops the edit page off the back stack, then the profile is fetched again from
     * the server so the edits show.
     */
    public void handleEditFinish(@Observes EventUserInfoEditFinish event) {
        onBackPressed();
        if (userInfoFragment != null) {
            userInfoFragment.loadUserInfo();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied on every finish, including when onCreate closes the screen
        // or logout finishes it.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

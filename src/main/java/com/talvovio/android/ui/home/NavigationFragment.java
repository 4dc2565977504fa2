/*
 * Fills the home navigation pane. Its header switches between login/register buttons and the
 * cached user's name and avatar, and its entries open pages in HomeFragment. checkLoginState reads
 * OyuCache and shows one header group or the other. It runs on view creation, on every resume,
 * after a profile reload and whenever EventCheckUserLogin arrives. Account screens are opened with
 * LoginActivity.REQ_LOGIN_STATE_CHANGE, so HomeActivity can signal a recheck when they return.
 * Page entries fire EventHomeOpenContainer with a HomeFragment code, and HomeFragment swaps its
 * content and closes the pane.
 */
package com.talvovio.android.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.makeramen.RoundedImageView;
import com.talvovio.android.R;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.member.NWGetInfo;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.home.event.EventHomeOpenContainer;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.RIVLoader;
import com.talvovio.android.utils.ZZ;
import com.umeng.fb.FeedbackAgent;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class NavigationFragment extends RoboFragment implements View.OnClickListener {

    /**
     * The logged-out and logged-in header groups are exclusive; checkLoginState makes exactly one
     * of them visible.
     */
    @InjectView(R.id.home_navi_userinfo_unlogin)
    View         vUserUnLoginGroup;
    @InjectView(R.id.home_navi_userinfo_tologin)
    Button        btnLogin;
    @InjectView(R.id.home_navi_userinfo_reg)
    Button        btnReg;
    @InjectView(R.id.home_navi_userinfo_login)
    View         vUserLoginGroup;
    @InjectView(R.id.userinfo_user_img)
    RoundedImageView    rivUserImg;
    @InjectView(R.id.userinfo_user_name)
    TextView      tvUserName;
    @InjectView(R.id.userinfo_user_setting)
    ImageButton   ibUserSetting;

    @InjectView(R.id.navi_custom_index)
    View vIndex;
    @InjectView(R.id.navi_custom_search)
    View vCustomSearch;
    @InjectView(R.id.navi_custom_collect)
    View vCustomCollect;

    @InjectView(R.id.navi_houseowener_publish)
    View vHouseOwenerPublish;
    @InjectView(R.id.navi_houseowener_manage)
    View vHouseOwenerManage;


    /**
     * Opens the feedback library's screen directly instead of going through HomeFragment.
     */
    @InjectView(R.id.navi_report)
    View vReport;

    @InjectView(R.id.navi_all_contact)
    View vContact;

    @Inject
    EventManager eventManager;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_navigation, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnReg.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        rivUserImg.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        ibUserSetting.setOnClickListener(this);

        vIndex.setOnClickListener(this);
        vCustomSearch.setOnClickListener(this);
        vCustomCollect.setOnClickListener(this);

        vHouseOwenerPublish.setOnClickListener(this);
        vHouseOwenerManage.setOnClickListener(this);

        vReport.setOnClickListener(this);

        vContact.setOnClickListener(this);
        // The header is drawn from the cache right away, so the pane shows the cached name and
        // avatar without waiting for the server.
        checkLoginState(null);

        // The profile is fetched only when a user is cached; the reply updates the cache and
        // redraws the header.
        if(OyuCache.Instance().getCacheUser() != null) {
            loadUserInfo(OyuCache.Instance().getCacheUser().UserId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, since the login state may have changed while another screen
        // was on top.
        checkLoginState(null);
    }

    /**
     * Also runs when HomeActivity fires EventCheckUserLogin after a REQ_LOGIN_STATE_CHANGE result.
     */
    public void checkLoginState(@Observes EventCheckUserLogin event){
        // A null cached user means logged out. Otherwise the avatar URL is built from the cached
        // Avatar value by MemberLoader.getUserIcon.
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        if(cacheUser == null){
            vUserUnLoginGroup.setVisibility(View.VISIBLE);
            vUserLoginGroup.setVisibility(View.GONE);
        }else{
            vUserUnLoginGroup.setVisibility(View.GONE);
            vUserLoginGroup.setVisibility(View.VISIBLE);
            tvUserName.setText(cacheUser.Nick);
            RIVLoader.with(rivUserImg).placeholder(R.drawable.load_user_placeholder).error(R.drawable.load_user_error).load(MemberLoader.getUserIcon(cacheUser.Avatar));
        }
    }


    /**
     * Fetches the user's profile and copies Nick and Avatar into the cached user. The UserIcon100
     * suffix is appended to the avatar before storing. The cache is written back before
     * checkLoginState redraws the header from it.
     */
    public void loadUserInfo(String uid){
        MemberLoader.with(NavigationFragment.this).getUserInfo(new NWGetInfo.Req(uid), new NWListener() {
            @Override
            public void success(String success, ResError error) {
                // A server error, or a user logged out meanwhile, leaves the cache as it is.
                if (error != null) return;
                NWGetInfo userInfo = OYUJSON.parseObject(success, NWGetInfo.Res.class).Result;

                CacheUser cacheUser = OyuCache.Instance().getCacheUser();
                if (cacheUser == null) return;
                cacheUser.Nick = userInfo.Nick;
                cacheUser.Avatar = userInfo.Avatar + MemberLoader.UserIcon100;

                OyuCache.Instance().setCacheUser(cacheUser);
                checkLoginState(null);
            }

            @Override
            public void error(final Exception error) {
                // A network failure is only logged, and the header keeps showing the cached
                // values.
                ZZ.z("error : " + error.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onClick(final View v) {
        if (v == btnReg) {
            // All account screens use this request code, which HomeActivity.onActivityResult
            // matches.
            LoginActivity.openReg(getActivity(), LoginActivity.REQ_LOGIN_STATE_CHANGE);
        } else if (v == btnLogin) {
            LoginActivity.openLogin(getActivity(), LoginActivity.REQ_LOGIN_STATE_CHANGE);
        } else if (v == rivUserImg || v == tvUserName || v == ibUserSetting) {
            CacheUser cacheUser = OyuCache.Instance().getCacheUser();

            if (cacheUser != null) {
                UserInfoActivity.openUser(getActivity(), "" + cacheUser.UserId, LoginActivity.REQ_LOGIN_STATE_CHANGE);
            }else{
                checkLoginState(null);
            }
        } else if(v == vIndex) {
            eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_CUSTOMER_INDEX));
        } else if (v == vCustomSearch) {
            eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_CUSTOMER_SEARCH));
        } else if (v == vCustomCollect) {
            eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_CUSTOMER_COLLECT));
        }else if (v == vHouseOwenerPublish) {
            eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_HOMEOWNERS_PUBLISH));
        }else if (v == vHouseOwenerManage) {
            eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_HOMEOWNERS_MANAGE));
        }else if (v == vContact) {
            eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_ALL_CONTACT));
        }else if (v == vReport){
            // Starts the feedback library's own activity rather than ReportUsActivity.
            FeedbackAgent agent = new FeedbackAgent(getActivity());
            agent.startFeedbackActivity();
        }

    }
}

/*
 * Shows one user's profile: name, a line of star sign, sex, age and occupation, an intro, the
 * avatar and hobby tags, all loaded from the server when the view is created. uid and isSelf must
 * be set through setData before then, because they decide whether the title's right button opens a
 * settings menu or a report screen, and whether logout and the verification label appear. For the
 * user's own profile, a second request loads the verification state, which is kept and passed on
 * when the verify entry is clicked. Settings, edit and verify pages are opened by firing
 * EventUserInfoOpenPage to the hosting activity. Logout goes through a confirm dialog whose
 * confirm event triggers the logout request.
 */
package com.talvovio.android.ui.user;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.member.NWGetInfo;
import com.talvovio.android.network.entity.member.NWLogout;
import com.talvovio.android.network.entity.member.verify.NWGetVerifyClosing;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.ConnerLabel;
import com.talvovio.android.ui.widget.Customlabel;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ParseNumberUtils;
import com.talvovio.android.utils.RIVLoader;
import com.talvovio.android.utils.ZZ;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class UserInfoFragment extends BaseTitleFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    @InjectView(R.id.user_info_img_big)
    ImageView ivUserImage;
    @InjectView(R.id.user_info_username)
    TextView tvUserName;
    @InjectView(R.id.user_info_msg)
    TextView tvUserMessage;
    @InjectView(R.id.user_info_intro)
    TextView tvUserIntro;
    @InjectView(R.id.user_info_user_tags)
    BreakLineLayout bllUserTags;
    @InjectView(R.id.userinfo_user_verifypapers)
    Customlabel clVerifyPapers;
    @InjectView(R.id.user_unverify)
    ConnerLabel clUnVerify;
    @InjectView(R.id.user_info_logout)
    Button btnLogout;

    @Override
    public int fromLayout() {
        return R.layout.fragment_user_info;
    }
    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        // isSelf must already be set here. On another user's profile the icon is INVISIBLE,
        // keeping its space, and a text button is shown instead, which onTitleButtonClick routes
        // to the report screen.
        this.btnTitleRight.setVisibility(isSelf?View.VISIBLE:View.INVISIBLE);
        this.btnTitleRight.setImageResource(R.drawable.icon_user_setting);
        this.btnTitleLeft.setImageResource(R.drawable.icon_navigation);
        this.btnTitleLeft.setOnClickListener(this);
        this.btnTitleRight.setOnClickListener(this);
        if(!isSelf){
            btnTitleTextRight.setText("举报");
            btnTitleTextRight.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onTitleButtonClick(View view, boolean isLeft) {
        // Left goes back. Right shows the popup menu built in onViewCreated on one's own profile,
        // and opens the report screen otherwise.
        if(isLeft){
            getActivity().onBackPressed();
        }else {
            if(isSelf){
                popupMenu.show();
            }else{
                openReportUser();
            }
        }
    }

    private void openReportUser() {
        // Reports the displayed uid and logs a Umeng event for the action.
        ReportActivity.open(getActivity() , uid);
        MobclickAgent.onEvent(getActivity(),"他人信息页","举报");
    }

    String uid = null;
    boolean isSelf = false;

    /**
     * Only stores the values; it must be called before the view is created, since onViewCreated
     * and initButtonType read them.
     */
    public void setData(String uid, boolean isSelf) {
        this.uid = uid;
        this.isSelf = isSelf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clVerifyPapers.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        btnLogout.setVisibility(isSelf?View.VISIBLE:View.GONE);
        clUnVerify.setVisibility(isSelf?View.VISIBLE:View.GONE);
        // The verify entry stays hidden until the verification request says the user is not fully
        // verified.
        clVerifyPapers.setVisibility(View.GONE);

        btnTitleLeft.setImageResource(isSelf?R.drawable.icon_navigation:R.drawable.icon_back);

        // Anchored to the right title button; built here so onTitleButtonClick can show it later.
        popupMenu = new PopupMenu(getActivity(),btnTitleRight);
        popupMenu.inflate(R.menu.user_info_menu);
        popupMenu.setOnMenuItemClickListener(this);

        loadUserInfo();
    }


    PopupMenu popupMenu;
    NWGetInfo userInfo;

    /**
     * setLoading(true) is matched by setLoading(false) on each exit path: an error, success for
     * another user, or the end of the verification request for self. It is also called again by
     * the activity after editing.
     */
    public void loadUserInfo() {
        setLoading(true);
        MemberLoader.with(this).getUserInfo(new NWGetInfo.Req(uid), new NWListener() {
            @Override
            public void success(String success, ResError error) {
                // A server-side failure arrives through the success callback as a non-null
                // ResError, separately from transport errors in error().
                if (error != null) {
                    setLoading(false);
                    OYUDialogFragment.error(error, getChildFragmentManager());
                } else {
                    NWGetInfo.Res res = OYUJSON.parseObject(success, NWGetInfo.Res.class);
                    userInfo = res.Result;
                    tvUserName.setText(userInfo.Nick);
                    CacheProperty cacheProperty = OyuCache.Instance().getCacheProperty();

                    // Numeric codes are turned into labels through the cached property tables.
                    // Occupation falls back to the free-text CustomOccupation when its code has no
                    // label.
                    String star = cacheProperty.Constallation.get(userInfo.Star);
                    String sex = cacheProperty.Sex.get(userInfo.Sex);
                    String age = cacheProperty.Ages.get(userInfo.Age);
                    String occups = cacheProperty.Occupations.get(userInfo.Occupation);
                    if (Strings.isEmpty(occups)) {
                        occups = userInfo.CustomOccupation;
                    }

                    tvUserMessage.setText(star + " " + sex + " " + age + " " + occups);
                    tvUserIntro.setText(userInfo.About);
                    tvTitleLable.setText(userInfo.Nick);

                    RIVLoader.with(ivUserImage).placeholder(R.drawable.load_user_placeholder_large).error(R.drawable.load_user_error_large).load(MemberLoader.getUserIcon(userInfo.Avatar,true));
                    ZZ.z("userInfo.Avatar : "+MemberLoader.getUserIcon(userInfo.Avatar,true));
                    bllUserTags.setShareWidth(true);
                    // Tags are built from the comma-separated hobby ids, e.g. Hobbys "3,7" gives
                    // the labels for ids 3 and 7. Text that won't parse uses the fallback 0 passed
                    // to toInteger, and ids without a label are skipped. Custom hobbies are
                    // appended as written, after the predefined ones.
                    List<String> tags = Lists.newArrayList();
                    String[] hobbys = userInfo.Hobbys.split(",");
                    for (int i = 0; i < hobbys.length; i++) {
                        Integer hobbyId = ParseNumberUtils.toInteger(hobbys[i], 0);
                        String hobby = cacheProperty.Hobbys.get(hobbyId);
                        if (Strings.notEmpty(hobby)) {
                            tags.add(hobby);
                        }
                    }

                    if (Strings.notEmpty(userInfo.CustomHobbys)) {
                        List<String> customHobbys = Lists.newArrayList(userInfo.CustomHobbys.split(","));
                        tags.addAll(customHobbys);
                    }

                    // Old tags are cleared because this runs again after each edit; without it the
                    // labels would pile up.
                    bllUserTags.removeAllViews();
                    UserEditViewFilter.buildLabelLists(tags, bllUserTags, Integer.MAX_VALUE, new ArrayList<Integer>(), null);
                    // For self, loading stays on until the verification request finishes and ends
                    // it.
                    if(isSelf){
                        loadUserVerifyInfo();
                    }else{
                        setLoading(false);
                    }
                }
            }

            @Override
            public void error(Exception error) {
                setLoading(false);
                OYUDialogFragment.error(error, getChildFragmentManager());
                ZZ.z("error : " + error.getLocalizedMessage());
            }
        });
    }

    NWGetVerifyClosing verifyClosing;
    /**
     * Asks by the cached LoginId rather than uid, so the result is always the logged-in user's;
     * that is why it runs only when isSelf.
     */
    private void loadUserVerifyInfo() {
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        NWGetVerifyClosing.Req req = new NWGetVerifyClosing.Req(cacheUser.LoginId);
        MemberLoader.with(this).getUserVerifyState(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                if (error != null) {
                    setLoading(false);
                    OYUDialogFragment.error(error, getChildFragmentManager());
                } else {
                    NWGetVerifyClosing.Res res = OYUJSON.parseObject(success, NWGetVerifyClosing.Res.class);
                    NWGetVerifyClosing verifyResult = res.Result;
                    // Counts as verified only when both IdentityPass and ExtPass are Y. Then the
                    // verify entry is hidden and the label turns blue; otherwise the entry is
                    // shown and the label turns gray.
                    if (verifyResult.IdentityPass == ResSuccess.ResYN.Y
                            && verifyResult.ExtPass == ResSuccess.ResYN.Y) {
                        clVerifyPapers.setVisibility(View.GONE);

                        clUnVerify.setColor(getResources().getColor(R.color.app_blue));
                        clUnVerify.setText("已认证");

                    } else {
                        clVerifyPapers.setVisibility(View.VISIBLE);

                        clUnVerify.setColor(getResources().getColor(R.color.app_gray));
                        clUnVerify.setText("未认证");
                    }

                    // Stored for openVerify. The entry that triggers openVerify becomes visible
                    // only in this success path, so the value is set by the time it can be
                    // clicked.
                    verifyClosing = verifyResult;
                    setLoading(false);
                }
            }

            @Override
            public void error(Exception error) {
                setLoading(false);
                OYUDialogFragment.error(error, getChildFragmentManager());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == clVerifyPapers) {
            openVerify();
        } else if (v == btnLogout) {
            // The action ids tag the buttons; the confirm one is matched in onEvent to start the
            // logout.
            OYUDialogFragment.getInstance("退出登录", "退出后，应用部分功能将受限，确定退出吗？",
                    OYUDialogFragment.Pair.build("退出", "USER_LOGIN_CONFIRM"), OYUDialogFragment.Pair.build("取消", "USER_LOGIN_CANCEL")).show(getChildFragmentManager(), null);
        }
    }

    @Inject
    EventManager eventManager;

    /**
     * Receives every dialog-confirm event and acts only on the logout action id. Logout sends the
     * cached LoginId. When IsLogout is Y, the cached user is cleared and the activity finishes;
     * any other result just ends loading.
     */
    public void onEvent(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
        if (Strings.equals("USER_LOGIN_CONFIRM", event.actionId)) {
            CacheUser cacheUser = OyuCache.Instance().getCacheUser();
            setLoading(true);
            MemberLoader.with(this).logout(new NWLogout.Req(""+cacheUser.LoginId), new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    setLoading(false);
                    if(error!=null){
                        OYUDialogFragment.error(error,getChildFragmentManager());
                    }else{
                        NWLogout.Res res = OYUJSON.parseObject(success, NWLogout.Res.class);
                        NWLogout result = res.Result;
                        if(result.IsLogout == ResSuccess.ResYN.Y){
                            OyuCache.Instance().setCacheUser(null);
                            getActivity().finish();
                        }
                    }

                }

                @Override
                public void error(Exception e) {
                    setLoading(false);
                    OYUDialogFragment.error(e,getChildFragmentManager());
                }
            });

        }
    }

    private void openVerify() {
        // Handled by UserInfoActivity.openVerifyStep, which casts the payload to
        // NWGetVerifyClosing and shows the verify-step page.
        eventManager.fire(new UserInfoActivity.EventUserInfoOpenPage(verifyClosing, UserInfoActivity.UserInfoPage.VERIFY));
    }

    /**
     * After an edit finishes, the avatar is reloaded after a 1000 ms delay, using whatever
     * userInfo.Avatar holds at that moment.
     */
    public void onEvent(@Observes EventUserInfoEditFinish event) {
        ivUserImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                RIVLoader.with(ivUserImage).placeholder(R.drawable.load_user_placeholder_large).error(R.drawable.load_user_error_large).load(MemberLoader.getUserIcon(userInfo.Avatar,true));
            }
        }, 1000);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The setting item opens SETTING, and any other item opens EDIT. Returning false leaves
        // the click unconsumed.
        if(menuItem.getItemId() == R.id.setting){
            eventManager.fire(new UserInfoActivity.EventUserInfoOpenPage(null, UserInfoActivity.UserInfoPage.SETTING));
        }else{
            eventManager.fire(new UserInfoActivity.EventUserInfoOpenPage(null, UserInfoActivity.UserInfoPage.EDIT));
        }
        return false;
    }
}

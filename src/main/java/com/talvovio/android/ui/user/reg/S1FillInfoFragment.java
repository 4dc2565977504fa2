/*
 * Runs the registration step where a new user fills in a profile, then saves it and moves on to
 * the guide step. onViewCreated wires the views and builds selectable label lists from the cached
 * property maps. Label clicks, the sex toggles and the custom job or hobby dialog write into the
 * shared userInfo and hobbyIDIndex. The custom dialog's result arrives later through onAddKeyword.
 * submit copies the text fields, runs the checks in a fixed order, sends the save request, and on
 * success stores the new user in the cache and fires the next-step event.
 */
package com.talvovio.android.ui.user.reg;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.makeramen.RoundedImageView;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.member.NWGetInfo;
import com.talvovio.android.network.entity.member.NWSaveInfo;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.network.loader.NWLoader;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.widget.AddKeyWordFragment;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.RoundRectLable;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.anim.Anim;
import com.talvovio.android.utils.anim.ChildFragmentHelper.OpenType;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

import static com.talvovio.android.ui.user.UserEditViewFilter.scrollAndShake;

/**
 * Handles clicks for the sex toggles, the submit, open-list, agreement and licence controls, and
 * the custom job and hobby links. Label-list clicks go through labelListClickListener instead.
 */
public class S1FillInfoFragment extends BaseTitleFragment implements OnClickListener {

    @InjectView(R.id.user_edit_nickname)
    EditText etUserNickName;
    @InjectView(R.id.constellation_label_list)
    BreakLineLayout bllConstellationList;
    @InjectView(R.id.age_label_list)
    BreakLineLayout bllAgeList;
    @InjectView(R.id.job_label_list)
    BreakLineLayout bllJobList;
    @InjectView(R.id.hobby_label_list)
    BreakLineLayout bllHobbyList;
    @InjectView(R.id.user_info_fill)
    ScrollView svUserInfoFill;

    @InjectView(R.id.age_selected_text)
    TextView tvAgeSelected;
    @InjectView(R.id.constellation_selected_text)
    TextView tvConstellationSelected;
    @InjectView(R.id.job_selected_text)
    TextView tvJobSelected;
    @InjectView(R.id.hobby_selected_text)
    TextView tvHobbySelected;

    @InjectView(R.id.add_customJob)
    TextView tvAddJob;
    @InjectView(R.id.add_customHobby)
    TextView tvAddHobby;
    @InjectView(R.id.reg_fillinfo_edit_intro)
    EditText etIntro;

    @Deprecated
    @InjectView(R.id.reg_user_img)
    RoundedImageView rivUserIcon;

    @InjectView(R.id.job_open_list)
    ImageButton ivJobOpen;
    @InjectView(R.id.hobby_open_list)
    ImageButton ivHobbyOpen;

    @InjectView(R.id.reg_fillinfo_submit)
    Button btnSubmit;
    @InjectView(R.id.reg_fillinfo_agreecheck)
    TextView tvAgree;
    @InjectView(R.id.reg_fillinfo_agreelabel)
    RelativeLayout rlAgree;
    @InjectView(R.id.reg_fillinfo_seelicence)
    TextView tvSeeLicence;

    @InjectView(R.id.reg_fillinfo_sex_male)
    LinearLayout llSexMale;
    @InjectView(R.id.reg_fillinfo_sex_female)
    LinearLayout llSexFemale;

    @InjectResource(R.drawable.icon_check)
    Drawable checkDrawable;
    @InjectResource(R.drawable.icon_uncheck)
    Drawable unCheckDrawable;

    @InjectView(R.id.snack_bar)
    SnackBar snackBar;
    @Inject
    EventManager eventManager;
    @Inject
    InputMethodManager inputMethodManager;

    /**
     * Collects the form values as the user edits, and is read by the validators and by submit. It
     * must exist before initViews runs, because setSex writes into it.
     */
    NWGetInfo userInfo;
    /**
     * Starts false, so the agreement box is drawn unchecked and checkUserAgree blocks submission
     * until the row is tapped.
     */
    boolean isAgree;
    AddKeyWordFragment addKeyWordFragment;
    /**
     * Holds label positions in the hobby list, not hobby IDs, kept in the order they were picked.
     * submit turns them into IDs through CacheProperty.getIDsByIndexs.
     */
    ArrayList<Integer> hobbyIDIndex = Lists.newArrayList();

    @Override
    public int fromLayout() {
        return R.layout.fragment_reg_fillinfo;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        tvTitleLable.setText(R.string.reg_fillinfo_title);
        Anim.with(tvTitleLable).style(Anim.Style.FadeIn).play();

        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
    }

    @Override
    public void onTitleButtonClick(View v, boolean left) {
        if (left) {
            eventManager.fire(new EventRegNextStep(RegFragment.RegStep.TelReg, OpenType.Pre));
        } else {
            eventManager.fire(new EventRegNextStep(RegFragment.RegStep.Exit, OpenType.Hold));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Male starts selected, matching setSex(1) in initViews.
        llSexMale.setSelected(true);
        llSexMale.setOnClickListener(this);
        llSexFemale.setSelected(false);
        llSexFemale.setOnClickListener(this);

        btnSubmit.setOnClickListener(this);
        ivJobOpen.setOnClickListener(this);
        ivHobbyOpen.setOnClickListener(this);
        rivUserIcon.setOnClickListener(this);
        tvAddHobby.setOnClickListener(this);
        tvAddHobby.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAddJob.setOnClickListener(this);
        tvAddJob.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userInfo = new NWGetInfo();

        tvAgree.setCompoundDrawablesWithIntrinsicBounds(isAgree ? checkDrawable : unCheckDrawable, null, null, null);
        rlAgree.setOnClickListener(this);
        tvSeeLicence.setOnClickListener(this);
        // A touch on the scroll area hides the keyboard opened from the nickname field. Returning
        // false leaves the event unconsumed, so scrolling still works.
        svUserInfoFill.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    inputMethodManager.hideSoftInputFromWindow(etUserNickName.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });

        initViews();
    }

    private void initViews() {
        // Sets the default sex in userInfo as well as on the toggles. This is why userInfo is
        // created before this call.
        setSex(1);

        CacheProperty cache = OyuCache.Instance().getCacheProperty();

        ArrayList<String> ageSets = Lists.newArrayList(cache.Ages.values());
        // The age list gets Integer.MAX_VALUE as its line count, while the job and hobby lists get
        // 2. That 2 is the same value setButtonState uses when it collapses those lists.
        UserEditViewFilter.buildLabelLists(ageSets, bllAgeList, Integer.MAX_VALUE, Lists.newArrayList(-1), labelListClickListener);

        ArrayList<String> jobSets = Lists.newArrayList(cache.Occupations.values());
        UserEditViewFilter.buildLabelLists(jobSets, bllJobList, 2, Lists.newArrayList(-1), labelListClickListener);

        UserEditViewFilter.buildConstellationLists(bllConstellationList, getActivity(), -1, labelListClickListener);

        ArrayList<String> hobbySets = Lists.newArrayList(cache.Hobbys.values());
        UserEditViewFilter.buildLabelLists(hobbySets, bllHobbyList, 2, Lists.newArrayList(-1), labelListClickListener);
    }

    /**
     * Shared by every label list and tells them apart by the clicked view's parent. The tag under
     * R.id.tag_id is a position, which is turned into a key with keyAt on the same cache map the
     * list was built from. Age, constellation and job are single-choice: all siblings are cleared
     * before the clicked one is selected. Hobbies toggle on and off.
     */
    OnClickListener labelListClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unboxes without a null check, so every label in these lists must carry an Integer
            // tag under R.id.tag_id.
            int selectIndex = (Integer) view.getTag(R.id.tag_id);
            CacheProperty cache = OyuCache.Instance().getCacheProperty();

            if (view.getParent() == bllAgeList) {
                RoundRectLable label = (RoundRectLable) view;
                tvAgeSelected.setText(label.getText());
                clearChildSelect((ViewGroup) view.getParent());
                view.setSelected(true);
                userInfo.Age = cache.Ages.keyAt(selectIndex);
            } else if (view.getParent() == bllConstellationList) {
                // Constellation labels are containers, so the text comes from their R.id.text
                // child instead of a cast to RoundRectLable.
                TextView label = view.findViewById(R.id.text);
                tvConstellationSelected.setText(label.getText());
                clearChildSelect((ViewGroup) view.getParent());
                view.setSelected(true);
                userInfo.Star = cache.Constallation.keyAt(selectIndex);
            } else if (view.getParent() == bllJobList) {
                RoundRectLable label = (RoundRectLable) view;
                tvJobSelected.setText(label.getText());
                clearChildSelect((ViewGroup) view.getParent());
                view.setSelected(true);
                userInfo.Occupation = cache.Occupations.keyAt(selectIndex);
                // Picking a listed job drops any custom job and resets the link text. This keeps a
                // preset job and a custom one from both being set.
                userInfo.CustomOccupation = "";
                tvAddJob.setText(R.string.user_info_edit_addjob);
            } else if (view.getParent() == bllHobbyList) {
                // Uses indexOf and remove by position because remove(int) with selectIndex would
                // drop by position, not by value. For example, with [3, 0], clicking label 0 gives
                // indexOf 1, remove(1), and leaves [3].
                if (hobbyIDIndex.contains(selectIndex)) {
                    int remove = hobbyIDIndex.indexOf(selectIndex);
                    hobbyIDIndex.remove(remove);
                    view.setSelected(false);
                } else {
                    hobbyIDIndex.add(selectIndex);
                    view.setSelected(true);
                }
                // Rebuilds the summary from both the picked positions and the custom hobby string,
                // so it always reflects both sources.
                UserEditViewFilter.showMulitSelected(tvHobbySelected, hobbyIDIndex,
                        cache.Hobbys, userInfo.CustomHobbys);
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (rlAgree == view) {
            isAgree = !isAgree;
            tvAgree.setCompoundDrawablesWithIntrinsicBounds(isAgree ? checkDrawable : unCheckDrawable, null, null, null);
        } else if (view == btnSubmit) {
            submit();
        } else if (view == ivJobOpen) {
            setButtonState(ivJobOpen, bllJobList, 2);
        } else if (view == ivHobbyOpen) {
            setButtonState(ivHobbyOpen, bllHobbyList, 2);
        } else if (view == tvSeeLicence) {
            showAgreeMent();
        } else if (view == llSexMale) {
            setSex(1);
        } else if (view == llSexFemale) {
            setSex(2);
        } else if (view == tvAddJob) {
            ArrayList<String> cos = Lists.newArrayList();
            // Prefills the dialog with the current custom job, if there is one. The 756 passed
            // below is the request code that onAddKeyword matches.
            if (!Strings.isEmpty(userInfo.CustomOccupation)) {
                cos.add(userInfo.CustomOccupation);
            }
            addKeyWordFragment = new AddKeyWordFragment();
            addKeyWordFragment.setData(1, "添加自定义职业", 756, cos);
            addKeyWordFragment.show(getActivity().getSupportFragmentManager());

        } else if (view == tvAddHobby) {
            ArrayList<String> chs = Lists.newArrayList();
            if (!Strings.isEmpty(userInfo.CustomHobbys)) {
                // Custom hobbies are kept as one string and split on commas to prefill the dialog.
                // The reply is matched on request code 757.
                for (String customHobby : userInfo.CustomHobbys.split(",")) {
                    chs.add(customHobby);
                }
            }
            addKeyWordFragment = new AddKeyWordFragment();
            addKeyWordFragment.setData(10, "添加自定义爱好", 757, chs);
            addKeyWordFragment.show(getFragmentManager());
        } else if (view == rivUserIcon) {
        }
    }

    /**
     * Sex is stored as 1 for the male toggle and 2 for the female toggle. Only the matching toggle
     * stays selected.
     */
    private void setSex(int sexId) {
        userInfo.Sex = sexId;
        llSexMale.setSelected(sexId == 1);
        llSexFemale.setSelected(sexId == 2);
    }

    private void submit() {
        userInfo.Nick = etUserNickName.getText().toString();
        userInfo.About = etIntro.getText().toString();

        CacheProperty cache = OyuCache.Instance().getCacheProperty();
        // Converts the picked hobby positions to IDs before validation. For example, positions [2,
        // 0] become the keys found at those positions in cache.Hobbys.
        final ArrayList<Integer> hobbyIds = CacheProperty.getIDsByIndexs(hobbyIDIndex, cache.Hobbys);

        // Short-circuit evaluation stops at the first failing check. Only one warning shows, and
        // only that field is scrolled to, in the order nickname, age, constellation, job, hobbies,
        // intro, agreement.
        if (checkUserNick()
                && checkUserAge() && checkUserStar() && checkUserJob()
                && checkUserHobbys() && checkUserAbout()
                && checkUserAgree()) {
            NWSaveInfo.Req editUser = new NWSaveInfo.Req
                    (OYU.app().regLoginId, userInfo.Nick, userInfo.Sex, userInfo.Age,
                            userInfo.Star, userInfo.Occupation, userInfo.CustomOccupation,
                            hobbyIds, userInfo.CustomHobbys, userInfo.About);

            // The listener separates a transport failure (error) from a server-side error passed
            // to success with a non-null ResError.
            MemberLoader.with(this).editUserInfo(editUser, new NWListener() {
                @Override
                public void error(Exception ex) {
                    OYUDialogFragment.error(ex, getChildFragmentManager());
                }

                @Override
                public void success(String json, ResError error) {
                    if (error == null) {
                        NWSaveInfo editUserInfo = OYUJSON.parseObject(json, NWSaveInfo.Res.class).Result;
                        // Only a Y save result caches the registered user and advances. The cached
                        // user is built from the registration login and user IDs held by the app
                        // object, plus the nickname just sent.
                        if (editUserInfo.IsSaved == ResSuccess.ResYN.Y) {
                            CacheUser cacheUser = new CacheUser(ResSuccess.ResYN.Y, OYU.app().regLoginId, OYU.app().regUserId, userInfo.Nick, "");
                            OyuCache.Instance().setCacheUser(cacheUser);
                            eventManager.fire(new EventRegNextStep(RegFragment.RegStep.Guide, OpenType.Next));
                        }
                    } else {
                        OYUDialogFragment.error(error, getChildFragmentManager());
                    }
                }
            });
        }
    }


    /**
     * Receives the keyword dialog's result and branches on the request code: 756 for custom job,
     * 757 for custom hobbies.
     */
    public void onAddKeyword(@Observes AddKeyWordFragment.EventOnKeyWordPick event) {
        // Assumes addKeyWordFragment was set by an earlier tap on one of the add links, since that
        // tap is what opened the dialog that fires this event.
        addKeyWordFragment.dismiss();

        if (event.reqCode == 756) {
            ArrayList<String> keywords = event.data;

            // An empty result clears the custom job, resets the link and blanks the job summary.
            if (keywords.isEmpty()) {
                tvAddJob.setText(R.string.user_info_edit_addjob);
                userInfo.CustomOccupation = "";
                tvJobSelected.setText(" ");
            } else {
                String customJob = keywords.get(0);
                tvAddJob.setText(customJob + ">>");
                userInfo.CustomOccupation = customJob;
                // A custom job replaces any listed one: Occupation is set to 0 and the list
                // selection is cleared. checkUserJob then passes on the custom text.
                userInfo.Occupation = 0;
                clearChildSelect(bllJobList);
                tvJobSelected.setText(customJob);
            }
        }
        if (event.reqCode == 757) {
            CacheProperty cache = OyuCache.Instance().getCacheProperty();
            ArrayList<String> keywords = event.data;
            if (keywords.isEmpty()) {
                userInfo.CustomHobbys = "";
                tvAddHobby.setText(R.string.user_info_edit_addhobby);
                UserEditViewFilter.showMulitSelected(tvHobbySelected, hobbyIDIndex, cache.Hobbys, userInfo.CustomHobbys);
            } else {
                // The picked keywords become the single custom-hobby string that is sent with the
                // request and split again when the dialog reopens.
                String res = NWLoader.parseToArrayString(keywords);
                userInfo.CustomHobbys = res;
                tvAddHobby.setText(res + ">>");
                tvHobbySelected.setText(res);
                UserEditViewFilter.showMulitSelected(tvHobbySelected, hobbyIDIndex, cache.Hobbys, userInfo.CustomHobbys);
            }
        }
    }

    /**
     * Deselects every direct child, so single-choice lists show only the label selected after this
     * call.
     */
    private void clearChildSelect(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setSelected(false);
        }
    }

    private void showAgreeMent() {
        AgreementDialogFragment dialogFragment = new AgreementDialogFragment();
        dialogFragment.setType(1);
        dialogFragment.show(getChildFragmentManager(), "");
    }

    /**
     * Toggles a label list between fully shown and defLine lines, rotating the opener icon to
     * match.
     */
    private void setButtonState(ImageButton opener, BreakLineLayout listView, int defLine) {
        if (listView.isShowAll()) {

            listView.setShowLines(defLine);
            Anim.with(opener).style(Anim.Style.Rotate180To0).play();
        } else {
            listView.setShowAll();
            Anim.with(opener).style(Anim.Style.Rotate0To180).play();
        }
    }

    private boolean checkUserAgree() {
        // Besides the warning, scrollAndShake brings the failing control into view. The other
        // checks use the same pattern.
        if (!isAgree) {
            scrollAndShake(svUserInfoFill, tvAgree);
            snackBar.showWarning("需要同意用户协议以后才能注册", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserAbout() {
        if (Strings.isEmpty(userInfo.About)) {
            scrollAndShake(svUserInfoFill, etIntro);
            snackBar.showWarning("请填写一下自我介绍让大家更好地认识你", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserHobbys() {
        // Passes if at least one listed hobby is picked or a custom hobby string exists.
        if (hobbyIDIndex.isEmpty() && Strings.isEmpty(userInfo.CustomHobbys)) {
            scrollAndShake(svUserInfoFill, bllHobbyList);
            snackBar.showWarning("需要选择爱好方便你找到合适的室友", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserJob() {
        CacheProperty cache = OyuCache.Instance().getCacheProperty();
        // Passes when the occupation key is found in the cache or a custom job is present. After a
        // custom pick, Occupation is 0, so the custom text is what satisfies this check.
        if (cache.Occupations.get(userInfo.Occupation) == null && Strings.isEmpty(userInfo.CustomOccupation)) {
            scrollAndShake(svUserInfoFill, bllJobList);
            snackBar.showWarning("需要选择职业方便你找到合适的室友", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserAge() {
        CacheProperty cache = OyuCache.Instance().getCacheProperty();
        // Age is still unset until a label is clicked, so this lookup fails until a listed age is
        // chosen. Constellation is checked the same way.
        if (cache.Ages.get(userInfo.Age) == null) {
            scrollAndShake(svUserInfoFill, bllAgeList);
            snackBar.showWarning("请选择你的年龄段", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserStar() {
        CacheProperty cache = OyuCache.Instance().getCacheProperty();
        if (cache.Constallation.get(userInfo.Star) == null) {
            scrollAndShake(svUserInfoFill, bllConstellationList);
            snackBar.showWarning("请选择你的星座", null, 3000);
            return false;
        }
        return true;
    }

    /**
     * The text is copied into userInfo.Nick by submit before this runs.
     */
    private boolean checkUserNick() {
        if (Strings.isEmpty(userInfo.Nick)) {
            scrollAndShake(svUserInfoFill, etUserNickName);
            snackBar.showWarning("请输入你的名字", null, 3000);
            return false;
        }
        // Length counts Java chars. For example, a one-character name fails, 2 to 16 pass, and 17
        // fail. This branch warns without scrolling or shaking.
        if (!(userInfo.Nick.length() >= 2
                && userInfo.Nick.length() <= 16)) {
            snackBar.showWarning("名字的长度要在2~16字符之间", null, 3000);
            return false;
        }
        return true;
    }
}

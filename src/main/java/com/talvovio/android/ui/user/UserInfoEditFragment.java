/*
 * Lets the user edit a profile. It shows the NWGetInfo given to setData, writes every tap on the
 * sex toggles, label lists and custom-keyword dialogs back into that same object, and on submit
 * validates it and sends it through MemberLoader. setData must run before the view is created,
 * because initViews reads userInfo and hobbyIDIndex. A new avatar passes through a chain of dialog
 * fragments (a choice dialog, then camera or gallery, then scaling), linked by RoboGuice events
 * that are filtered by an ID string. The result is only kept as imagePath and uploaded after the
 * profile save succeeds; EventUserInfoEditFinish fires once the last request is done.
 */
package com.talvovio.android.ui.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.talvovio.android.network.entity.member.verify.NWSaveAvatar;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.network.loader.NWLoader;
import com.talvovio.android.ui.widget.AddKeyWordFragment;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.RoundRectLable;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.ui.widget.takephoto.PickPictureFragment;
import com.talvovio.android.ui.widget.takephoto.ScalePhotoFragment;
import com.talvovio.android.ui.widget.takephoto.TakePictureFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ParseNumberUtils;
import com.talvovio.android.utils.RIVLoader;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.Anim;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class UserInfoEditFragment extends BaseTitleFragment implements View.OnClickListener {
    @InjectView(R.id.add_customJob)
    TextView tvAddJob;
    @InjectView(R.id.job_open_list)
    ImageButton ivJobOpen;
    @InjectView(R.id.user_info_submit)
    Button btnSubmit;

    @InjectView(R.id.userinfo_user_img)
    RoundedImageView rivUserIcon;

    @InjectView(R.id.user_edit_nickname)
    EditText etUserNickName;
    @InjectView(R.id.user_info_edit_intro)
    EditText etIntro;

    @InjectView(R.id.user_info_sex_male)
    LinearLayout llSexMale;
    @InjectView(R.id.user_info_sex_female)
    LinearLayout llSexFemale;
    @InjectView(R.id.hobby_open_list)
    ImageButton ivHobbyOpen;

    @InjectView(R.id.age_label_list)
    BreakLineLayout bllAgeList;
    @InjectView(R.id.age_selected_text)
    TextView tvAgeSelected;

    @InjectView(R.id.constellation_label_list)
    BreakLineLayout bllConstellationList;
    @InjectView(R.id.constellation_selected_text)
    TextView tvConstellationSelected;

    @InjectView(R.id.job_label_list)
    BreakLineLayout bllJobList;
    @InjectView(R.id.job_selected_text)
    TextView tvJobSelected;

    @InjectView(R.id.hobby_label_list)
    BreakLineLayout bllHobbyList;
    @InjectView(R.id.add_customHobby)
    TextView tvAddHobby;
    @InjectView(R.id.hobby_selected_text)
    TextView tvHobbySelected;

    @InjectView(R.id.snack_bar)
    SnackBar snackBar;
    @InjectView(R.id.user_info_edit)
    ScrollView svUserEdit;
    @Inject
    EventManager eventManager;


    /**
     * Local path of the scaled avatar waiting for upload; null or empty means submit skips the
     * avatar request.
     */
    String imagePath = null;
    /**
     * Set by setData and mutated in place by every edit, so it is both the initial data and the
     * pending request body.
     */
    NWGetInfo userInfo;
    // 已选爱好在 property.Hobbys 中的下标集合
    ArrayList<Integer> hobbyIDIndex;
    /**
     * Not read or written by any of the shown methods.
     */
    int oldOccupation;

    /**
     * Dialog fragments are reused across clicks, so each show is preceded by setData, setPath or
     * setID on the same instance.
     */
    AddKeyWordFragment addKeyWordFragment;
    PickPictureFragment pickPictureFragment;
    ScalePhotoFragment scalePhotoFragment;
    TakePictureFragment takePictureFragment;
    OYUDialogFragment askHowtoTake = null;

    @Override
    public int fromLayout() {
        return R.layout.fragment_user_info_edit;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        tvTitleLable.setText(R.string.user_info_edit_title);

        // INVISIBLE rather than GONE keeps the title layout's spacing while hiding the unused
        // right button.
        btnTitleRight.setVisibility(View.INVISIBLE);
        btnTitleLeft.setImageResource(R.drawable.icon_back);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        // Only the left (back) button does anything; right clicks are ignored.
        if (isLeft) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This default is only visible until initViews runs setSex with the stored value, a few
        // lines below.
        llSexMale.setSelected(true);
        llSexMale.setOnClickListener(this);
        llSexFemale.setSelected(false);
        llSexFemale.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivJobOpen.setOnClickListener(this);
        ivHobbyOpen.setOnClickListener(this);
        rivUserIcon.setOnClickListener(this);
        tvAddHobby.setOnClickListener(this);
        // setFlags underlines the two "add" links so they read as tappable text.
        tvAddHobby.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAddJob.setOnClickListener(this);
        tvAddJob.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        initViews();
        // The child dialogs are created only when there is no saved state; every handler below
        // dereferences them.
        if (savedInstanceState == null) {
            takePictureFragment = new TakePictureFragment();
            addKeyWordFragment = new AddKeyWordFragment();
            scalePhotoFragment = new ScalePhotoFragment();
            pickPictureFragment = new PickPictureFragment();
        }

    }

    /**
     * Fills every field from userInfo and the cached property tables, then builds the label lists.
     * The hobby labels show hobbyIDIndex, as the selected text does, so a rebuilt view keeps the
     * edits made since setData.
     */
    private void initViews() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();

        RIVLoader.with(rivUserIcon).error(R.drawable.load_user_error)
                .placeholder(R.drawable.load_user_placeholder).load(MemberLoader.getUserIcon(userInfo.Avatar, false));
        etUserNickName.setText(userInfo.Nick);
        etIntro.setText(userInfo.About);
        setSex(userInfo.Sex);
        tvAgeSelected.setText(property.Ages.get(userInfo.Age));
        tvConstellationSelected.setText(property.Constallation.get(userInfo.Star));
        if (!Strings.isEmpty(userInfo.CustomOccupation)) {
            tvJobSelected.setText(userInfo.CustomOccupation);
            tvAddJob.setText(userInfo.CustomOccupation + ">>");
        } else {
            tvJobSelected.setText(property.Occupations.get(userInfo.Occupation));
            tvAddJob.setText(R.string.user_info_edit_addjob);
        }
        // Joins the chosen hobby names with a trailing ", " and then appends the custom hobbies;
        // with positions [0, 2] naming "A" and "C" and custom "X" the text is "A, C, X".
        String res = "";
        for (Integer hobbyIndex : hobbyIDIndex) {
            res += property.Hobbys.valueAt(hobbyIndex) + ", ";
        }
        // With nothing chosen the leading space stands in for the empty name list.
        if(Strings.isEmpty(res)){
            tvHobbySelected.setText(" " + userInfo.CustomHobbys);
        }else {
            tvHobbySelected.setText(res + userInfo.CustomHobbys);
        }
        if (Strings.isEmpty(userInfo.CustomHobbys)) {
            tvAddHobby.setText(R.string.user_info_edit_addhobby);
        } else {
            tvAddHobby.setText(userInfo.CustomHobbys);
        }

        ArrayList<String> lists = Lists.newArrayList(property.Ages.values());
        ZZ.z("lists : " + lists);
        // Integer.MAX_VALUE lets the age list show every line, while the job and hobby lists start
        // at 2 lines, the same default setButtonState collapses them to.
        UserEditViewFilter.buildLabelLists(lists, bllAgeList, Integer.MAX_VALUE,
                Lists.newArrayList(property.Ages.indexOfKey(userInfo.Age)), labelListClickListener);
        lists = Lists.newArrayList(property.Occupations.values());
        ArrayList<Integer> selected = Lists.newArrayList();
        selected.add(property.Occupations.indexOfKey(userInfo.Occupation));
        UserEditViewFilter.buildLabelLists(lists, bllJobList, 2, selected, labelListClickListener);
        // Unlike the other lists, the constellation position is passed as Star minus one rather
        // than found through indexOfKey.
        UserEditViewFilter.buildConstellationLists(bllConstellationList, getActivity(), userInfo.Star - 1, labelListClickListener);
        lists = Lists.newArrayList(property.Hobbys.values());
        selected = Lists.newArrayList();
        String[] hobbys = userInfo.Hobbys.split(",");
        for (String hobby : hobbys) {
            int id = ParseNumberUtils.toInteger(hobby, 0);
            int index = property.Hobbys.indexOfKey(id);
            if (index > -1) {
                selected.add(index);
            }
        }
        // The hobby labels are marked from hobbyIDIndex, the list the click listener edits.
        UserEditViewFilter.buildLabelLists(lists, bllHobbyList, 2, hobbyIDIndex, labelListClickListener);
    }

    /**
     * Handles keyword results from the shared AddKeyWordFragment; the request code set in onClick
     * tells a job result (1001) from a hobby result (1002).
     */
    public void onAddKeyWord(@Observes AddKeyWordFragment.EventOnKeyWordPick event) {
        addKeyWordFragment.dismiss();
        ArrayList<String> keywords;
        if (event.reqCode == 1001) {
            keywords = event.data;
            // An empty job result clears only the custom text; the preset Occupation and its label
            // selection stay as they were.
            if (keywords.isEmpty()) {
                tvAddJob.setText(R.string.user_info_edit_addjob);
                userInfo.CustomOccupation = "";
                tvJobSelected.setText(" ");
            } else {
                String customJob = keywords.get(0);
                tvAddJob.setText(customJob + ">>");
                userInfo.CustomOccupation = customJob;
                // A custom job replaces the preset one: Occupation becomes 0 and every job label
                // is deselected, and checkUserJob then passes on the custom text alone.
                userInfo.Occupation = 0;
                clearChildSelect(bllJobList);
                tvJobSelected.setText(customJob);
            }

        }
        if (event.reqCode == 1002) {
            CacheProperty property = OyuCache.Instance().getCacheProperty();
            keywords = event.data;
            if (keywords.isEmpty()) {
                userInfo.CustomHobbys = "";
                tvAddHobby.setText(R.string.user_info_edit_addhobby);
            } else {
                // Custom hobbies are stored as one joined string; onClick splits it on commas to
                // rebuild the list when the dialog is reopened.
                String res = NWLoader.parseToArrayString(keywords);
                userInfo.CustomHobbys = res;
                tvAddHobby.setText(res + ">>");
            }
            UserEditViewFilter.showMulitSelected(tvHobbySelected, hobbyIDIndex, property.Hobbys, userInfo.CustomHobbys);
        }
    }

    /**
     * 1 selects male and 2 female; any other value leaves both toggles unselected while still
     * storing it.
     */
    private void setSex(int sexId) {
        userInfo.Sex = sexId;
        llSexMale.setSelected(sexId == 1);
        llSexFemale.setSelected(sexId == 2);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            submit();
        } else if (v == ivJobOpen) {
            setButtonState(ivJobOpen, bllJobList, 2);
        } else if (v == ivHobbyOpen) {
            setButtonState(ivHobbyOpen, bllHobbyList, 2);
        } else if (v == llSexMale) {
            setSex(1);
        } else if (v == llSexFemale) {
            setSex(2);
        } else if (v == tvAddJob) {
            ArrayList<String> cos = Lists.newArrayList();
            if (!Strings.isEmpty(userInfo.CustomOccupation)) {
                cos.add(userInfo.CustomOccupation);
            }
            // Passes the current custom job, if any, so the dialog opens prefilled.
            addKeyWordFragment.setData(1, "添加自定义职业", 1001, cos);
            addKeyWordFragment.show(getActivity().getSupportFragmentManager());
        } else if (v == tvAddHobby) {

            ArrayList<String> chs = Lists.newArrayList();
            if (!Strings.isEmpty(userInfo.CustomHobbys)) {
                for (String customHobby : userInfo.CustomHobbys.split(",")) {
                    chs.add(customHobby);
                }
            }
            addKeyWordFragment.setData(10, "添加自定义爱好", 1002, chs);
            addKeyWordFragment.show(getActivity().getSupportFragmentManager());
        } else if (v == rivUserIcon) {
            // The action ids given here are the ones onEvent compares to choose camera or gallery.
            askHowtoTake = OYUDialogFragment.getInstance("请选择图片方式", null,
                    OYUDialogFragment.Pair.build("相机拍照", "TAKE_BY_CAMERA"),
                    OYUDialogFragment.Pair.build("选择照片", "TAKE_BY_PICTURES"));
            askHowtoTake.show(getChildFragmentManager(), "");
        }
    }

    /**
     * Receives confirmations from any OYUDialogFragment; only the two avatar action ids are acted
     * on.
     */
    public void onEvent(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
        if (Strings.equals(event.actionId, "TAKE_BY_CAMERA")) {
            takePictureFragment.setTakeSingle(true);
            // The ID is carried back in the picture event so onTakePhotoFinish can ignore results
            // meant for other screens.
            takePictureFragment.setID("UserInfoEditFragment");
            takePictureFragment.show(getActivity().getSupportFragmentManager());
        } else if (Strings.equals(event.actionId, "TAKE_BY_PICTURES")) {
            pickPictureFragment.setData(true, 1);
            pickPictureFragment.setID("UserInfoEditFragment");
            pickPictureFragment.show(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Gallery path: the first picked path goes on to the shared scaling dialog under the same ID.
     */
    public void onPicturePick(@Observes PickPictureFragment.EventOnPicturePick event) {
        if (Strings.equals(event.ID, "UserInfoEditFragment")) {
            pickPictureFragment.dismiss();
            // Only the first path is used.
            scalePhotoFragment.setPath(event.paths.get(0));
            scalePhotoFragment.setScale(50, 50);
            scalePhotoFragment.setID("UserInfoEditFragment");
            scalePhotoFragment.show(getActivity().getSupportFragmentManager());
        }
    }

    public void onTakePhotoFinish(@Observes TakePictureFragment.EventOnPictureTake event) {
        if (Strings.equals(event.ID, "UserInfoEditFragment")) {
            takePictureFragment.dismiss();
            // A cancelled camera shot just closes the camera; no scaling step follows.
            if (!event.isCancel) {
                scalePhotoFragment.setPath(event.path);
                scalePhotoFragment.setScale(1, 1);
                scalePhotoFragment.setID("UserInfoEditFragment");
                scalePhotoFragment.show(getActivity().getSupportFragmentManager());
            }

        }
    }

    /**
     * End of the avatar chain: the scaled file is only previewed here and remembered in imagePath;
     * submit uploads it later.
     */
    public void onScalePhotoFihish(@Observes ScalePhotoFragment.EventOnPhotoScale event) {
        ZZ.z("dismiss " + event.ID);
        if (Strings.equals(event.ID, "UserInfoEditFragment")) {
            scalePhotoFragment.dismiss();
            if (!event.isCancel) {
                String path = event.path;
                ZZ.z("path : " + path);
                imagePath = path;
                RIVLoader.with(rivUserIcon).load(imagePath);
            }

        }
    }


    /**
     * Copies the two text fields into userInfo first, so the checks and the request see what is on
     * screen.
     */
    private void submit() {
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        userInfo.Nick = etUserNickName.getText().toString();
        userInfo.About = etIntro.getText().toString();
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        // Hobby selections are held as table positions and turned back into ids only for the
        // request.
        ArrayList<Integer> hobbyIds = CacheProperty.getIDsByIndexs(hobbyIDIndex, property.Hobbys);
        // The checks short-circuit in this order, so only the first failing field is scrolled to
        // and warned about.
        if (checkUserNick()
                && checkUserAge()
                && checkUserStar()
                && checkUserJob()
                && checkUserHobbys() && checkUserAbout()) {
            NWSaveInfo.Req editUser = new NWSaveInfo.Req(cacheUser.LoginId, userInfo.Nick,
                    userInfo.Sex, userInfo.Age, userInfo.Star, userInfo.Occupation,
                    userInfo.CustomOccupation, hobbyIds, userInfo.CustomHobbys, userInfo.About);
            MemberLoader.with(this).editUserInfo(editUser, new NWListener() {
                @Override
                public void error(Exception error) {
                    OYUDialogFragment.error(error, getChildFragmentManager());
                }

                @Override
                public void success(String success, ResError error) {
                    // A null ResError means the call succeeded at the service level; the body is
                    // then parsed for IsSaved.
                    if (error == null) {
                        NWSaveInfo editUserInfo = OYUJSON.parseObject(success, NWSaveInfo.Res.class).Result;
                        // Only a Y result updates the cached nickname and moves on; any other
                        // value ends the flow silently.
                        if (editUserInfo.IsSaved == ResSuccess.ResYN.Y) {
                            CacheUser cacheUser = OyuCache.Instance().getCacheUser();
                            cacheUser.Nick = userInfo.Nick;
                            OyuCache.Instance().setCacheUser(cacheUser);
                            // 有新头像时先上传头像，上传完成后再通知编辑结束
                            if (!Strings.isEmpty(imagePath)) {
                                postImage();
                            } else {
                                eventManager.fire(new EventUserInfoEditFinish(true));
                            }
                        }
                    } else {
                        OYUDialogFragment.error(error, getChildFragmentManager());
                    }
                }
            });
        }
    }

    /**
     * Uploads imagePath for the logged-in user and, on a Y result, stores the returned avatar in
     * the user cache before firing the finish event.
     */
    private void postImage() {
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        NWSaveAvatar.Req req = new NWSaveAvatar.Req(cacheUser.LoginId, imagePath);
        // The loader is tied to the application object rather than to this fragment.
        MemberLoader.with(OYU.app()).saveAvarar(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                if (error != null) {
                    OYUDialogFragment.error(error, getChildFragmentManager());
                } else {
                    // Cleared as soon as a success response arrives, before IsSaved is checked, so
                    // a later submit does not upload the same file again; error paths keep it.
                    imagePath = null;
                    NWSaveAvatar avatar = OYUJSON.parseObject(success, NWSaveAvatar.Res.class).Result;
                    if (avatar.IsSaved == ResSuccess.ResYN.Y) {
                        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
                        cacheUser.Avatar = avatar.Avatar;
                        OyuCache.Instance().setCacheUser(cacheUser);
                        eventManager.fire(new EventUserInfoEditFinish(true));
                    }
                }
            }

            @Override
            public void error(Exception error) {
                OYUDialogFragment.error(error, getChildFragmentManager());
            }
        });
    }

    /**
     * Shared by every label in the four lists; the parent view tells which list was tapped, and
     * the R.id.tag_id tag holds the label's position in its table.
     */
    View.OnClickListener labelListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int selectIndex = (int) v.getTag(R.id.tag_id);
            CacheProperty property = OyuCache.Instance().getCacheProperty();
            if (v.getParent() == bllAgeList) {
                RoundRectLable label = (RoundRectLable) v;
                tvAgeSelected.setText(label.getText());
                // Single choice lists: every sibling is cleared before the tapped label is marked.
                clearChildSelect((ViewGroup) v.getParent());
                v.setSelected(true);
                userInfo.Age = property.Ages.keyAt(selectIndex);
            } else if (v.getParent() == bllConstellationList) {
                // Constellation labels are containers, so the name is read from their child text
                // view.
                TextView text = v.findViewById(R.id.text);
                tvConstellationSelected.setText(text.getText());
                clearChildSelect((ViewGroup) v.getParent());
                v.setSelected(true);
                userInfo.Star = property.Constallation.keyAt(selectIndex);
            } else if (v.getParent() == bllJobList) {
                RoundRectLable label = (RoundRectLable) v;
                tvJobSelected.setText(label.getText());
                clearChildSelect((ViewGroup) v.getParent());
                v.setSelected(true);
                userInfo.Occupation = property.Occupations.keyAt(selectIndex);
                // Choosing a preset job drops any custom job, the reverse of onAddKeyWord.
                userInfo.CustomOccupation = "";
                tvAddJob.setText(R.string.user_info_edit_addjob);
            } else if (v.getParent() == bllHobbyList) {
                // Hobbies toggle. Removal goes through indexOf, because remove(selectIndex) with
                // an int would remove by position: with [5, 2], tapping label 2 gives indexOf 1,
                // and remove(1) leaves [5].
                if (hobbyIDIndex.contains(selectIndex)) {
                    int remove = hobbyIDIndex.indexOf(selectIndex);
                    hobbyIDIndex.remove(remove);
                    v.setSelected(false);

                } else {
                    hobbyIDIndex.add(selectIndex);
                    v.setSelected(true);
                }
                UserEditViewFilter.showMulitSelected(tvHobbySelected, hobbyIDIndex, property.Hobbys, userInfo.CustomHobbys);
            }
        }
    };

    /**
     * Clears the selected state of every direct child of the given list.
     */
    private void clearChildSelect(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Toggles a list between showing every line and defLine lines, rotating the arrow button to
     * match.
     */
    private void setButtonState(ImageButton button, BreakLineLayout listView, int defLine) {
        if (listView.isShowAll()) {
            listView.setShowLines(defLine);
            Anim.with(button).style(Anim.Style.Rotate180To0).play();
        } else {
            listView.setShowAll();
            Anim.with(button).style(Anim.Style.Rotate0To180).play();
        }
    }

    /**
     * Must be called before the view is created. It rebuilds hobbyIDIndex from the comma-separated
     * id string: "3,x,7" parses to ids 3, 0 and 7, and any id that is not a key in the hobby table
     * is skipped.
     */
    public void setData(NWGetInfo userInfo) {
        this.userInfo = userInfo;
        hobbyIDIndex = Lists.newArrayList();
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        String[] hobbys = userInfo.Hobbys.split(",");
        for (String hobby : hobbys) {
            int id = ParseNumberUtils.toInteger(hobby, 0);
            int index = property.Hobbys.indexOfKey(id);
            if (index > -1) {
                hobbyIDIndex.add(index);
            }
        }
    }

    /**
     * The check order runs from nickname to intro, so this check only runs once all the others
     * have passed.
     */
    private boolean checkUserAbout() {
        if (Strings.isEmpty(userInfo.About)) {
            UserEditViewFilter.scrollAndShake(svUserEdit, etIntro);
            snackBar.showWarning("请填写一下自我介绍让大家更好地认识你", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserHobbys() {
        // Passes if either a preset hobby or custom hobby text is present.
        if (hobbyIDIndex.isEmpty() && Strings.isEmpty(userInfo.CustomHobbys)) {
            UserEditViewFilter.scrollAndShake(svUserEdit, bllHobbyList);
            snackBar.showWarning("需要选择爱好方便你找到合适的室友", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserJob() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        // A null lookup means Occupation is not a key in the table, as after a custom job sets it
        // to 0; the custom text then has to be non-empty.
        if (property.Occupations.get(userInfo.Occupation) == null &&
                Strings.isEmpty(userInfo.CustomOccupation)) {
            UserEditViewFilter.scrollAndShake(svUserEdit, bllJobList);
            snackBar.showWarning("需要选择职业方便你找到合适的室友", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserAge() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        // Fails when the stored Age is not a key of the age table, for example when it was never
        // chosen.
        if (property.Ages.get(userInfo.Age) == null) {
            UserEditViewFilter.scrollAndShake(svUserEdit, bllAgeList);
            snackBar.showWarning("请选择你的年龄段", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserStar() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        // Same key check as for age, against the constellation table.
        if (property.Constallation.get(userInfo.Star) == null) {
            UserEditViewFilter.scrollAndShake(svUserEdit, bllConstellationList);
            snackBar.showWarning("请选择你的星座", null, 3000);
            return false;
        }
        return true;
    }

    private boolean checkUserNick() {
        if (Strings.isEmpty(userInfo.Nick)) {
            UserEditViewFilter.scrollAndShake(svUserEdit, etUserNickName);
            snackBar.showWarning("请输入你的名字", null, 3000);
        } else if(userInfo.Nick.length()<2 || userInfo.Nick.length()>16){
            snackBar.showWarning("名字的长度要在2~16字符之间", null, 3000);
        }else {
            return true;
        }
        return false;
    }
}

/*
 * Backs a form for editing a vacant room: it fills the fields from the room passed to setRoom,
 * lets the user change occupancy, facing direction, built-in and custom facilities, and saves the
 * room through HouseManageLoader. onViewCreated posts the fill so it runs later, with a partial
 * fill for a room whose VerifyState is E and a full fill otherwise. Selected built-in facilities
 * are kept in pickIndex as positions in the cached inroom map and are turned back into ids only at
 * submit. The pickers answer through RoboGuice events, matched by request code or action-id
 * prefix, and navigation leaves as page events whose target depends on fromPage.
 */
package com.talvovio.android.ui.house.publish;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.datatool.NWGetProperty;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.entity.house.manage.RMSaveRoom;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.network.loader.NWLoader;
import com.talvovio.android.ui.house.manage.EventOpenManagePage;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.widget.AddKeyWordFragment;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.EditTextWatcher;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ParseNumberUtils;
import com.talvovio.android.utils.ZZ;

import java.util.ArrayList;
import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Lists;
import org.roboguice.shaded.goole.common.collect.Maps;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class RoomEmptyFragment extends BaseTitleFragment implements View
                                                                    .OnClickListener {
    @InjectView(R.id.snack_bar)
    SnackBar snackBar;
    
    //名字
    @InjectView(R.id.room_name)
    EditText etRoomName;
    
    //面积
    @InjectView(R.id.room_size)
    EditText etRoomSize;
    
    //价格
    @InjectView(R.id.price)
    EditText etRoomPrice;
    
    //多少人
    @InjectView(R.id.count_value)
    TextView tvValue;
    @InjectView(R.id.count_minus)
    ImageButton ivValueMinus;
    @InjectView(R.id.count_plus)
    ImageButton ivValuePlus;
    
    //朝向
    @InjectView(R.id.rooms_towards)
    TextView tvTowards;


    @InjectView(R.id.installation_list)
    BreakLineLayout bllInstallationList;
    @InjectView(R.id.add_inside)
    TextView tvAddInstalltion;

    /**
     * Custom facility names typed by the user; each keyword pick replaces the whole list, and it
     * is sent as-is on save next to the ids derived from pickIndex.
     */
    ArrayList<String> custonInstalltion = Lists.newArrayList();

    @Override
    public int fromLayout() {
        return R.layout.fragment_pub_edit_empty_room;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        // The title starts as the stored room name and then follows etRoomName through
        // editTextWatcher.
        tvTitleLable
            .setText(currentRoom.RoomName);
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
        // The "occupied" text button is shown only in the publish flow, when no manage page was
        // set through setFrom.
        if (fromPage == null) {
            btnTitleTextRight.setText("已有人住");
            btnTitleTextRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        // Any title button that is not the left one opens the tenant page for this room through
        // navi().
        if (isLeft)
            back();
        else
            navi();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvAddInstalltion.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivValueMinus.setOnClickListener(this);
        ivValuePlus.setOnClickListener(this);
        tvTowards.setOnClickListener(this);

        etRoomName.addTextChangedListener(editTextWatcher);
        // Cleared before the posted fill so the selection is rebuilt from the room instead of
        // being added to positions left over from an earlier view.
        pickIndex.clear();

        //首次加载的时候
        etRoomName.post(new Runnable() {
            @Override
            public void run() {
                if (isLocalData())
                    fillLocalData();
                else fillServerData();
            }
        });
    }

    private boolean isLocalData() {
        // VerifyState E marks a room the form treats as local: it gets only a partial fill, and
        // submit sends an empty room id for it.
        return currentRoom.VerifyState == ResSuccess.ResYN.E;
    }

    private void fillServerData() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();

        ArrayMap<Integer, NWGetProperty.FT> inside = property.inroom;

        etRoomName.setText(currentRoom.RoomName);
        etRoomSize.setText(currentRoom.Area + "");
        etRoomPrice.setText(currentRoom.Price + "");
        tvValue.setText((member = currentRoom.MaxPeople) + "");
        currentFront = currentRoom.Front;
        // Towards maps a direction key to its display text; a key of 0 counts as unset, and
        // checkFront rejects it.
        tvTowards.setText(property.Towards.get(Integer.valueOf(currentFront)));

        // Facility ids are converted to positions in inroom, the form pickIndex uses; for example,
        // ids [4] with inroom keys {1, 4, 7} give position 1.
        ArrayList<Integer> pickIds = NWLoader.parseToArrayList(currentRoom.RoomFacility);
        for (Integer integer : pickIds) {
            pickIndex.add(property.inroom.indexOfKey(integer));
        }
        if (Strings.notEmpty(currentRoom.CustomFacility)) {
            // The comma-separated stored value becomes the custom list, so "a,b" gives [a, b].
            custonInstalltion = Lists.newArrayList(currentRoom.CustomFacility.split(","));
        }

        if (custonInstalltion.isEmpty()) {
            tvAddInstalltion.setText(R.string.pub_edit_room_add_installation);
        } else {
            tvAddInstalltion.setText(NWLoader.parseToArrayString(custonInstalltion) + ">>");
        }

        etRoomIntro.setText(currentRoom.Intro);


        ArrayList<String> texts = Lists.newArrayList();
        ArrayList<String> icons = Lists.newArrayList();
        // Labels and icons are built in inroom order, so each label's position matches the index
        // that pickIndex stores for it.
        for (int i = 0; i < inside.size(); i++) {
            NWGetProperty.FT ft = inside.valueAt(i);
            texts.add(ft.Name);
            icons.add(property.getIconPath(ft.Id));
        }
        UserEditViewFilter.buildImageTextLists(bllInstallationList, pickIndex, texts, icons, labelListClickListener);
    }

    /**
     * Only occupancy and name are filled, and pickIndex was just cleared, so the facility list is
     * built with nothing stored as selected.
     */
    private void fillLocalData() {
        tvValue.setText(member + "");
        etRoomName.setText(currentRoom.RoomName);

        CacheProperty property = OyuCache.Instance().getCacheProperty();
        ArrayMap<Integer, NWGetProperty.FT> inside = property.inroom;

        ArrayList<String> texts = Lists.newArrayList();
        ArrayList<String> icons = Lists.newArrayList();
        for (int i = 0; i < inside.size(); i++) {
            NWGetProperty.FT ft = inside.valueAt(i);
            texts.add(ft.Name);
            icons.add(property.getIconPath(ft.Id));
        }
        UserEditViewFilter.buildImageTextLists(bllInstallationList, pickIndex, texts, icons, labelListClickListener);
    }

    /**
     * Stores the room to edit and tries a full fill at once. Any exception from that fill is
     * logged and swallowed, and onViewCreated fills the form again later.
     */
    public void setRoom(NWGetRoomList.SimpleRoom room) {
        this.currentRoom = room;

        try {
            fillServerData();
        } catch (Exception e) {
            ZZ.e(e.getLocalizedMessage());
        }
    }

    @InjectView(R.id.scrollContent)
    ScrollView svContent;
    @InjectView(R.id.room_intro)
    EditText etRoomIntro;
    @InjectView(R.id.submit)
    Button btnSubmit;

    @Inject
    EventManager eventManager;

    /**
     * Null in the publish flow. When setFrom sets it, it chooses the back target, the page opened
     * after a save and whether the occupied button shows.
     */
    EventOpenManagePage.ManagePage fromPage;

    NWGetRoomList.SimpleRoom currentRoom;

    /**
     * Kept between 1 and 10 by the minus and plus buttons; the value shown in tvValue is the one
     * parsed at submit.
     */
    int member = 2;     //可容纳人数
    /**
     * Key into Towards; 0 means no direction has been chosen yet.
     */
    int currentFront = 0; //朝向
    /**
     * Positions in inroom, not facility ids; submit maps them back through keyAt.
     */
    ArrayList<Integer> pickIndex = Lists.newArrayList();

    View.OnClickListener labelListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each label's tag holds its position. A click toggles it: with pickIndex [1],
            // clicking label 3 gives [1, 3] and selects the view, and clicking it again removes 3
            // and deselects it.
            int selectIndex = (Integer) v.getTag(R.id.tag_id);
            int index = pickIndex.indexOf(selectIndex);
            if (index == -1) {
                pickIndex.add(selectIndex);
                v.setSelected(true);
            } else {
                // index is an int, so this removes by list position, the slot found by indexOf,
                // not by value.
                pickIndex.remove(index);
                v.setSelected(false);
            }
        }
    };

    EditTextWatcher editTextWatcher = new EditTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tvTitleLable.setText(s);
        }
    };

    AddKeyWordFragment addKeyWordFragment = null;

    public void onAddKeyword(@Observes AddKeyWordFragment.EventOnKeyWordPick event) {
        // Only answers to the request code passed in onClick; other keyword pickers that share
        // this event are ignored.
        if (event.reqCode != 487596) {
            return;
        }
        addKeyWordFragment.dismiss();
        custonInstalltion = event.data;
        // An empty list restores the default prompt; otherwise the joined names are shown with
        // ">>" appended.
        if (custonInstalltion.isEmpty()) {
            tvAddInstalltion.setText(R.string.pub_edit_room_add_installation);
        } else {
            tvAddInstalltion.setText(NWLoader.parseToArrayString(custonInstalltion) + ">>");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            submit();
        } else if (v == tvAddInstalltion) {
            addKeyWordFragment = new AddKeyWordFragment();
            addKeyWordFragment.setData(10, "添加设施", 487596,custonInstalltion);
            addKeyWordFragment.show(getActivity().getSupportFragmentManager());
        } else if (v == ivValueMinus) {
            // Clamped at 1: with member at 1, minus computes max(1, 0) and stays at 1.
            member = Math.max(1, member - 1);
            tvValue.setText(member + "");
        } else if (v == ivValuePlus) {
            // Clamped at 10: with member at 10, plus computes min(10, 11) and stays at 10.
            member = Math.min(10, member + 1);
            tvValue.setText(member + "");
        } else if (v == tvTowards) {
            CacheProperty property = OyuCache.Instance().getCacheProperty();

            // The array holds one slot per direction: key 9 goes in slot 0, and the loop fills
            // slots 1 to size-1 from map positions 0 to size-2. It leaves out the last position,
            // which for Integer keys in an ArrayMap, kept in hash (that is, ascending value)
            // order, holds the largest key.
            OYUDialogFragment.Pair[] pairs = new OYUDialogFragment.Pair[property.Towards.size()];
            //朝向 9 放在首位，其余依次排在后面
            pairs[0] = OYUDialogFragment.Pair.build(property.Towards.get(9), "RoomEditFront" + "." + 9);
            for (int i = 0; i < property.Towards.size() - 1; i++) {
                pairs[i + 1] = OYUDialogFragment.Pair.build(property.Towards.valueAt(i),
                                                            "RoomEditFront" + "." + property.Towards.keyAt(i));
            }

            OYUDialogFragment dialogFragment = OYUDialogFragment.getInstance("选择朝向", null, pairs);
            dialogFragment.show(getFragmentManager(), null);
        }
    }

    public void onFrontSelect(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
        // Only dialog confirms whose action id starts with the prefix are handled. For
        // "RoomEditFront.3" the 14-character prefix is cut off, leaving "3", so currentFront
        // becomes 3; text that does not parse gives 0, which checkFront rejects.
        if (event.actionId.indexOf("RoomEditFront" + ".") == 0) {
            String num = event.actionId.substring(("RoomEditFront" + ".").length());
            currentFront = ParseNumberUtils.toInteger(num, 0);
            CacheProperty property = OyuCache.Instance().getCacheProperty();
            tvTowards.setText(property.Towards.get(currentFront));
        }
    }


    //检查部分
    private boolean checkFront() {
        boolean rtn = true;
        // Scrolls to and shakes the direction row when no direction was chosen.
        if (currentFront == 0) {
            rtn = false;
            UserEditViewFilter.scrollAndShake(svContent, (View) tvTowards.getParent());
        }

        return rtn;
    }

    private boolean checkName() {
        String text = etRoomName.getText().toString().trim();
        boolean rtn = true;
        // A name made only of spaces counts as empty after trim.
        if (Strings.isEmpty(text)) {
            rtn = false;
            UserEditViewFilter.scrollAndShake(svContent, etRoomName);
        }

        return rtn;
    }

    private boolean checkSize() {
        String text = etRoomSize.getText().toString().trim();
        boolean rtn = true;
        if (Strings.isEmpty(text)) {
            rtn = false;
            UserEditViewFilter.scrollAndShake(svContent, etRoomSize);
            etRoomSize.requestFocus();
        }

        return rtn;
    }

    private boolean checkPrice() {
        String text = etRoomPrice.getText().toString().trim();
        boolean rtn = true;
        if (Strings.isEmpty(text)) {
            rtn = false;
            UserEditViewFilter.scrollAndShake(svContent, (View) etRoomPrice.getParent());
            etRoomPrice.requestFocus();
        }
        return rtn;
    }

    //检查环境
    private boolean checkEnviroment() {
        boolean rtn = true;
        // Fails only when there is neither a built-in pick nor a custom facility; one of either
        // kind is enough.
        if (custonInstalltion.isEmpty() && pickIndex.isEmpty()) {
            rtn = false;
            UserEditViewFilter.scrollAndShake(svContent, (View) bllInstallationList.getParent());
        }
        return rtn;
    }

    private boolean checkInfo() {
        String text = etRoomIntro.getText().toString().trim();
        boolean rtn = true;
        if (Strings.isEmpty(text)) {
            UserEditViewFilter.scrollAndShake(svContent, (View) etRoomIntro.getParent());
            rtn = false;
            etRoomIntro.requestFocus();
        }

        return rtn;
    }

    private void submit() {
        // The && chain stops at the first failing check, so only that field is scrolled to and
        // shaken.
        boolean check = checkName();
        check = check && checkSize();
        check = check && checkPrice();
        check = check && checkFront();
        check = check && checkEnviroment();
        check = check && checkInfo();

        if (!check) return;

        String name = etRoomName.getText().toString().trim();
        int size = ParseNumberUtils.toInteger(etRoomSize.getText().toString().trim(), 0);
        int price = ParseNumberUtils.toInteger(etRoomPrice.getText().toString().trim(), 0);
        // Occupancy is read back from the text in tvValue, not from the member field.
        int member = ParseNumberUtils.toInteger(tvValue.getText().toString().trim(), 0);
        String instro = etRoomIntro.getText().toString().trim();
        CacheUser user = OyuCache.Instance().getCacheUser();

        // currentRoom is changed before the request, so these edits stay on it even if the save
        // fails.
        currentRoom.RoomName = name;
        currentRoom.Area = size + "";
        currentRoom.Price = price;
        currentRoom.MaxPeople = member;
        currentRoom.Intro = instro;
        ArrayList<Integer> facilityIds = Lists.newArrayList();

       final CacheProperty property = OyuCache.Instance().getCacheProperty();

        ZZ.z("pickIndex : " + pickIndex);
        // Positions become ids: pickIndex [0, 2] with inroom keys {1, 4, 7} gives facilityIds [1,
        // 7].
        for (int i = 0; i < pickIndex.size(); i++) {
            facilityIds.add(property.inroom.keyAt(pickIndex.get(i)));
        }
        currentRoom.RoomFacility = NWLoader.parseToArrayString(facilityIds);

        // A local room sends an empty id; any other room sends its existing RoomId.
        String roomId = "";
        if (!isLocalData()) {
            roomId = currentRoom.RoomId;
        }

        RMSaveRoom.Req req = new RMSaveRoom.Req(user.LoginId, OyuCache.Instance().getHouseId(),roomId,
                OYU.app().roomList.Rooms.Apartment,
                name, size, price, member, currentFront,
                facilityIds,
                custonInstalltion,
                instro);
        HouseManageLoader.with(this).saveRoom(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                // Server-side errors are shown in a dialog, and the form stays as it is.
                if (error != null) {
                    OYUDialogFragment.error(error, getChildFragmentManager());
                } else {
                    RMSaveRoom saveRoom = OYUJSON.parseObject(success, RMSaveRoom.Res.class).Result;
                    CacheProperty cacheProperty = OyuCache.Instance().getCacheProperty();
                    // When IsSaved is not Y, nothing further happens: no state change and no
                    // navigation.
                    if (saveRoom.IsSaved == ResSuccess.ResYN.Y) {
                        //设置房间ID
                        currentRoom.RoomId = saveRoom.RoomId;
                        currentRoom.VerifyState = ResSuccess.ResYN.A;
                        currentRoom.TenantType = ResSuccess.ResYN.E;
                        currentRoom.InfoComplete = ResSuccess.ResYN.Y;
                        // Ext takes the display text of the chosen direction.
                        currentRoom.Ext = cacheProperty.Towards.get(currentFront);
                        // Navigation mirrors back(): the publish flow returns to the room list,
                        // and a manage-page origin opens the info group page.
                        if (fromPage == null) {
                            eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.RoomList, null));
                        } else {
                            eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, EventOpenManagePage.ManagePage.InfoGroup, null));
                        }
                    }
                }
            }

            @Override
            public void error(Exception error) {
                OYUDialogFragment.error(error, getChildFragmentManager());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the keyword-pick observer is removed here.
        eventManager.unregisterObserver(this, AddKeyWordFragment.EventOnKeyWordPick.class);
    }

    private void navi() {
        HashMap<String, Object> values = Maps.newHashMap();
        // The room is handed to the next page under the key "value".
        values.put("value", currentRoom);

        eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Fade,
                                               EventOpenPubPage.PublishPage.RoomCustomer, values));
    }

    public void back() {
        if (fromPage == null) {
            eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.RoomList, null));
        } else {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("value", currentRoom);

            // Returning to the empty-room view fades, and any other manage page uses the Pre
            // animation. Both pass the edited room under "value".
            if (fromPage == EventOpenManagePage.ManagePage.RoomEmptyView) {
                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Fade, fromPage, hashMap));
            } else {
                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, fromPage, hashMap));
            }
        }
    }

    public void setFrom(EventOpenManagePage.ManagePage page) {
        // A null argument is ignored, so this method cannot clear a fromPage that was already set.
        if (page != null) {
            this.fromPage = page;
        }
    }
}

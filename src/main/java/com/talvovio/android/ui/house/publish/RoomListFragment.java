/*
 * Lets the user set how many bedrooms, living rooms and bathrooms a listing has, and manage one
 * row per bedroom. The shared OYU.app().roomList.Rooms object is both source and target.
 * loadRoomList normalizes its Apartment string ("bed,living,bath") and RoomList, then builds a
 * RoomItemView for each room. The count views' plus/minus callbacks, row taps and the delete flow
 * all change that object and rewrite Apartment. Deletion goes through a confirm dialog whose
 * answer arrives as an observed event; submit sends only the Apartment string, then fires an event
 * that returns to the info group page.
 */
package com.talvovio.android.ui.house.publish;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.manage.NWDeleteRoom;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.entity.house.manage.RMSaveRoomList;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.house.publish.list.RoomCountView;
import com.talvovio.android.ui.house.publish.list.RoomItemView;
import com.talvovio.android.ui.widget.OYUDialogFragment;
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

public class RoomListFragment extends BaseTitleFragment implements RoomCountView.CountClickCallBack,
        View.OnClickListener {
    @InjectView(R.id.submit)
    Button btnSubmit;
    @Inject
    EventManager eventManager;
    @InjectView(R.id.scrollContent)
    ScrollView svContent;
    @InjectView(R.id.bedrooms)
    RoomCountView rcvBedRooms;
    @InjectView(R.id.livingrooms)
    RoomCountView rcvLivingRooms;
    @InjectView(R.id.bathrooms)
    RoomCountView rcvBathRooms;
    @InjectView(R.id.lists)
    LinearLayout llLists;

    /**
     * Together with delRoom, holds the pending deletion between showDelAsk and onRoomDel.
     */
    OYUDialogFragment delDialog;

    @Override
    public int fromLayout() {
        return R.layout.fragment_pub_edit_room_list;
    }

    /**
     * Defaults only; loadRoomList overwrites all three, and afterwards bedRoomCount follows the
     * number of room rows.
     */
    int bedRoomCount = 3;
    int livingRoomCount = 1;
    int bathRoomCount = 1;
    /**
     * True while delete buttons are shown; while true, tapping a non-landlord row asks to delete
     * it instead of opening it.
     */
    boolean delMode = false;

    NWGetRoomList.SimpleRoom delRoom;

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        tvTitleLable.setText(R.string.pub_info_rooms_title);
        left.setImageResource(R.drawable.icon_back);
        btnTitleTextRight.setText("完成");
        // Hidden until bedroom minus enters delete mode; pressing it then leaves delete mode.
        btnTitleTextRight.setVisibility(View.GONE);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if(isLeft){
            back();
        }else{
            btnTitleTextRight.setVisibility(View.GONE);
            showDel(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rcvBedRooms.setTitle(getActivity().getString(R.string.pub_info_rooms_bedroom_label));
        rcvBedRooms.setCallback(this);
        rcvLivingRooms.setTitle(getActivity().getString(R.string.pub_info_rooms_livingroom_label));
        rcvLivingRooms.setCallback(this);
        rcvBathRooms.setTitle(getActivity().getString(R.string.pub_info_rooms_bathroom_label));
        rcvBathRooms.setCallback(this);
        btnSubmit.setOnClickListener(this);

        // Runs after the count views get their titles and callbacks because it sets their values
        // and appends rows to llLists.
        loadRoomList();
    }

    private void loadRoomList() {

        NWGetRoomList.AboutRoom rooms = OYU.app().roomList.Rooms;
        String apartment = rooms.Apartment;
        // A string shorter than five characters cannot hold three comma-separated counts such as
        // "3,1,1", so the default is stored instead; Apartment must not be null here.
        if (rooms.Apartment.length() < 5) {
            apartment = "3,1,1";
            OYU.app().roomList.Rooms.Apartment = apartment;
        }
        String[] apts = apartment.split(",");
        // Falls back to 3 if unparsable, then is raised to at least the existing room count, e.g.
        // Apartment "2,1,1" with 4 rooms gives 4 bedrooms.
        bedRoomCount = ParseNumberUtils.toInteger(apts[0],3);
        if(rooms.RoomList != null && bedRoomCount < rooms.RoomList.size()){
            bedRoomCount = rooms.RoomList.size();
        }
        livingRoomCount = ParseNumberUtils.toInteger(apts[1],1);
        bathRoomCount = ParseNumberUtils.toInteger(apts[2], 1);

        // Writes the corrected counts back so the stored string matches what the count views show.
        OYU.app().roomList.Rooms.Apartment = bedRoomCount + "," + livingRoomCount+ "," + bathRoomCount;

        rcvBedRooms.setValue(bedRoomCount);
        rcvLivingRooms.setValue(livingRoomCount);
        rcvBathRooms.setValue(bathRoomCount);

        //室友为空
        if (rooms.RoomList == null || rooms.RoomList.size() == 0) {
            // With no rooms, generates bedRoomCount of them: index 0 is the landlord's room
            // (TenantType Y, with Ext), and the others are empty rooms named with their index.
            rooms.RoomList = Lists.newArrayList();
            for (int i = 0; i < bedRoomCount; i++) {
                NWGetRoomList.SimpleRoom room = new NWGetRoomList.SimpleRoom();
                if (i == 0) {
                    room.RoomName = "卧室";
                    room.Ext = "房东";
                    room.TenantType = ResSuccess.ResYN.Y;
                    room.InfoComplete = ResSuccess.ResYN.N;
                    room.VerifyState = ResSuccess.ResYN.E;
                } else {
                    room.RoomName = "卧室" + i;
                    room.TenantType = ResSuccess.ResYN.E;
                    room.InfoComplete = ResSuccess.ResYN.N;
                    room.VerifyState = ResSuccess.ResYN.E;
                }
                rooms.RoomList.add(room);
            }
        } else {

            //室友不为空,但是房东缺失的情况
            boolean hasLandlord = false;
            for (NWGetRoomList.SimpleRoom room : rooms.RoomList) {
                if (room.TenantType == ResSuccess.ResYN.Y) {
                    hasLandlord = true;
                }
            }
            if (!hasLandlord) {
                NWGetRoomList.SimpleRoom room = new NWGetRoomList.SimpleRoom();
                room.RoomName = "卧室";
                room.Ext = "房东";
                room.TenantType = ResSuccess.ResYN.Y;
                room.InfoComplete = ResSuccess.ResYN.N;
                room.VerifyState = ResSuccess.ResYN.E;
                // Inserted at index 0 so the landlord row is listed first.
                rooms.RoomList.add(0,room);
            }

            //室友不为空,追加空白室
            ZZ.z("bedRoomCount - rooms.RoomList.size() : " + (bedRoomCount - rooms.RoomList.size()));
            // Pads the list with empty rooms up to bedRoomCount; if the list is already that long
            // or longer, addSize is zero or negative and nothing is added. Example: bedRoomCount
            // 3, one roommate plus an inserted landlord gives 2, so one empty room is added.
            int addSize = bedRoomCount - rooms.RoomList.size();
            for(int i= 0;i<addSize;i++){
                NWGetRoomList.SimpleRoom room = new NWGetRoomList.SimpleRoom();
                room.RoomName = getDefRoomName();
                room.TenantType = ResSuccess.ResYN.E;
                room.InfoComplete = ResSuccess.ResYN.N;
                room.VerifyState = ResSuccess.ResYN.E;
                rooms.RoomList.add(room);
            }

        }

        // Rows are added in list order, so row order matches RoomList order.
        for (NWGetRoomList.SimpleRoom room : rooms.RoomList) {
            addOneRoom(room);
        }
    }

    /**
     * Returns the first of the base name followed by 0 through 9 that no room uses yet; when all
     * ten are taken it returns the bare base name, which may already be in use.
     */
    private String getDefRoomName(){
        String roomName = "卧室";
        NWGetRoomList.AboutRoom rooms = OYU.app().roomList.Rooms;
        ArrayList<String> nameList = Lists.newArrayList();
        for(NWGetRoomList.SimpleRoom each : rooms.RoomList){
            nameList.add(each.RoomName);
        }

        for(int i = 0;i<10;i++){
            roomName = "卧室" + i;
            if(nameList.indexOf(roomName) == -1){
                return roomName;
            }
        }
        return "卧室";
    }

    private void addOneRoom(NWGetRoomList.SimpleRoom room) {
        RoomItemView roomItemView = new RoomItemView(getActivity());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        roomItemView.setLayoutParams(llp);
        // The row keeps this exact room object; delViewByRoom and showDel find rooms through it.
        roomItemView.setRoom(room);
        // Ext, when present, is shown in parentheses after the name.
        if (Strings.isEmpty(room.Ext)) {
            roomItemView.setTitle(room.RoomName);
        } else {
            roomItemView.setTitle(room.RoomName + "(" + room.Ext + ")");
        }

        roomItemView.setDelClickListener(delClickListener);
        roomItemView.setIntoClickListener(intoClickListener);

        llLists.addView(roomItemView);
    }

    private void delViewByRoom(NWGetRoomList.SimpleRoom room) {
        for (int i = 0; i < llLists.getChildCount(); i++) {
            View child = llLists.getChildAt(i);
            if (child instanceof RoomItemView) {
                RoomItemView roomItemView = (RoomItemView) child;
                // Matches by reference, not by name, and removes only the first matching row.
                if (roomItemView.getRoom() == room) {
                    llLists.removeView(roomItemView);
                    break;
                }
            }
        }
        // The bedroom count becomes the number of rows left, then Apartment is rebuilt from the
        // three count views.
        bedRoomCount = llLists.getChildCount();
        rcvBedRooms.setValue(bedRoomCount);
        OYU.app().roomList.Rooms.Apartment = rcvBedRooms.getValue() + "," + rcvLivingRooms.getValue()+ "," + rcvBathRooms.getValue();
    }

    View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The room comes from the clicked view's R.id.tag_item tag.
            NWGetRoomList.SimpleRoom room = (NWGetRoomList.SimpleRoom) v.getTag(R.id.tag_item);
            showDelAsk(room);
        }
    };

    View.OnClickListener intoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NWGetRoomList.SimpleRoom room = (NWGetRoomList.SimpleRoom) v.getTag(R.id.tag_item);
            // In delete mode, tapping a row other than the landlord's asks to delete it instead of
            // opening its page.
            if (delMode && room.TenantType != ResSuccess.ResYN.Y) {
                showDelAsk(room);
            } else {
                ZZ.z("room : " + room);
                HashMap<String, Object> values = Maps.newHashMap();
                values.put("value", room);
                // TenantType picks the page: Y opens the landlord's own page, N the tenant page, E
                // the empty-room page; the room travels in the map under "value".
                switch (room.TenantType) {
                    case Y:
                        eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next, EventOpenPubPage.PublishPage.RoomSelf, values));
                        break;
                    case N:
                        eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next, EventOpenPubPage.PublishPage.RoomCustomer, values));
                        break;
                    case E:
                        eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next, EventOpenPubPage.PublishPage.RoomEmpty, values));
                        break;
                }
            }
        }
    };

    private void showDelAsk(NWGetRoomList.SimpleRoom room) {
        // Stored so the dialog event handler knows which room the answer refers to; the two action
        // ids tell confirm from cancel.
        delRoom = room;
        delDialog = OYUDialogFragment.getInstance("要删除 " + room.RoomName + " 吗", null,
                OYUDialogFragment.Pair.build("确定", "DEL_ROOM_COMFIRM"),
                OYUDialogFragment.Pair.build("取消", "DEL_ROOM_CANCEL")
        );
        delDialog.show(getChildFragmentManager(), null);
    }

    public void onRoomDel(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
        if (Strings.equals(event.actionId, "DEL_ROOM_COMFIRM")) {
            delDialog.dismiss();
            //如果不是存在,直接删除
            if (delRoom.VerifyState == ResSuccess.ResYN.E) {
                delViewByRoom(delRoom);
                OYU.app().roomList.Rooms.RoomList.remove(delRoom);
            } else {
                delFromServer();
            }

        } else if (Strings.equals(event.actionId, "DEL_ROOM_CANCEL")) {
            delDialog.dismiss();
            delRoom = null;
        }
    }

    private void delFromServer() {
        CacheUser user = OyuCache.Instance().getCacheUser();
        // Reads delRoom now and again in the callback, so delRoom must not change while the
        // request is in flight.
        NWDeleteRoom.Req req = new NWDeleteRoom.Req(user.LoginId, delRoom.RoomId);
        setLoading(true,false);
        HouseManageLoader.with(this).delRoom(req,new NWListener() {
            @Override
            public void success(String success, ResError error) {
                setLoading(false);
                // On an error response the room stays in both the rows and RoomList.
                if(error!=null){
                    OYUDialogFragment.error(error,getChildFragmentManager());
                }else{
                    delViewByRoom(delRoom);
                    OYU.app().roomList.Rooms.RoomList.remove(delRoom);
                }
            }

            @Override
            public void error(Exception error) {
                setLoading(false);
                OYUDialogFragment.error(error,getChildFragmentManager());
            }
        });
    }


    @Override
    public void onMinus(View v) {
        // Bedroom minus does not lower the count itself; it enters delete mode and shows the right
        // title button, and the count drops only when a row is actually deleted.
        if (v == rcvBedRooms) {
            showDel(true);
            btnTitleTextRight.setVisibility(View.VISIBLE);
        } else if (v == rcvLivingRooms) {
            // Living rooms and bathrooms never go below 1.
            rcvLivingRooms.setValue(Math.max(1, rcvLivingRooms.getValue() - 1));
        } else if (v == rcvBathRooms) {
            rcvBathRooms.setValue(Math.max(1, rcvBathRooms.getValue() - 1));
        }
        OYU.app().roomList.Rooms.Apartment = rcvBedRooms.getValue() + "," + rcvLivingRooms.getValue()+ "," + rcvBathRooms.getValue();
    }

    @Override
    public void onPlus(View v) {
        if (v == rcvBedRooms) {
            // Adding stops once the list holds more than 10 rooms; the shown value is capped at 10
            // via Math.min, e.g. 11 rooms still display 10.
            if(OYU.app().roomList.Rooms.RoomList.size()>10){
                return;
            }
            NWGetRoomList.SimpleRoom room = new NWGetRoomList.SimpleRoom();
            room.RoomName = getDefRoomName();
            room.TenantType = ResSuccess.ResYN.E;
            room.InfoComplete = ResSuccess.ResYN.N;
            room.VerifyState = ResSuccess.ResYN.E;
            // The room is added to RoomList before its row so getDefRoomName on the next plus sees
            // the new name.
            OYU.app().roomList.Rooms.RoomList.add(room);
            addOneRoom(room);
            bedRoomCount = llLists.getChildCount();
            rcvBedRooms.setValue(Math.min(10, OYU.app().roomList.Rooms.RoomList.size()));
            // Adding a room leaves delete mode.
            showDel(false);

            // Scrolls far down so the row just appended at the end comes into view.
            svContent.smoothScrollTo(0, 5000);
        } else if (v == rcvLivingRooms) {
            // Living rooms and bathrooms are capped at 5.
            rcvLivingRooms.setValue(Math.min(5, rcvLivingRooms.getValue() + 1));
        } else if (v == rcvBathRooms) {
            rcvBathRooms.setValue(Math.min(5, rcvBathRooms.getValue() + 1));
        }

        // Every count change rewrites Apartment from the three views' values.
        OYU.app().roomList.Rooms.Apartment = rcvBedRooms.getValue() + "," + rcvLivingRooms.getValue()+ "," + rcvBathRooms.getValue();
        ZZ.z("OYU.app().roomList.Rooms.Apartment  : " + OYU.app().roomList.Rooms.Apartment );
    }

    public void showDel(boolean show) {
        delMode = show;
        for (int i = 0; i < llLists.getChildCount(); i++) {
            // Casts every child, so llLists must contain only RoomItemView rows.
            RoomItemView roomItemView = (RoomItemView) llLists.getChildAt(i);
            NWGetRoomList.SimpleRoom room = roomItemView.getRoom();
            //房东不能删除
            if (room.TenantType != ResSuccess.ResYN.Y) {
                roomItemView.showDel(show);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (btnSubmit == v) {
            submit();
        }
    }

    private void submit() {
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        setLoading(true,false);
        // Sends the login id, house id and Apartment string; RoomList itself is not part of this
        // request.
        RMSaveRoomList.Req req = new RMSaveRoomList.Req(cacheUser.LoginId, OyuCache.Instance().getHouseId(), OYU.app().roomList.Rooms.Apartment);
        HouseManageLoader.with(this).saveRoomList(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                setLoading(false);
                if(error != null){
                    OYUDialogFragment.error(error,getChildFragmentManager());
                }else{
                    // On success returns to the info group page with the previous-page animation.
                    eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.InfoGroup, null));
                }
            }

            @Override
            public void error(Exception error) {
                setLoading(false);
                OYUDialogFragment.error(error,getChildFragmentManager());
            }
        });
    }

    /**
     * Returns to the info group page without sending anything; the counts already written into
     * Apartment remain in the shared object.
     */
    private void back(){
        eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.InfoGroup, null));

    }

}

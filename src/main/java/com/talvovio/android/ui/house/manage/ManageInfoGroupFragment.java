/*
 * Shows the room list of the house being managed, with its review state in the title, and turns
 * taps into page-switch events. loadHouseList fetches rooms for the cached house id and stores the
 * parsed result in the app-wide roomList. loadRoomList then rebuilds one row per room from that
 * shared field. Row taps, the four entry labels and the back button each fire an
 * EventOpenManagePage through the injected EventManager instead of navigating directly. Submit
 * sends the cached house for review and returns to the house list once the success dialog is
 * dismissed. house must be set before the view is created, because loadHouseList reads its State.
 */
package com.talvovio.android.ui.house.manage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.house.manage.NWCommit;
import com.talvovio.android.network.entity.house.manage.NWGetList;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.house.publish.list.RoomItemView;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;

import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Maps;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class ManageInfoGroupFragment extends BaseTitleFragment implements View.OnClickListener {

    @InjectView(R.id.lists)
    LinearLayout llLists;
    @InjectView(R.id.man_outside) TextView tvOutside;
    @InjectView(R.id.man_inside) TextView tvInside;
    @InjectView(R.id.man_pic) TextView tvPic;
    @InjectView(R.id.man_type)
    TextView tvType;
    @InjectView(R.id.submit) Button btnSubmit;
    @Inject
    EventManager eventManager ;

    /**
     * Only its State is read in this class, for the title label.
     */
    NWGetList.Houses house;

    @Override
    public int fromLayout() {
        return R.layout.fragment_man_info_group ;
    }

    @Override
    public void initButtonType(ImageButton leftButton, ImageButton rightButton) {
        leftButton.setImageResource(R.drawable.icon_back);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        // The right button is hidden in initButtonType, so only the left one acts.
        if( isLeft ) back();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvOutside.setOnClickListener(this);
        tvInside.setOnClickListener(this);
        tvPic.setOnClickListener(this);
        tvType.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Loads once the views are injected; setHouse can trigger a reload later.
        loadHouseList();
    }

    /**
     * A null house is ignored and the previous one is kept. Otherwise the list is reloaded, and
     * any exception from that is logged rather than thrown to the caller.
     */
    public void setHouse( NWGetList.Houses house ){
        if( house != null){
            this.house = house ;
            try {
                loadHouseList();
            }catch ( Exception e ){
                ZZ.e(e.getLocalizedMessage());
            }
        }
    }

    private void loadHouseList(){
        String state = "" ;
        // Maps the codes "0" to "3" to a label. Any other code leaves state empty, so the title
        // shows empty parentheses.
        switch (house.State){
            case "0" :state = "未提审"; break;
            case "1" :state = "已提审"; break;
            case "2" :state = "不通过"; break;
            case "3" :state = "已通过"; break;
        }
        tvTitleLable.setText("房间列表（"+ state +"）");

        // The room request uses the cached house id, not the id of the house field.
        final CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        String houseId = OyuCache.Instance().getHouseId();
        NWGetRoomList.Req req = new NWGetRoomList.Req(cacheUser.LoginId, houseId);
        // The loading indicator is cleared in both callbacks.
        setLoading(true);
        HouseManageLoader.with(this).getRoomList(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                setLoading(false);
                // A server-side error arrives through success with a non-null ResError and is
                // shown as a dialog. The existing rows are left as they were.
                if( error != null ){
                    OYUDialogFragment.error(error , getChildFragmentManager());
                }
                else{
                    // The result is stored app-wide before loadRoomList runs, because loadRoomList
                    // reads it back from there rather than taking a parameter.
                    OYU.app().roomList = OYUJSON.parseObject(success, NWGetRoomList.Res.class).Result;
                    loadRoomList();
                }
            }

            @Override
            public void error(Exception error) {
                setLoading(false);
                OYUDialogFragment.error(error , getChildFragmentManager());
            }
        });
    }

    /**
     * Adds one row per room to llLists in server order, in place of the rows it held.
     */
    private void loadRoomList(){
        final NWGetRoomList.AboutRoom rooms = OYU.app().roomList.Rooms;
        llLists.removeAllViews();
        for (NWGetRoomList.SimpleRoom room : rooms.RoomList) {
            addOneRoom(room);
        }
    }

    private void addOneRoom( NWGetRoomList.SimpleRoom room ){
        RoomItemView roomItemView = new RoomItemView(getActivity());
        // Full width and content height, so the rows stack vertically in the LinearLayout.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        roomItemView.setLayoutParams(llp);
        roomItemView.setRoom(room);
        // Ext is appended in parentheses only when non-empty. RoomName A with Ext 2 gives A(2);
        // with an empty Ext the title is just A.
        if( Strings.isEmpty(room.Ext) ){
            roomItemView.setTitle(room.RoomName);
        }else{
            roomItemView.setTitle(room.RoomName + "("+room.Ext +")");
        }
        // All rows share one listener, which finds the room through the clicked view's tag.
        roomItemView.setIntoClickListener(intoClickListener);
        llLists.addView(roomItemView);
    }

    View.OnClickListener intoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the room stored under tag_item on the clicked view. The opened page receives
            // it under the key value.
            NWGetRoomList.SimpleRoom room = (NWGetRoomList.SimpleRoom) v.getTag(R.id.tag_item);
            HashMap<String, Object> values = Maps.newHashMap();
            values.put("value" , room);
            // Y and N both open the occupied-room view, and E opens the empty-room view. Any other
            // type fires nothing.
            switch (room.TenantType) {
                case Y:
                    eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next,
                            EventOpenManagePage.ManagePage.RoomCustomInView,values));
                    break;
                case N:
                    eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next,
                            EventOpenManagePage.ManagePage.RoomCustomInView,values));
                    break;
                case E:
                    eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next,
                            EventOpenManagePage.ManagePage.RoomEmptyView,values));
                    break;
            }
        }
    } ;

    @Override
    public void onClick(View v) {
        // Views are compared by identity. Each label opens its own page with no payload.
        if( v == tvOutside ){
            eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next,
                    EventOpenManagePage.ManagePage.Outside,null));
        }
        else if( v == tvInside ){
            eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next,
                    EventOpenManagePage.ManagePage.Inside,null));
        }
        else if( v == tvPic ){
            eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next,
                    EventOpenManagePage.ManagePage.ImageUpload,null));
        }
        else if( v == tvType ){
            eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next,
                    EventOpenManagePage.ManagePage.RoomMate,null));
        }
        else if( v == btnSubmit ){
            submit();
        }
    }
    /**
     * 返回按钮
     */
    void back(){
        // Uses the Pre animation, the same one used after a successful submit.
        eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre,
                EventOpenManagePage.ManagePage.HouseList, null));
    }

    /**
     * 提交审核
     */
    private void submit(){
        // Submits the cached house id, as the room request does, not the house field.
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        NWCommit.Req req = new NWCommit.Req(cacheUser.LoginId,OyuCache.Instance().getHouseId());
        // Uses the two-argument form of setLoading, unlike the room request. Both callbacks clear
        // it.
        setLoading(true,false);
        HouseManageLoader.with(this).saveHouse(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                setLoading(false);
                if( error != null ){
                    OYUDialogFragment.error(error , getChildFragmentManager());
                }
                else{
                    // On success, closing the dialog is what returns to the house list, so the
                    // page stays in place until the user closes it.
                    OYUDialogFragment.getInstance("提交成功",
                            "我们将尽快为你审核" ,
                            "我知道了" ,
                            "RECOMMIT_GOT")
                            .setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre,
                                            EventOpenManagePage.ManagePage.HouseList, null));
                                }
                            } )
                            .show(getChildFragmentManager(), null);
                }
            }

            @Override
            public void error(Exception error) {
                setLoading(false);
                OYUDialogFragment.error(error , getChildFragmentManager());
            }
        });
    }
}

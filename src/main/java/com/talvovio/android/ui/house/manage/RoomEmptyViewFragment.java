/*
 * Shows an empty room's details from the room object itself, with no network request, and routes
 * to edit pages. Facility ids from the room are matched against the cached in-room facility table
 * to build labelled icons in bllFac. The title and fillServerData both read currentRoom, so
 * setRoom must run before the view is built. The right title button opens the empty-room edit page
 * and submit opens the tenant edit page; each carries the room under value and this page under
 * from.
 */
package com.talvovio.android.ui.house.manage;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.entity.datatool.NWGetProperty;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.loader.NWLoader;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.utils.ZZ;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;

public class RoomEmptyViewFragment extends BaseTitleFragment implements View.OnClickListener {

    @Inject EventManager eventManager ;
    @InjectView(R.id.room_name) TextView tvRoomName;
    @InjectView(R.id.room_area) TextView tvRoomArea;
    @InjectView(R.id.room_price) TextView tvRoomPrice;
    @InjectView(R.id.room_people) TextView tvRoomPeople;
    @InjectView(R.id.room_front) TextView tvRoomFront;
    @InjectView(R.id.room_fac)  BreakLineLayout bllFac;
    @InjectView(R.id.submit) Button btnSubmit;

    @Override
    public int fromLayout() {
        return R.layout.fragment_house_man_empty_view;
    }

    @Override
    public void initButtonType(ImageButton leftButton, ImageButton rightButton) {
        // Ext is shown in parentheses even when it is empty.
        tvTitleLable.setText(currentRoom.RoomName+"("+currentRoom.Ext+")");
        leftButton.setImageResource(R.drawable.icon_back);
        btnTitleTextRight.setText("修改信息");
        btnTitleTextRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if( isLeft ){
            back();
        }else{
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("value", currentRoom);
            hashMap.put("from", EventOpenManagePage.ManagePage.RoomEmptyView);
            eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Fade,
                    EventOpenManagePage.ManagePage.RoomEmptyEdit,hashMap));
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the tenant edit page with the Next animation, then logs an analytics event.
        if( v == btnSubmit ){
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("value", currentRoom);
            hashMap.put("from", EventOpenManagePage.ManagePage.RoomEmptyView);
            eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next,
                    EventOpenManagePage.ManagePage.RoomCustomInEdit,hashMap));
            MobclickAgent.onEvent(getActivity(),"房间管理","房间已出租");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSubmit.setOnClickListener(this);
        fillServerData();
    }

    NWGetRoomList.SimpleRoom currentRoom ;
    public void setRoom( NWGetRoomList.SimpleRoom room ){
        currentRoom = room ;
        try {
            // Any exception while filling is logged instead of thrown to the caller.
            fillServerData();
        }catch ( Exception e ){
            ZZ.e(e.getLocalizedMessage());
        }
    }

    private void fillServerData(){
        CacheProperty property = OyuCache.Instance().getCacheProperty();

        tvRoomName.setText(currentRoom.RoomName);
        // Concatenating with an empty string turns each value into text. An int passed directly to
        // setText would be taken as a resource id.
        tvRoomArea.setText(currentRoom.Area + "");
        tvRoomPrice.setText(currentRoom.Price+"");
        tvRoomPeople.setText(currentRoom.MaxPeople+"");
        // Front is a code that is looked up in the cached orientation table.
        tvRoomFront.setText(property.Towards.get(currentRoom.Front));

        ArrayMap<Integer,NWGetProperty.FT> inside = property.inroom;
        // RoomFacility is parsed into the list of facility ids chosen for this room.
        ArrayList<Integer> pickIds = NWLoader.parseToArrayList(currentRoom.RoomFacility);
        ArrayList<String> texts = Lists.newArrayList() ;
        ArrayList<String> icons = Lists.newArrayList() ;
        // Output follows the table's order, not the room's. Table ids 1, 2, 3 with picks [3, 1]
        // give the name for 1 and then the name for 3. Picks absent from the table are dropped.
        for( int i =0 ; i < inside.size() ; i ++ ){
            NWGetProperty.FT ft = inside.valueAt(i);
            if( pickIds.indexOf(ft.Id) != -1){
                texts.add(ft.Name);
                icons.add(property.getIconPath(ft.Id)) ;
            }
        }
        // texts and icons are parallel lists, with each facility at the same index in both.
        UserEditViewFilter.buildImageTextLists(
                bllFac ,
                Lists.newArrayList(-1) ,
                texts ,
                icons ,
                null);
    }

    /**
     * 返回按钮
     */
    public void back(){
        // Returns to the room list page with the Pre animation.
        eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre,
                EventOpenManagePage.ManagePage.InfoGroup,null));
    }
}

/*
 * Shows the hub page of the house publishing flow, where four sections (outside facilities, inside
 * facilities, rooms, image upload) are each marked filled or unfilled and the title counts how
 * many remain. When the view is created, loadHouseList fetches the room list for the cached user
 * and house and stores it in the app-wide OYU.app().roomList, which other publish pages such as
 * InfoInsideFragment read and update. showstate then derives each section's label from that shared
 * object. Tapping a section fires EventOpenPubPage for that page, the submit button sends a commit
 * request, and back fires EventToggleHomeNavigation.
 */
package com.talvovio.android.ui.house.publish;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.manage.NWCommit;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.home.HomeFragment;
import com.talvovio.android.ui.home.event.EventHomeOpenContainer;
import com.talvovio.android.ui.home.event.EventToggleHomeNavigation;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.widget.ConnerLabel;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ParseNumberUtils;

import roboguice.event.EventManager;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class InfoGroupFragment extends BaseTitleFragment implements View.OnClickListener {
    /**
     * Each section has a clickable TextView paired with a ConnerLabel whose text and colour show
     * that section's state.
     */
    @InjectView(R.id.info_outside)      TextView tvOutside;
    @InjectView(R.id.info_outside_state)    ConnerLabel clOutside;
    @InjectView(R.id.info_inside)       TextView tvInside;
    @InjectView(R.id.info_inside_state) ConnerLabel clInside;
    @InjectView(R.id.info_room)         TextView tvRooms;
    @InjectView(R.id.info_room_state)   ConnerLabel clRooms;
    @InjectView(R.id.info_upload)       TextView tvUpload;
    @InjectView(R.id.info_upload_state) ConnerLabel clUpload;
    @InjectView(R.id.submit)            Button btnSubmit;

    @Inject EventManager eventManager;

    /**
     * Format string that receives the number of unfinished sections in showstate.
     */
    @InjectResource(R.string.pub_info_group_title) String titleStr;

    @Override
    public int fromLayout() {
        return R.layout.fragment_pub_info_group;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if(isLeft){
            back();
        }
    }

    /**
     * The room list is reloaded every time the view is created, so the labels reflect whatever the
     * other publish pages last saved.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvOutside.setOnClickListener(this);
        tvInside.setOnClickListener(this);
        tvRooms.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        loadHouseList();
    }

    /**
     * step starts at the four sections and loses one for each completed section. For example, with
     * both facility sections filled but rooms and images not, step ends at 2 and the title is
     * titleStr formatted with 2.
     */
    private void showstate(NWGetRoomList roomList){
        int step = 4;
        // A facility section counts as filled when either the system selection or the custom
        // keywords is non-empty.
        if(Strings.isEmpty(roomList.OutFacility.Sys) && Strings.isEmpty(roomList.OutFacility.Custom)){
            clOutside.setText("未填写");
            clOutside.setColor(getResources().getColor(R.color.app_red));
        }else{
            clOutside.setText("已填写");
            clOutside.setColor(getResources().getColor(R.color.app_gray));
            step --;
        }

        if(Strings.isEmpty(roomList.HouseFacility.Sys) && Strings.isEmpty(roomList.HouseFacility.Custom)){
            clInside.setText("未填写");
            clInside.setColor(getResources().getColor(R.color.app_red));
        }else{
            clInside.setText("已填写");
            clInside.setColor(getResources().getColor(R.color.app_gray));
            step --;
        }

        String apartment = roomList.Rooms.Apartment;
        // An apartment string shorter than five characters is replaced by the default "3,1,1". The
        // only caller passes OYU.app().roomList itself, so the default is also written to the
        // shared object that other pages read.
        if(apartment.length()<5){
            apartment = "3,1,1";
            OYU.app().roomList.Rooms.Apartment = apartment;
        }
        // The first comma-separated field is the bedroom count, with 3 used when it can't be
        // parsed. For "2,1,1" the count is 2.
        int bedRoomCount = ParseNumberUtils.toInteger(apartment.split(",")[0],3);
        int rooms = 0;
        // Rooms whose VerifyState is E are not counted. The section is complete only when the
        // count exactly equals the bedroom count, so both too few and too many rooms leave it
        // unfilled.
        for(NWGetRoomList.SimpleRoom room : roomList.Rooms.RoomList){
            if(room.VerifyState != ResSuccess.ResYN.E){
                rooms++;
            }
        }
        if(rooms == bedRoomCount){
            clRooms.setText("已填写");
            clRooms.setColor(getResources().getColor(R.color.app_gray));
            step--;
        }else{
            clRooms.setText("未填写");
            clRooms.setColor(getResources().getColor(R.color.app_red));
        }

        // Every image group that needs upload must contain at least one image that is not local.
        // Groups that don't need upload are skipped, and an empty group or one holding only local
        // images ends the scan as unfinished.
        boolean unfinish = false;
        for(NWGetRoomList.AboutImagesInfo aboutImagesInfo : roomList.Images){
            if(!aboutImagesInfo.needUpload()){
                continue;
            }
            if(aboutImagesInfo.Images.isEmpty()){
                unfinish = true;
                break;
            }else{
                boolean hasImage = false;
                for(NWGetRoomList.RoomImage roomImage : aboutImagesInfo.Images){
                    if(!roomImage.isLocalImage()){
                        hasImage = true;
                        break;
                    }
                }
                if(!hasImage){
                    unfinish = true;
                    break;
                }
            }
        }
        if(unfinish){
            clUpload.setText("未填写");
            clUpload.setColor(getResources().getColor(R.color.app_red));
        }else{
            clUpload.setText("已填写");
            clUpload.setColor(getResources().getColor(R.color.app_gray));
            step--;
        }

        // When all four sections are complete, step reaches 0 and a fixed completion title
        // replaces the counter.
        if(step<=0){
            tvTitleLable.setText("发布完成");
        }else {
            tvTitleLable.setText(String.format(titleStr, step));
        }
    }

    /**
     * Builds the request from the cached login id and house id and shows the loading state until
     * either callback clears it.
     */
    private void loadHouseList(){
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        String houseId = OyuCache.Instance().getHouseId();

        NWGetRoomList.Req req = new NWGetRoomList.Req(cacheUser.LoginId,houseId);
        setLoading(true);
        HouseManageLoader.with(this).getRoomList(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                setLoading(false);
                if(error != null){
                    // A server-side error arrives through success with a non-null ResError and is
                    // shown in a dialog; the labels are not updated.
                    OYUDialogFragment.error(error,getChildFragmentManager());
                }else{
                    // The parsed result is stored globally before showstate runs, so the apartment
                    // default written there lands in the same object.
                    OYU.app().roomList = OYUJSON.parseObject(success, NWGetRoomList.Res.class).Result;
                    showstate(OYU.app().roomList);
                }
            }

            @Override
            public void error(Exception error) {
                setLoading(false);
                OYUDialogFragment.error(error, getChildFragmentManager());
            }
        });
    }

    /**
     * Views are matched by identity against the injected fields; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        // house outside
        if(v == tvOutside){
            eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next, EventOpenPubPage.PublishPage.Outside,null));
        }
        // house inside
        else if(v == tvInside){
            eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next, EventOpenPubPage.PublishPage.Inside,null));
        }
        // rooms
        else if(v == tvRooms){
            eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next, EventOpenPubPage.PublishPage.RoomList,null));
        }
        // images upload
        else if(v == tvUpload){
            eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next, EventOpenPubPage.PublishPage.ImageUpload,null));
        }
        else if(v == btnSubmit){
            submit();
        }
    }

    /**
     * The commit is sent whatever the section labels show; only a returned ResError stops it.
     */
    private void submit(){
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        String houseId = OyuCache.Instance().getHouseId();
        NWCommit.Req req = new NWCommit.Req(cacheUser.LoginId,houseId);
        setLoading(true,false);
        HouseManageLoader.with(this).saveHouse(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                setLoading(false);
                if(error != null) {
                    OYUDialogFragment.error(error, getChildFragmentManager());
                }else{
                    // After a successful commit, the home container switches to the homeowners
                    // management page.
                    eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_HOMEOWNERS_MANAGE));
                }
            }

            @Override
            public void error(Exception error) {
                setLoading(false);
                OYUDialogFragment.error(error, getChildFragmentManager());
            }
        });

    }

    /**
     * Going back does not pop this fragment; it only fires an event asking the home screen to show
     * its navigation again.
     */
    public void back(){
        eventManager.fire(new EventToggleHomeNavigation(true));
    }
}

/*
 * Shows the tenant of an occupied room and routes to its edit pages. setRoom stores the room and
 * requests its tenant, and the reply's codes are turned into text through the cached property
 * tables. The title bar and the request both read currentRoom, so it has to be set before the view
 * is built. The right title button and the submit button each fire an EventOpenManagePage carrying
 * the room under value and this page under from.
 */
package com.talvovio.android.ui.house.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.entity.house.manage.NWGetTenant;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.widget.Customlabel;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class RoomCustomerViewFragment extends BaseTitleFragment implements View.OnClickListener {

    @Inject  EventManager eventManager ;
    @InjectView(R.id.user_type)  TextView tvUserType;
    @InjectView(R.id.age)  TextView tvUserAge;
    @InjectView(R.id.job)  TextView tvUserJob;
    @InjectView(R.id.submit)  Button btnSubmit;
    @InjectView(R.id.title_label)  Customlabel clTitle;
    @Override
    public int fromLayout() {
        return R.layout.fragment_house_man_custom_in ;
    }

    @Override
    public void initButtonType(ImageButton leftButton, ImageButton rightButton) {
        // The title is RoomName followed by Ext in parentheses, even when Ext is empty.
        tvTitleLable.setText(currentRoom.RoomName+"("+currentRoom.Ext+")");
        leftButton.setImageResource(R.drawable.icon_back);
        // The right text button is made visible here. Its click reaches onTitleButtonClick with
        // isLeft false.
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
            hashMap.put("from", EventOpenManagePage.ManagePage.RoomCustomInView);

            // Y opens the owner edit page and N opens the tenant edit page. Other types, such as
            // E, fire nothing.
            if( currentRoom.TenantType == ResSuccess.ResYN.Y){
                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Fade,
                        EventOpenManagePage.ManagePage.RoomHouseOwenerEdit,hashMap));
            }else if( currentRoom.TenantType == ResSuccess.ResYN.N){
                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Fade,
                        EventOpenManagePage.ManagePage.RoomCustomInEdit,hashMap));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSubmit.setOnClickListener(this);
        // Requests the tenant once the views are injected; setRoom also requests it.
        fillServerData();
    }

    NWGetRoomList.SimpleRoom currentRoom ;
    public void setRoom( NWGetRoomList.SimpleRoom room ){
        currentRoom = room ;
        // Any exception from starting the request is logged instead of reaching the caller.
        try {
            fillServerData();
        }catch ( Exception e ){
            ZZ.e(e.getLocalizedMessage());
        }
    }

    private void fillServerData() {
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        // The tenant is looked up by the room's own id, not by the cached house id.
        NWGetTenant.Req req = new NWGetTenant.Req(cacheUser.LoginId,currentRoom.RoomId);
        // No loading indicator is shown for this request, unlike on the room list page.
        HouseManageLoader.with(this).getTenant(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                if( error != null ){
                    OYUDialogFragment.error(error , getChildFragmentManager());
                }
                else{
                    ZZ.z("success ;" + success);
                    // Result of the parsed response is the tenant itself and is passed to the
                    // overload below.
                    NWGetTenant tenant = OYUJSON.parseObject(success , NWGetTenant.Res.class).Result;
                    fillServerData(tenant);
                }
            }

            @Override
            public void error(Exception error) {
                OYUDialogFragment.error(error, getChildFragmentManager());
                ZZ.z("error : "+error.getLocalizedMessage());
            }
        });
    }

    private void fillServerData( NWGetTenant tenant ){
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        // Each field shows the text stored in a cached property map under the tenant's code.
        tvUserType.setText(property.TenantsTags.get(tenant.TenantTag));
        tvUserAge.setText(property.Ages.get(tenant.Age));
        // A non-empty CustomOccupation takes priority over the occupation code. With a code of 3
        // plus custom text, the custom text is shown.
        if( Strings.isEmpty(tenant.CustomOccupation)){
            tvUserJob.setText(property.Occupations.get(tenant.Occupation));
        }else{
            tvUserJob.setText(tenant.CustomOccupation);
        }
    }

    /**
     * 返回按钮
     */
    public void back(){
        eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre,
                EventOpenManagePage.ManagePage.InfoGroup,null));
    }
    @Override
    public void onClick(View v) {
        if( v == btnSubmit ){
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("value", currentRoom);
            hashMap.put("from", EventOpenManagePage.ManagePage.RoomCustomInView);
            // Opens the empty-room edit page with the Fade animation, then logs an analytics event
            // after the page event.
            eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Fade,
                    EventOpenManagePage.ManagePage.RoomEmptyEdit,hashMap));
            MobclickAgent.onEvent(getActivity(),"房间管理","重新出租");
        }
    }
}

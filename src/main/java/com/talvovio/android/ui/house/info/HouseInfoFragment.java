/*
 * Shows one room's details. After setData supplies the room id and distance, onViewCreated builds
 * the list, the title menu and the contact button. It then calls fillData, which requests the room
 * detail and the nearby rooms in parallel and feeds both into HouseInfoAdapter. The detail result
 * is kept in roomInfo, which share, the header-image handler and the favourite toggle all read.
 * Contacting the landlord and favouriting need a cached user; without one the fragment sends the
 * user to login. Events from the adapter, the image header and dialogs arrive through RoboGuice
 * @Observes methods tied to the injected EventManager.
 */
package com.talvovio.android.ui.house.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.NWChangeFavorites;
import com.talvovio.android.network.entity.house.NWGetContact;
import com.talvovio.android.network.entity.house.NWGetDetail;
import com.talvovio.android.network.entity.house.NWGetSurrounding;
import com.talvovio.android.network.loader.HouseLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.ui.widget.ViewPhotoActivity;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.TelUtils;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.HideBottomHelp;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class HouseInfoFragment extends BaseTitleFragment implements View.OnClickListener, SnackBar.OnDismissClickListener, PopupMenu.OnMenuItemClickListener {

    LinearLayoutManager layoutManager;
    HouseInfoAdapter houseInfoAdapter = null;

    String distance;
    String roomId;
    /**
     * Set only in onRoomInfoGot, so it stays null until the detail request succeeds; share checks
     * for that.
     */
    NWGetDetail roomInfo;
    ArrayList<NWGetSurrounding> surroundingRooms;
    PopupMenu popupMenu;

    @InjectView(R.id.house_info_contact) Button btnContact;
    @InjectView(R.id.house_info_recyclerview) RecyclerView recyclerView;
    @InjectView(R.id.snack_bar) SnackBar snackBar;
    @Inject EventManager eventManager;

    /**
     * Must be called before the view is created, because onViewCreated calls fillData, which sends
     * roomId in both requests; distance is only handed to the adapter along with the detail data.
     */
    public void setData(String roomId, String distance) { // 编程接口
        this.roomId = roomId;
        this.distance = distance;
    }

    /**
     * Created in onViewCreated around the contact button; the scroll listener below forwards every
     * scroll-state change to it.
     */
    HideBottomHelp hideBottomHelp;
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            hideBottomHelp.onScrollStateChange(newState);
        }
    };

    public HouseInfoFragment() {
    }

    @Override
    public int fromLayout() {
        return R.layout.fragment_house_info;
    }

    @Override
    public void initButtonType(ImageButton btnLeft, ImageButton btnRight) {
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        // The left title button goes back; the right one shows the popup menu built in
        // onViewCreated.
        if (isLeft)
            getActivity().onBackPressed();
        else {
            popupMenu.show();
        }
    }

    private void share() {
        // Does nothing until the room details have loaded; otherwise it logs an analytics event
        // and fires EventShare with the detail's share data on the shared EventManager.
        if (roomInfo != null) {
            MobclickAgent.onEvent(getActivity(), "详情页", "分享");
            eventManager.fire(new EventShare(roomInfo.Share));
        }
    }

    @Override
    public void onClick(View v) {
        if (btnContact == v) {
            // 判断是否登陆
            CacheUser cacheUser = OyuCache.Instance().getCacheUser();
            // A logged-out user is sent to login with the contact request code; the analytics
            // event is logged in both cases.
            if (cacheUser == null)
                LoginActivity.openLogin(getActivity(), REQ_CODE_LOGIN_BY_CONTACT);
            else
                showTel();
            MobclickAgent.onEvent(getActivity(), "详情页", "联系房东");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The listener is attached before hideBottomHelp is assigned on the next line; this only
        // works because callbacks fire after the list starts scrolling.
        recyclerView.setOnScrollListener(onScrollListener);
        hideBottomHelp = new HideBottomHelp(btnContact);
        // The adapter is built here but attached to the RecyclerView only when details arrive, in
        // onRoomInfoGot.
        houseInfoAdapter = new HouseInfoAdapter(recyclerView, getActivity(), eventManager);

        btnContact.setOnClickListener(this);
        snackBar.setOnDismissClickListener(this);

        popupMenu = new PopupMenu(getActivity(), btnTitleRight);
        popupMenu.inflate(R.menu.house_info_menu);
        popupMenu.setOnMenuItemClickListener(this);
        // 通过反射强制菜单显示图标
        try {
            // Reads PopupMenu's private mPopup field to turn on icons; any failure, such as a
            // renamed field or a different type, is swallowed, and the menu then shows without
            // forced icons.
            Field popupField = popupMenu.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            MenuPopupHelper popupHelper = (MenuPopupHelper) popupField.get(popupMenu);
            popupHelper.setForceShowIcon(true);
        } catch (Exception e) {
        }

        // Requests start only after every view and listener above is ready, since their callbacks
        // touch them.
        fillData();
    }

    private void fillData() {
        // The loading state covers only the detail request; the surroundings request runs
        // alongside it without one.
        setLoading(true);
        btnTitleLeft.setImageResource(R.drawable.icon_back);
        btnTitleRight.setImageResource(R.drawable.icon_other);

        // 获取 loginId
        String loginId = null;
        // loginId stays null for guests, and the detail request is then sent with a null login id.
        CacheUser user = OyuCache.Instance().getCacheUser();
        if (user != null)
            loginId = user.LoginId;

        // 加载详情
        HouseLoader.with(this).loadHouseDetail(new NWGetDetail.Req(loginId, roomId), new NWListener() {
            @Override
            public void error(Exception error) {
                setLoading(false);
                OYUDialogFragment.error(error, getChildFragmentManager());
                ZZ.z("error : " + error.getLocalizedMessage());
            }

            @Override
            public void success(String success, ResError error) {
                setLoading(false);
                // A ResError leaves the list empty and the adapter unattached, with no dialog,
                // unlike the exception path above.
                if (error == null) {
                    onRoomInfoGot(OYUJSON.parseObject(success, NWGetDetail.Res.class));
                }
            }
        });

        // 加载周边
        HouseLoader.with(this).loadSurroundingHouse(new NWGetSurrounding.Req(roomId), new NWListener() {
            @Override
            public void error(Exception error) {
                ZZ.z("error : " + error.getLocalizedMessage());
            }

            @Override
            public void success(String success, ResError error) {
                // On a ResError, like a failed request, the page shows no nearby rooms.
                if (error == null) {
                    onSurroundingGot(OYUJSON.parseObject(success, NWGetSurrounding.Res.class));
                }
            }
        });
    }

    /**
     * Sets the title and apartment summary, then gives the adapter the detail and distance before
     * attaching it, so the first layout already has data.
     */
    public void onRoomInfoGot(NWGetDetail.Res res) {
        roomInfo = res.Result;
        tvTitleLable.setText(res.Result.RoomName);
        tvSummaryLable.setText(res.Result.Apartment);
        tvSummaryLable.setVisibility(View.VISIBLE);

        houseInfoAdapter.setData(roomInfo, distance);
        recyclerView.setAdapter(houseInfoAdapter);
    }

    /**
     * May run before or after onRoomInfoGot because the two requests are independent; the adapter
     * exists from onViewCreated either way.
     */
    public void onSurroundingGot(NWGetSurrounding.Res res) {
        ZZ.z("!!!! : " + res.toString());
        surroundingRooms = res.Result.Rooms;
        houseInfoAdapter.setSurroundingData(surroundingRooms);
    }

    // 显示电话
    private final static int REQ_CODE_LOGIN_BY_CONTACT = LoginActivity.REQ_LOGIN_STATE_CHANGE;
    /**
     * Filled by a successful contact request and read later by callLandlord when the dialog is
     * confirmed.
     */
    NWGetContact contact = null;
    /**
     * Reached from onClick only when a cached user exists, and the user.LoginId read below relies
     * on that.
     */
    public void showTel() {
        setLoading(true, false);

        // 获取loginId
        CacheUser user = OyuCache.Instance().getCacheUser();

        // 获取联系方式
        NWGetContact.Req req = new NWGetContact.Req(user.LoginId, roomId);
        HouseLoader.with(this).getContact(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                setLoading(false);
                if (error != null) { // 错误
                    OYUDialogFragment.error(error, getChildFragmentManager());
                } else {
                    contact = OYUJSON.parseObject(success, NWGetContact.Res.class).Result;
                    // The action id CallLandlord passed here is what callLandlord matches when
                    // this dialog's confirm fires its event.
                    OYUDialogFragment.getInstance("联系房东", contact.Contact, "呼叫", "CallLandlord").show(getChildFragmentManager(), null);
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
     * RoboGuice calls this for every dialog confirm event; the action id check keeps confirms from
     * other dialogs from dialling.
     */
    public void callLandlord(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
        if (Strings.equals("CallLandlord", event.actionId)) {
            TelUtils.call(getActivity(), contact.Contact);
        }
    }

    /**
     * Collects every image URL from the room detail in order and opens the photo viewer with them;
     * with two images, urls holds two strings.
     */
    public void onHeaderTap(@Observes ImageFragment.EventImageTap event) {
        ArrayList<String> urls = Lists.newArrayList();
        for (int i = 0; i < roomInfo.Images.size(); i++) {
            urls.add(roomInfo.Images.get(i).Image);
        }
        ViewPhotoActivity.openMe(getActivity(), urls);
        MobclickAgent.onEvent(getActivity(), "详情页", "大图");
    }

    /**
     * Request code for the login started from the snack bar in onClick(View, Object).
     */
    private int REQ_CODE_FOR_COLLECT = 0xD9;
    public void onCollect(@Observes HouseInfoAdapter.EventCollecRoom event) {
        MobclickAgent.onEvent(getActivity(), "详情页", "收藏");
        CacheUser user = OyuCache.Instance().getCacheUser();
        if (user == null) { // 未登录
            // The GoLogin tag ties the snack bar's button to onClick(View, Object), which opens
            // login.
            snackBar.showInfo("只有登录后才能进行收藏操作", "去登录", 10000L, true, "GoLogin");
        } else { // 已登陆
            // The request direction follows the current flag: Y asks for remove, and any other
            // value asks for add.
            NWChangeFavorites.ChangeFavorites changeType = roomInfo.IsFavarite == ResSuccess.ResYN.Y ?
                    NWChangeFavorites.ChangeFavorites.remove : NWChangeFavorites.ChangeFavorites.add;
            NWChangeFavorites.Req req = new NWChangeFavorites.Req(user.LoginId, changeType, roomInfo.RoomId);
            setLoading(true, false);
            HouseLoader.with(this).changefavorites(req, new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    setLoading(false);
                    if (error != null) { // 错误
                        OYUDialogFragment.error(error, getChildFragmentManager());
                    } else {
                        // The local flag flips only after the server accepts, so a failed request
                        // leaves it unchanged; item 0 is then rebound to show the new state.
                        roomInfo.IsFavarite = roomInfo.IsFavarite == ResSuccess.ResYN.Y ? ResSuccess.ResYN.N : ResSuccess.ResYN.Y;
                        NWChangeFavorites.Res res = OYUJSON.parseObject(success, NWChangeFavorites.Res.class);
                        houseInfoAdapter.notifyItemChanged(0);
                    }
                }

                @Override
                public void error(Exception error) {
                    setLoading(false);
                    OYUDialogFragment.error(error, getChildFragmentManager());
                }
            });
        }
    }

    @Override
    public void onClick(View v, Object tag) {
        // Only the GoLogin tag is handled; other snack bar tags do nothing.
        if (Strings.equals("GoLogin", tag)) {
            LoginActivity.openLogin(getActivity(), REQ_CODE_FOR_COLLECT);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Share goes through share(); every other item sends a CLOSE_ALL_HOUSINFO broadcast from
        // the activity.
        if (menuItem.getItemId() == R.id.share)
            share();
        else {
            Intent intent = new Intent("CLOSE_ALL_HOUSINFO");
            getActivity().sendBroadcast(intent);
        }
        // Returning false tells PopupMenu the click was not consumed here.
        return false;
    }

    /**
     * Carries the room's share data from share() to whatever observes it on the EventManager.
     */
    public static class EventShare {
        NWGetDetail.Share share;
        public EventShare(NWGetDetail.Share share) {
            this.share = share;
        }
    }

}

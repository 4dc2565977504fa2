/*
 * Shows a paged list of rooms under a banner header, loaded through HouseLoader for a location
 * kept in OyuCache. When the view is created it compares the saved location with the app's current
 * one, may ask in a dialog whether to switch city, and then calls loadIndex. loadIndex sends a
 * request for pageIndex, with or without location data. Its callbacks append banners (once) and
 * rooms to the two lists it shares with IndexListAdapter, then update hasNextPage and advance
 * pageIndex. isPageLoading and hasNextPage gate every later load, whether it comes from scrolling
 * to the end, pull to refresh or error reload. Row, favorite, landlord and banner clicks arrive as
 * RoboGuice events.
 */
package com.talvovio.android.ui.home.index;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.NWChangeFavorites;
import com.talvovio.android.network.entity.house.NWHome;
import com.talvovio.android.network.entity.house.NWSearch;
import com.talvovio.android.network.loader.HouseLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.home.HomeFragment;
import com.talvovio.android.ui.home.event.EventHomeOpenContainer;
import com.talvovio.android.ui.home.event.EventToggleHomeNavigation;
import com.talvovio.android.ui.house.info.HouseInfoActivity;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.OYUSwipeRefreshLayout;
import com.talvovio.android.ui.widget.OYUWebViewActivity;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class IndexFragment extends BaseTitleFragment implements OYUSwipeRefreshLayout.OnRefreshListener {
    @InjectView(R.id.index_page_list) RecyclerView recyclerView;
    @InjectView(R.id.swipe_to_refresh_layout)
    OYUSwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.snack_bar) SnackBar snackBar;
    @Inject EventManager eventManager;

    IndexListAdapter indexListAdapter;
    //头部展示
    ArrayList<NWHome.Banner> headerList;
    //房间列表
    ArrayList<NWSearch.Room> itemList;

    //当前分页（默认1）
    int pageIndex = 1;
    //是否正在加载
    boolean isPageLoading = false;
    //是否还有下一页
    boolean hasNextPage = true;

    LinearLayoutManager layoutManager;

    /**
     * Loads the next page when the last row is visible as scrolling changes state; loadIndex
     * itself drops the call while a page is loading or when no page is left.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Example: with a header and 10 rooms, getItemCount is 11, so only lastVisibleItem 10
            // (the last row) passes 10 > 9.
            if (lastVisibleItem > indexListAdapter.getItemCount()-2) {
                loadIndex();
            }
        }
    };

    @SuppressLint("ResourceAsColor") @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again for the same fragment instance, so paging state is reset
        // here and again below before any load starts.
        hasNextPage = true;

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setOnScrollListener(onScrollListener);

        // The adapter is given these exact list instances; the callbacks add to them and then
        // notify the adapter, so neither field may be replaced by a new list later.
        headerList = Lists.newArrayList();
        itemList = Lists.newArrayList();

        indexListAdapter = new IndexListAdapter(getChildFragmentManager(), headerList, itemList, eventManager);
        recyclerView.setAdapter(indexListAdapter);

        isPageLoading = false;
        hasNextPage = true;
        pageIndex = 1;

        swipeRefreshLayout.setColorSchemeColors(0xffd27951, 0xff4aafbb, 0xfffdb771, 0xff21486d);
        swipeRefreshLayout.setOnRefreshListener(this);
        snackBar.setOnDismissClickListener(dismissClickListener);

        // No saved location, or a saved city marked closed: the current location (possibly null)
        // becomes the default. A null default makes loadIndex use the location-free request.
        CacheLocation location = OyuCache.Instance().getDefLocation();
        if (location == null || location.IsOpen == ResSuccess.ResYN.N) {
            OyuCache.Instance().setDefLocation(OYU.app().currentLocation);
            setLoading(true, false);
            loadIndex();
        } else if (OYU.app().currentLocation != null){//已定位
            // Only a known current city that differs from the saved one and is not marked closed
            // triggers the dialog; loading then waits for onSwitchCityClick.
            if (!Strings.equals(location.CityId, OYU.app().currentLocation.CityId) && OYU.app().currentLocation.IsOpen != ResSuccess.ResYN.N){
                switchCity();
            } else {
                OyuCache.Instance().setDefLocation(OYU.app().currentLocation);
                setLoading(true, false);
                loadIndex();
            }
        }else {
            // No current location is known, so the saved location is used unchanged.
            setLoading(true, false);
            loadIndex();
        }
    }

    /**
     * The two action ids given to the dialog come back in EventOnDialogConfirm.actionId, which
     * onSwitchCityClick matches.
     */
    private void switchCity(){
        OYUDialogFragment.getInstance(
                "位置改变",
                "检测到你目前所在的城市发生改变，是否切换城市",
                OYUDialogFragment.Pair.build("取消", "SwitchCity_N"),
                OYUDialogFragment.Pair.build("切换", "SwitchCity_Y")
        ).show(getChildFragmentManager(), null);
    }

    /**
     * Every answer ends in a load, and only "SwitchCity_Y" replaces the saved location. Confirm
     * events from other dialogs carry other ids and are ignored here.
     */
    public void onSwitchCityClick(@Observes OYUDialogFragment.EventOnDialogConfirm event){
        if (Strings.equals(event.actionId, "SwitchCity_Y")){
            OyuCache.Instance().setDefLocation(OYU.app().currentLocation);
            setLoading(true, false);
            loadIndex();
        } else if(Strings.equals(event.actionId, "SwitchCity_N")){
            setLoading(true, false);
            loadIndex();
        } else if (OYUDialogFragment.EventOnDialogConfirm.EventOnDialogCancel.equals(event.actionId)){
            setLoading(true, false);
            loadIndex();
        }
    }

    /**
     * Handles answers to the request sent without a saved location.
     */
    class FalureCallback implements NWListener {
        // The page this request asks for. If a refresh has reset pageIndex meanwhile, the answer
        // is dropped and page 1 is asked for instead.
        final int page = pageIndex;
        @Override public void success(String success, ResError error) {
            // isPageLoading must be cleared before loadIndex, or the retry would return at once on
            // its guard.
            if (page != pageIndex) { isPageLoading = false; loadIndex(); return; }
            // Spinners are stopped before the error check, so an answer carrying a ResError just
            // stops loading and shows no error view.
            setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
            isPageLoading = false;
            if (error == null){
                NWHome.Result result = OYUJSON.parseObject(success, NWHome.Res.class).Result;
                // Banners are taken only while headerList is empty, so later pages and refreshes
                // never add them twice.
                if (headerList.isEmpty()) headerList.addAll(result.Banners);
                itemList.addAll(result.Rooms);
                indexListAdapter.notifyDataSetChanged();
                // Once HaveNext is not Y, loadIndex refuses further pages until onRefresh sets
                // hasNextPage back to true.
                hasNextPage = result.HaveNext == ResSuccess.ResYN.Y;
                // pageIndex advances only here, so after any failure the same page is asked for
                // again.
                pageIndex++;
            }
        }

        @Override
        public void error(Exception error) {
            // pageIndex is unchanged, so onErrorReload asks for the same page again.
            swipeRefreshLayout.setRefreshing(false);
            setLoading(false);
            setError(true, null);
            isPageLoading = false;
        }
    }

    /**
     * Handles answers to the location-based request; it works like FalureCallback except when no
     * rooms come back.
     */
    class SuccessCallback implements NWListener {
        // As in FalureCallback.
        final int page = pageIndex;
        @Override public void success(String success, ResError error) {
            if (page != pageIndex) { isPageLoading = false; loadIndex(); return; }
            setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
            isPageLoading = false;
            if (error == null){
                NWHome.Result result = OYUJSON.parseObject(success, NWHome.Res.class).Result;
                // An empty or null room list clears the saved location and calls loadIndex again,
                // which then sends the location-free request for the same pageIndex. isPageLoading
                // was already cleared above, so this call passes the guard.
                if (result.Rooms != null && !result.Rooms.isEmpty()) {
                    if (headerList.isEmpty()) headerList.addAll(result.Banners);
                    itemList.addAll(result.Rooms);
                    indexListAdapter.notifyDataSetChanged();
                    hasNextPage = result.HaveNext == ResSuccess.ResYN.Y;
                    pageIndex++;
                } else {
                    OyuCache.Instance().setDefLocation(null);
                    loadIndex();
                }
            }
        }

        @Override
        public void error(Exception error) {
            swipeRefreshLayout.setRefreshing(false);
            setLoading(false);
            setError(true, null);
            isPageLoading = false;
        }
    }

    /**
     * Only one request is in flight at a time. Each callback copies pageIndex when it is built,
     * and the callbacks advance pageIndex on success.
     */
    private void loadIndex(){
        if (isPageLoading || !hasNextPage)return;
        swipeRefreshLayout.setRefreshing(true);
        isPageLoading = true;
        CacheLocation getLocation = OyuCache.Instance().getDefLocation();
        ZZ.z("getLocation : " + getLocation);
        String loginId = "";
        CacheUser user = OyuCache.Instance().getCacheUser();
        // Without a cached user, loginId stays the empty string.
        if (user != null) loginId = user.LoginId;
        if (getLocation == null){
            // No saved location: the title and request use the fixed default location constant.
            tvTitleLable.setText("北京");
            HouseLoader.with(this).loadIndexList(
                    new NWHome.FalureReq(
                            loginId,
                            CacheLocation.DEF_LOCATION_BEIJING,
                            pageIndex
                    ),
                    new FalureCallback()
            );
        } else {
            tvTitleLable.setText(getLocation.City);
            HouseLoader.with(this).loadIndexList(
                    new NWHome.SuccessReq(
                            loginId,
                            getLocation.GoogleLat,
                            getLocation.GoogleLng,
                            getLocation.CityId,
                            pageIndex
                    ),
                    new SuccessCallback()
            );
        }
    }

    @Override
    protected void onErrorReload(String errorTag) {
        setError(false, null);
        setLoading(true, false);
        loadIndex();
    }

    /**
     * event.position is an index into itemList, because the adapter has already subtracted the
     * header row.
     */
    public void onItemClick(@Observes IndexListAdapter.EventItemClick event){
        NWSearch.Room room = itemList.get(event.position);
        switch (event.clickType){
            case 1://点击跳转详情
                HouseInfoActivity.openHouse(getActivity(), room.RoomId, room.Distance);
                // Analytics cover only the first three rooms, labelled from 1; position 0 is sent
                // as "房间1".
                if (event.position < 3){
                    MobclickAgent.onEvent(getActivity(), "首页", "房间" + (event.position + 1));
                }
                break;
            case 2://点击收藏操作
                collectRoom(room, event.position);
                break;
            case 3://点击个人详情
                UserInfoActivity.openUser(getActivity(), room.LandlordUid);
                break;

        }
    }

    /**
     * Reacts only to the "GoLogin" tag that collectRoom gives its snackbar.
     */
    SnackBar.OnDismissClickListener dismissClickListener = new SnackBar.OnDismissClickListener() {
        @Override public void onClick(View v, Object tag) {
            if (Strings.equals(tag, "GoLogin")){
                LoginActivity.openLogin(getActivity(), LoginActivity.REQ_LOGIN_STATE_CHANGE);
            }
        }
    };

    /**
     * A cached user is required; without one, a snackbar offers login for 10000 ms. The request
     * removes the favorite if the room is marked Y and adds it otherwise. On success only the
     * local flag is flipped and the rows are redrawn; the list is not reloaded.
     */
    private void collectRoom(final NWSearch.Room room, final int position){
        final CacheUser user = OyuCache.Instance().getCacheUser();
        if (user == null){
            snackBar.showInfo("只有登录后才能进行收藏操作", "去登录", 10000, true, "GoLogin");
            return;
        }
        NWChangeFavorites.ChangeFavorites changeType = room.IsFavarite == ResSuccess.ResYN.Y ?
                NWChangeFavorites.ChangeFavorites.remove :
                NWChangeFavorites.ChangeFavorites.add;
        NWChangeFavorites.Req req = new NWChangeFavorites.Req(user.LoginId, changeType, room.RoomId);
        setLoading(true, false);
        HouseLoader.with(this).changefavorites(req, new NWListener() {
            @Override
            public void success(String success, ResError error) {
                setLoading(false);
                if (error != null){
                    OYUDialogFragment.error(error, getChildFragmentManager());
                } else {
                    room.IsFavarite = room.IsFavarite == ResSuccess.ResYN.Y ? ResSuccess.ResYN.N : ResSuccess.ResYN.Y;
                    NWChangeFavorites favorites = OYUJSON.parseObject(success, NWChangeFavorites.Res.class).Result;
                    // position indexes itemList, but when there is a header the adapter row is
                    // position + 1, so both rows are refreshed to cover either layout.
                    indexListAdapter.notifyItemChanged(position);
                    indexListAdapter.notifyItemChanged(position + 1);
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
     * event.id is used as an index into headerList, and the banner's Url is opened in the web view
     * activity.
     */
    public void onHeaderClick(@Observes IndexImageFragment.EventImageTap event){
        String url = headerList.get(event.id).Url;
        OYUWebViewActivity.openUrl(getActivity(), url);
    }

    @Override public int fromLayout() {
        return R.layout.fragment_index;
    }

    /**
     * Clears only the rooms. headerList is kept, and the callbacks add banners only when it is
     * empty, so banners from the first load remain. A later page still in flight is dropped when
     * it answers, and page 1 is asked for then.
     */
    @Override public void onRefresh() {
        pageIndex = 1;
        hasNextPage = true;
        itemList.clear();
        // Notified right after clearing so the adapter does not try to bind rows for rooms that
        // are gone.
        indexListAdapter.notifyDataSetChanged();
        loadIndex();
        MobclickAgent.onEvent(getActivity(), "首页", "下拉刷新");
    }

    @Override public void onTitleButtonClick(View button, boolean isLeft) {
        // The left button sends the navigation event with open left at its default of true. The
        // right button asks the home container to open customer search.
        if (isLeft){
            eventManager.fire(new EventToggleHomeNavigation());
        } else {
            eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_CUSTOMER_SEARCH));
            MobclickAgent.onEvent(getActivity(), "首页", "放大镜");
        }
    }

    @Override public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_navigation);
        right.setImageResource(R.drawable.icon_search);
        // Until loadIndex sets the city, the title shows the saved city or the app name.
        CacheLocation location = OyuCache.Instance().getDefLocation();
        if (location == null) tvTitleLable.setText(R.string.app_name);
        else tvTitleLable.setText(location.City);
    }
}

/*
 * Shows paged room search results in a RecyclerView, driven by the search filter held on the
 * application object, and lets the user re-sort, open the filter or keyword pages, or go back.
 * Sort choices and searchPageNow reset the filter to page 1. Scrolling near the end loads the next
 * page through searchPage. Clicks on list items come back from the adapter as roboguice events and
 * open a room or landlord, or toggle a favourite, which needs a logged-in user. The rooms list is
 * shared with the adapter, and isPageLoading keeps page requests from overlapping.
 */
package com.talvovio.android.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.NWChangeFavorites;
import com.talvovio.android.network.entity.house.NWSearch;
import com.talvovio.android.network.entity.house.ReqSearchFilter;
import com.talvovio.android.network.loader.HouseLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.house.info.HouseInfoActivity;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.anim.HideBottomHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class SearchResultFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag passed both to the search request and to cancelAll in searchPageNow, so a new search can
     * drop a pending one.
     */
    static final String SEARCH_REQ = "searchReq";

    @InjectView(R.id.btnTitleLeft)
    protected ImageButton btnTitleLeft;
    @InjectView(R.id.title)
    TextView tvTitle;

    @Inject
    EventManager eventManager;

    @InjectView(R.id.search_result_list)
    RecyclerView recyclerView;
    @InjectView(R.id.search_filter_filter)
    FrameLayout flSearchFilter;
    @InjectView(R.id.search_filter_sort)
    FrameLayout flSearchSort;
    @InjectView(R.id.search_result_sort_distance)
    LinearLayout llSearchSortModeDistance;
    @InjectView(R.id.search_result_sort_def)
    LinearLayout llSearchSortModeDef;
    @InjectView(R.id.search_result_sort_price_l2t)
    LinearLayout llSearchSortModePriceL2T;
    @InjectView(R.id.search_result_sort_price_t2l)
    LinearLayout llSearchSortModePriceT2L;

    LinearLayoutManager layoutManager;

    @InjectView(R.id.search_result_filter_layer)
    LinearLayout llSearchFilterLayer;
    @InjectView(R.id.search_filter_sort_layer)
    LinearLayoutCompat llcSearchSortLayer;

    @InjectView(R.id.search_empty)
    TextView tvEmpty;

    LayoutInflater mInflater;
    /**
     * Built around the filter layer in onViewCreated and fed every scroll state change from
     * onScrollListener.
     */
    HideBottomHelp hideBottomHelp;
    /**
     * Kept because setTitle may run before the views are injected; onViewCreated applies it once
     * they exist.
     */
    String title;

    SearchResultAdapter adapter;

    /**
     * The adapter holds this same instance, so it is only cleared and appended to, never replaced,
     * and each change is followed by an adapter notify call.
     */
    ArrayList<NWSearch.Room> rooms=Lists.newArrayList();

    @Override
    public int fromLayout() {
        return R.layout.fragment_search_result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sort panel starts hidden; the sort button toggles it, and choosing a sort or
        // scrolling closes it.
        llcSearchSortLayer.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter gets eventManager so its item clicks come back here as EventItemClick in
        // onItemClick.
        adapter=new SearchResultAdapter(recyclerView,rooms,eventManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(onScrollListener);

        flSearchSort.setOnClickListener(this);
        flSearchFilter.setOnClickListener(this);
        btnTitleLeft.setOnClickListener(this);
        tvTitle.setOnClickListener(this);

        hideBottomHelp = new HideBottomHelp(llSearchFilterLayer);

        llSearchSortModeDef.setOnClickListener(sortClickListener);
        llSearchSortModeDistance.setOnClickListener(sortClickListener);
        llSearchSortModePriceL2T.setOnClickListener(sortClickListener);
        llSearchSortModePriceT2L.setOnClickListener(sortClickListener);

        tvTitle.setText(title);
    }

    /**
     * Writes the chosen SortType into the shared filter and logs an analytics event. It then
     * highlights the row, closes the panel and reloads from page 1. A click from any other view
     * keeps the old Sort but still reloads.
     */
    View.OnClickListener sortClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==llSearchSortModeDef) {
                OYU.app().searchFilter.Sort = ReqSearchFilter.SortType.T;
                MobclickAgent.onEvent(getActivity(),"列表页排序", "默认排序");
            }else if(v==llSearchSortModeDistance){
                OYU.app().searchFilter.Sort= ReqSearchFilter.SortType.D;
                MobclickAgent.onEvent(getActivity(),"列表页排序", "由近到远");
            }else if(v==llSearchSortModePriceL2T){
                OYU.app().searchFilter.Sort= ReqSearchFilter.SortType.L;
                MobclickAgent.onEvent(getActivity(),"列表页排序", "由低到高");
            }else if(v==llSearchSortModePriceT2L){
                OYU.app().searchFilter.Sort= ReqSearchFilter.SortType.H;
                MobclickAgent.onEvent(getActivity(),"列表页排序", "由高到低");
            }

            setSortType(OYU.app().searchFilter.Sort);
            searchPageNow(1);
        }
    };

    /**
     * Clears all four rows and then selects the one matching sort, so one row stays highlighted
     * for each known type. sort must not be null, because switching on a null enum throws
     * NullPointerException.
     */
    private void setSortType(ReqSearchFilter.SortType sort){
            llSearchSortModeDef.setSelected(false);
            llSearchSortModeDistance.setSelected(false);
            llSearchSortModePriceL2T.setSelected(false);
            llSearchSortModePriceT2L.setSelected(false);

            switch (sort){
                case T:
                    llSearchSortModeDef.setSelected(true);
                    break;
                case D:
                    llSearchSortModeDistance.setSelected(true);
                    break;
                case L:
                    llSearchSortModePriceL2T.setSelected(true);
                    break;
                case H:
                    llSearchSortModePriceT2L.setSelected(true);
                    break;

            }

        if(llcSearchSortLayer.getVisibility()==View.VISIBLE)
            llcSearchSortLayer.setVisibility(View.GONE);
    }

    /**
     * The filter button and the title fire EventOpenPage with Result as the page being left, so
     * the host can show the filter or keyword page.
     */
    @Override
    public void onClick(View v) {
        if (v == flSearchSort) {
            if (llcSearchSortLayer.getVisibility() == View.VISIBLE)
                llcSearchSortLayer.setVisibility(View.GONE);
            else
                llcSearchSortLayer.setVisibility(View.VISIBLE);

        } else if (v == flSearchFilter) {
            eventManager.fire(new HomeSearchFragment.EventOpenPage(HomeSearchFragment.EventOpenPage.Page.Filter, HomeSearchFragment.EventOpenPage.Page.Result, ""));
        } else if (v == btnTitleLeft) {
            back();
        } else if (v == tvTitle) {
            eventManager.fire(new HomeSearchFragment.EventOpenPage(HomeSearchFragment.EventOpenPage.Page.Keyword, HomeSearchFragment.EventOpenPage.Page.Result, ""));
        }
    }



    /**
     * event.position indexes rooms directly, so it must be below rooms.size(). clickType 1 opens
     * the room with its distance, 2 toggles the favourite, 3 opens the landlord, and any other
     * value is ignored.
     */
    public void onItemClick(@Observes SearchResultAdapter.EventItemClick event){
        NWSearch.Room room=rooms.get(event.position);

        switch (event.clickType){
            case 1://common click
                HouseInfoActivity.openHouse(getActivity(), room.RoomId, room.Distance);
                break;
            case 2://collect

                collectRoom(room,event.position);
                MobclickAgent.onEvent(getActivity(),"列表页排序", "收藏");

                break;
            case 3://user center
                UserInfoActivity.openUser(getActivity(), room.LandlordUid);
                break;
        }
    }

    OYUDialogFragment oyuDialogFragment=null;
    /**
     * With no cached user, shows a dialog whose confirm action GO_LOGIN is handled in onDialog.
     * Otherwise it sends remove when the room is already a favourite (Y) and add in every other
     * case, with the loading state shown until a callback arrives.
     */
    private void collectRoom(final NWSearch.Room room,final int position){
        CacheUser user= OyuCache.Instance().getCacheUser();
        if(user==null){
            oyuDialogFragment= OYUDialogFragment.getInstance("只有登录后才能进行收藏操作",null,"去登录","GO_LOGIN");
            oyuDialogFragment.show(getChildFragmentManager(),null);
        }else{

            NWChangeFavorites.ChangeFavorites changeFavorite= room.IsFavarite==ResSuccess.ResYN.Y? NWChangeFavorites.ChangeFavorites.remove: NWChangeFavorites.ChangeFavorites.add;

            NWChangeFavorites.Req req=new NWChangeFavorites.Req(user.LoginId, changeFavorite,room.RoomId);
            setLoading(true,false);

            HouseLoader.with(this).changefavorites(req, new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    setLoading(false);
                    // Both a server error and a transport failure clear the loading state and show
                    // a dialog, leaving the room's flag unchanged.
                    if(error!=null){
                        OYUDialogFragment.error(error,getChildFragmentManager());
                    }else{
                        // The local flag flips only after the server confirms, so the list matches
                        // the server. For example, Y becomes N after a successful remove.
                        room.IsFavarite=room.IsFavarite== ResSuccess.ResYN.Y? ResSuccess.ResYN.N: ResSuccess.ResYN.Y;
                        NWChangeFavorites.Res res= OYUJSON.parseObject(success, NWChangeFavorites.Res.class);
                        NWChangeFavorites fav=res.Result;

                        // Redraws the changed row so its favourite mark reflects the new flag.
                        adapter.notifyItemChanged(position);
                        adapter.notifyItemChanged(position+1);
                    }
                }

                @Override
                public void error(Exception error) {
                    setLoading(false);
                    OYUDialogFragment.error(error,getChildFragmentManager());
                }
            });

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Only the GO_LOGIN confirmation raised in collectRoom leads to login here; other dialog
     * actions are ignored.
     */
    public void onDialog(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
        if (Strings.equals(event.actionId, "GO_LOGIN")) {
            LoginActivity.openLogin(getActivity(), LoginActivity.REQ_LOGIN_STATE_CHANGE);
        }
    }



    /**
     * Runs on scroll state changes, not on every scrolled pixel, so the next page is checked only
     * when the scroll state changes.
     */
    RecyclerView.OnScrollListener onScrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Any scroll closes an open sort panel.
            if(llcSearchSortLayer.getVisibility()==View.VISIBLE)
                llcSearchSortLayer.setVisibility(View.GONE);

            hideBottomHelp.onScrollStateChange(newState);

            // load the next page when the end of the list is near
            int last=layoutManager.findLastVisibleItemPosition();
            // Example: with 20 items, a last visible position of 19 is greater than 18, so page
            // Page+1 is requested. searchPage drops the call while a request is pending.
            if(last>adapter.getItemCount()-2)
                searchPage(OYU.app().searchFilter.Page+1);
        }
    };

    /**
     * Starts a fresh search at index. It syncs the sort highlight, shows the distance sort only
     * for filter Type 1 or 2, and cancels the pending search. It also clears isPageLoading,
     * because the cancelled request might otherwise leave it set and block searchPage.
     */
    public void searchPageNow(int index) {
        setSortType(OYU.app().searchFilter.Sort);
        if (OYU.app().searchFilter.Type == 1
                || OYU.app().searchFilter.Type == 2)
            llSearchSortModeDistance.setVisibility(View.VISIBLE);
        else
            llSearchSortModeDistance.setVisibility(View.GONE);

        Ion.getDefault(getActivity()).cancelAll(SEARCH_REQ);
        isPageLoading=false;
        searchPage(index);
    }

    /**
     * True from the start of a request until its success or error callback, so scroll-triggered
     * loads cannot overlap.
     */
    boolean isPageLoading;
    private void searchPage(final int index){
        if(isPageLoading==false){

            if(llSearchSortModeDistance!=null){
                if (OYU.app().searchFilter.Type == 1
                        || OYU.app().searchFilter.Type == 2)
                    llSearchSortModeDistance.setVisibility(View.VISIBLE);
                else
                    llSearchSortModeDistance.setVisibility(View.GONE);
            }


            isPageLoading=true;
            // Written into the shared filter before the request so that the next scroll asks for
            // Page+1 of this page.
            OYU.app().searchFilter.Page=index;
            HouseLoader.with(this).search(SEARCH_REQ,OYU.app().searchFilter, new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    isPageLoading=false;
                    // A server-side error clears the loading flag, leaves the list unchanged and
                    // is shown, like a transport failure.
                    if(error!=null){
                        OYUDialogFragment.error(error,getChildFragmentManager());
                    }else{
                        NWSearch.Res res= OYUJSON.parseObject(success, NWSearch.Res.class);
                        NWSearch search=res.Result;

                        // Page 1 replaces the list, and later pages append to it.
                        if(index==1)
                            rooms.clear();

                        rooms.addAll(search.Rooms);
                        // The empty text depends on the whole list, not on this page: an empty
                        // later page keeps it hidden while earlier rooms remain.
                        tvEmpty.setVisibility(View.GONE);
                        if(rooms.isEmpty()){
                            tvEmpty.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();

                        // Returns to the top for a fresh search; appended pages keep the current
                        // scroll position.
                        if(index==1)
                            layoutManager.scrollToPositionWithOffset(0,0);
                    }
                }

                @Override
                public void error(Exception error) {
                    // A failure leaves rooms unchanged and clears the flag so the next scroll can
                    // retry the same page.
                    OYUDialogFragment.error(error,getChildFragmentManager());
                    isPageLoading=false;
                }
            });
        }
    }

    /**
     * Updates only the title, and only when a mix is present; the list is not reloaded here.
     */
    public void handleOnKeyWordInput(@Observes SearchKeywordFragment.EventOnKeyWordInput event) {
        if (event.mix != null)
            tvTitle.setText(event.mix.Name);
    }

    /**
     * Stores the title for onViewCreated and also sets it now when the view already exists.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    /**
     * Asks the host to switch to the Home page, with Result as the page being left.
     */
    public void back() {
        eventManager.fire(new HomeSearchFragment.EventOpenPage(HomeSearchFragment.EventOpenPage.Page.Home, HomeSearchFragment.EventOpenPage.Page.Result, ""));
    }
}

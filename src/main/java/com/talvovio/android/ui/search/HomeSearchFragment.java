/*
 * Hosts the home search flow as five child pages stacked in one container and moves between them
 * by showing and hiding them; only the filter page is ever replaced. Each observed event (the
 * filter page's submit, a city pick, a keyword pick) becomes one child transaction plus updates to
 * the app-wide search filter that the child pages read and write. That filter is rebuilt when the
 * view is created and when results close back to home. popBackStack lets a caller pass a back
 * press to the top visible child and learn whether it was taken.
 */
package com.talvovio.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.entity.datatool.BasicGetCity;
import com.talvovio.android.network.entity.house.ReqSearchFilter;
import com.talvovio.android.ui.house.publish.CityListFragment;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.util.Strings;

public class HomeSearchFragment extends BaseFragment {

    SearchFragment searchFragment;
    CityListFragment cityListFragment;
    SearchResultFragment searchResultFragment;
    SearchFilterFragment searchFilterFragment;
    SearchKeywordFragment searchKeywordFragment;

    @Inject
    EventManager eventManager;


    @Override
    public int fromLayout() {
        return R.layout.fragment_home_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Five children are created each time the view is created; a view made again keeps the ones
        // the child fragment manager still holds instead (below). The handlers below use these
        // fields, so they rely on onViewCreated having run first.
        searchFragment = new SearchFragment();
        cityListFragment = new CityListFragment();
        searchResultFragment = new SearchResultFragment();
        searchFilterFragment = new SearchFilterFragment();
        searchKeywordFragment = new SearchKeywordFragment();

        String loginId = "";
        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
        if (cacheUser != null) {
            loginId = cacheUser.LoginId;
        }
        // A fresh filter on Beijing's default location replaces any earlier one each time the view
        // is created. With no cached user it gets an empty login id. This runs before the check
        // below, so a view made again also starts from a new filter even though its children are
        // kept.
        OYU.app().searchFilter = new ReqSearchFilter(loginId, String.valueOf(CacheLocation.DEF_LOCATION_BEIJING));
        // A view made again (from the back stack or from saved state) finds the earlier children
        // still held: the fields are pointed at them and none is added twice.
        if (getChildFragmentManager().findFragmentById(R.id.container) != null) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                // Matching is by type: a kind the manager holds replaces the fresh instance, and a
                // kind it lacks keeps the new one, which is never added.
                if (child instanceof SearchFragment) searchFragment = (SearchFragment) child;
                if (child instanceof CityListFragment) cityListFragment = (CityListFragment) child;
                if (child instanceof SearchResultFragment) searchResultFragment = (SearchResultFragment) child;
                if (child instanceof SearchFilterFragment) searchFilterFragment = (SearchFilterFragment) child;
                if (child instanceof SearchKeywordFragment) searchKeywordFragment = (SearchKeywordFragment) child;
            }
            return;
        }
        // Only the search page starts visible. The other four are added hidden, so later events
        // just show or hide them and each keeps its state between visits.
        getChildFragmentManager().beginTransaction()
                .add(R.id.container, searchFragment)
                .add(R.id.container, cityListFragment).hide(cityListFragment)
                .add(R.id.container, searchResultFragment).hide(searchResultFragment)
                .add(R.id.container, searchFilterFragment).hide(searchFilterFragment)
                .add(R.id.container, searchKeywordFragment).hide(searchKeywordFragment)
                .commitAllowingStateLoss();
    }


    /**
     * Home返回false，
     * 功能页返回回Home
     *
     * @return 返回是否消耗此事件
     */
    public boolean popBackStack() {
        boolean consume = true;

        // Checked in reverse of the order the pages were first added. So with results and the
        // keyword page both visible, only searchKeywordFragment.back() runs and true is returned.
        if (searchKeywordFragment.isVisible()) {
            searchKeywordFragment.back();
        } else if (searchFilterFragment.isVisible()) {
            searchFilterFragment.back();
        } else if (searchResultFragment.isVisible()) {
            searchResultFragment.back();
        } else if (cityListFragment.isVisible()) {
            cityListFragment.back();
        } else {//Home页
            // Only the search page is showing, so false leaves the back press to the caller.
            consume = false;
        }
        return consume;
    }


    /**
     * page is the page to show and close is the page being left; each case commits one child
     * transaction. Where a page slides in, hold is the exit animation so what lies underneath
     * stays still; where a page leaves, hold is the enter animation instead.
     */
    public void onOpenPage(@Observes EventOpenPage event) {
        switch (event.page) {
            case City:
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_from_right_in, R.anim.hold)
                        .show(cityListFragment)
                        .commit();
                break;
            case Filter:
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_from_bottom_in, R.anim.hold)
                        .show(searchFilterFragment)
                        .commit();
                break;
            case Keyword:
                // The keyword page gets the filter's current city first. close then sets the slide
                // direction: from the right over home or from the bottom over results. Any other
                // close value shows nothing.
                searchKeywordFragment.setData(OYU.app().searchFilter.CityId, true);
                //在什么页面显示Keyword就由谁关闭
                if (event.close == EventOpenPage.Page.Home) {
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_from_right_in, R.anim.hold)
                            .show(searchKeywordFragment)
                            .commit();
                } else if (event.close == EventOpenPage.Page.Result) {
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_from_bottom_in, R.anim.hold)
                            .show(searchKeywordFragment)
                            .commit();
                }
                break;
            case Result:
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // From Home the result page slides in and takes the event's title. From Filter or
                // Keyword, that page slides down and out while results show beneath with their
                // title unchanged.
                switch (event.close) {
                    case Home:
                        fragmentTransaction.setCustomAnimations(R.anim.slide_from_right_in, R.anim.hold)
                                .show(searchResultFragment)
                                .commit();
                        searchResultFragment.setTitle(event.title);
                        break;
                    case Filter:
                        fragmentTransaction.setCustomAnimations(R.anim.hold, R.anim.slide_to_bottom_out)
                                .show(searchResultFragment)
                                .hide(searchFilterFragment)
                                .commit();
                        break;
                    case Keyword:
                        fragmentTransaction.setCustomAnimations(R.anim.hold, R.anim.slide_to_bottom_out)
                                .show(searchResultFragment)
                                .hide(searchKeywordFragment)
                                .commit();
                        break;
                }
                if (!Strings.equals(event.title, "NO_SEARCH")) {//no research when change keyword but no search
                    // Any other title, the empty one included, restarts the search at page 1.
                    // commit only schedules the transaction, so this call can run before the page
                    // is on screen.
                    searchResultFragment.searchPageNow(1);
                }
                break;
            case Home:
                FragmentTransaction hideTransaction = getChildFragmentManager().beginTransaction();

                // Every close back to home slides out to the right. Only City, Keyword and Result
                // add a step, so other close values commit an empty transaction.
                hideTransaction.setCustomAnimations(R.anim.hold, R.anim.slide_to_right_out);
                switch (event.close) {
                    case City:
                        hideTransaction.hide(cityListFragment);
                        break;
                    case Keyword:
                        hideTransaction.hide(searchKeywordFragment);
                        break;
                    case Result:
                        CacheUser cacheUser = OyuCache.Instance().getCacheUser();
                        String loginId = "";
                        if (cacheUser != null) {
                            loginId = cacheUser.LoginId;
                        }
                        //清楚之前的状态
                        OYU.app().searchFilter = new ReqSearchFilter(loginId, searchFragment.selectCityId);
                        searchFragment.clearKeyword();
                        searchKeywordFragment.clearSelect();

                        hideTransaction.hide(searchResultFragment);
                        // The filter pages write to the filter they were made with: new pages for the new filter.
                        hideTransaction.remove(searchFilterFragment);
                        // The field points at the new page at once, so a later Filter event shows
                        // it; it is added hidden in the same transaction that removes the old one.
                        searchFilterFragment = new SearchFilterFragment();
                        hideTransaction.add(R.id.container, searchFilterFragment).hide(searchFilterFragment);
                        break;
                }
                hideTransaction.commitAllowingStateLoss();
                break;
        }

    }

    /**
     * A null city just closes the city page. Otherwise the keyword page (when present) and the
     * shared filter both move to the new city id first. The close goes through onOpenPage directly
     * rather than through the event manager.
     */
    public void onCityPick(@Observes EventPickCity event) {
        //Home页才会调用CityPick事件 所以可以保证现实关闭City的就是home
        if (event.city != null) {
            if (searchKeywordFragment != null) {
                searchKeywordFragment.switchCity(event.city.Id);
            }
            OYU.app().searchFilter.CityId = event.city.Id;
        }

        onOpenPage(new EventOpenPage(EventOpenPage.Page.Home, EventOpenPage.Page.City, ""));

    }

    public void onKeywordPick(@Observes SearchKeywordFragment.EventOnKeyWordInput event) {
        // A null mix means no suggestion was picked. Over results, the keyword page closes with
        // the NO_SEARCH title so no new search runs; otherwise it closes back to home.
        if (event.mix == null) {
            if (searchResultFragment.isVisible()) {
                onOpenPage(new EventOpenPage(EventOpenPage.Page.Result, EventOpenPage.Page.Keyword, "NO_SEARCH"));
            } else {
                onOpenPage(new EventOpenPage(EventOpenPage.Page.Home, EventOpenPage.Page.Keyword, ""));
            }
        } else {

            // Each suggestion Type code sets a filter Type and the id field that type uses, and
            // KeyWord takes the suggestion's name. Example: code 12 gives Type 3 and copies
            // LineId. Codes 14 and 10 both write BoroughId, from CommunityId and BoroughId
            // respectively. An unlisted code leaves Type and KeyWord as they were.
            switch (event.mix.Type) {
                case 13:
                    OYU.app().searchFilter.Type = 2;
                    OYU.app().searchFilter.GoogleLat = event.mix.GoogleLat;
                    OYU.app().searchFilter.GoogleLng = event.mix.GoogleLng;
                    OYU.app().searchFilter.KeyWord = event.mix.Name;
                    break;
                case 12:
                    OYU.app().searchFilter.Type = 3;
                    OYU.app().searchFilter.LineId = event.mix.LineId;
                    OYU.app().searchFilter.KeyWord = event.mix.Name;
                    break;
                case 11:
                    OYU.app().searchFilter.Type = 4;
                    OYU.app().searchFilter.DistrictId = event.mix.DistrictId;
                    OYU.app().searchFilter.KeyWord = event.mix.Name;
                    break;
                case 14:
                    OYU.app().searchFilter.Type = 5;
                    OYU.app().searchFilter.BoroughId = event.mix.CommunityId;
                    OYU.app().searchFilter.KeyWord = event.mix.Name;
                    break;
                case 10:
                    OYU.app().searchFilter.Type = 6;
                    OYU.app().searchFilter.BoroughId = event.mix.BoroughId;
                    OYU.app().searchFilter.KeyWord = event.mix.Name;
                    break;
                case 0:
                    OYU.app().searchFilter.Type = 7;
                    OYU.app().searchFilter.KeyWord = event.mix.Name;
                    break;
            }
            // Page resets to 1 for every picked suggestion, unlisted codes included.
            OYU.app().searchFilter.Page = 1;

            // Over results, the empty title makes onOpenPage search again at page 1; otherwise the
            // keyword page closes to home with no search run.
            if (searchResultFragment.isVisible()) {
                onOpenPage(new EventOpenPage(EventOpenPage.Page.Result, EventOpenPage.Page.Keyword, ""));
            } else {
                onOpenPage(new EventOpenPage(EventOpenPage.Page.Home, EventOpenPage.Page.Keyword, ""));
            }
        }

    }


    /**
     * Carries the page to show, the page being left and a title. The title is shown on the result
     * page when it opens from home, and the value NO_SEARCH skips the new search.
     */
    static class EventOpenPage {
        Page page;
        String title;
        Page close;

        public EventOpenPage(Page page, Page close, String title) {
            this.page = page;
            this.title = title;
            this.close = close;
        }

        enum Page {
            Result, City, Keyword, Filter, Home
        }
    }

    /**
     * city may be null, in which case onCityPick only closes the city page.
     */
    public static class EventPickCity {
        public BasicGetCity.City city;

        public EventPickCity(BasicGetCity.City city) {
            this.city = city;
        }
    }
}

/*
 * Checks the results page of the search section: price sorting, paging, opening a room and its
 * landlord, favourites before and after login, and the filter page. Most tests start from
 * searchAll, which searches with no keyword and waits for the first page. Every later reload is
 * read through searchResults, which waits until isPageLoading is false and returns the row
 * summaries joined with '|'. Checks on order therefore compare indexOf positions in that string.
 * Which rooms the filter tests expect follows from the data the test server holds.
 */
package com.talvovio.android.ui.search;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.ui.house.info.HouseInfoActivity;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.user.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest extends SearchTestBase {

    /** Beijing, no keyword: the four rooms on offer there. */
    HomeSearchFragment searchAll() throws Exception {
        // setUpSearch has cleared the cached location and range, so this search runs with a plain
        // filter. The summaries it returns are dropped here, and callers read them again when they
        // need them.
        HomeSearchFragment hs = openSearch();
        hs.searchFragment.btnSearch.performClick();
        searchResults(hs);
        return hs;
    }

    @Test
    public void sortByPriceUpAndDown() throws Exception {
        HomeSearchFragment hs = searchAll();
        SearchResultFragment page = hs.searchResultFragment;
        // A search without a station keeps the distance sort option hidden.
        assertEquals(View.GONE, page.llSearchSortModeDistance.getVisibility());

        page.flSearchSort.performClick();
        // Each sort choice reloads the list. For price low to high, the cheaper 次卧望京花园 must come
        // before 北卧华清嘉园, which must come before 主卧国贸公寓.
        page.llSearchSortModePriceL2T.performClick();
        String rows = searchResults(hs);
        assertTrue(rows, rows.indexOf("次卧望京花园") < rows.indexOf("北卧华清嘉园")
                && rows.indexOf("北卧华清嘉园") < rows.indexOf("主卧国贸公寓"));

        page.flSearchSort.performClick();
        page.llSearchSortModePriceT2L.performClick();
        rows = searchResults(hs);
        assertTrue(rows, rows.indexOf("主卧国贸公寓") < rows.indexOf("北卧华清嘉园")
                && rows.indexOf("北卧华清嘉园") < rows.indexOf("次卧望京花园"));
        // The mode picked last stays marked as selected in the sort menu.
        assertTrue(page.llSearchSortModePriceT2L.isSelected());
    }

    @Test
    public void scrollToTheEndAsksForTheNextPage() throws Exception {
        HomeSearchFragment hs = searchAll();
        RecyclerView list = hs.searchResultFragment.recyclerView;
        String rows = results(hs);

        // Calls the listener directly with SCROLL_STATE_IDLE, as if scrolling had stopped at the
        // end. That makes the shared filter ask for page 2.
        hs.searchResultFragment.onScrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, OYU.app().searchFilter.Page);
        // After that page loads, the shown summaries must be unchanged.
        assertEquals(rows, searchResults(hs));
    }

    @Test
    public void rowOpensTheRoomAndAvatarTheLandlord() throws Exception {
        HomeSearchFragment hs = searchAll();
        // firstRow lays the list out first, so child 0 is a bound row.
        View row = firstRow(hs);

        row.performClick();
        // getNextStartedActivity hands back each started intent only once, so each check reads the
        // activity opened by the click just before it.
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(HouseInfoActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(hs.searchResultFragment.rooms.get(0).RoomId, room.getStringExtra("roomId"));

        // The avatar inside the same row opens the user page rather than the room.
        row.findViewById(R.id.index_list_info_user_img).performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
    }

    @Test
    public void heartAsksForLoginThenAddsTheFavourite() throws Exception {
        final HomeSearchFragment hs = searchAll();
        // setUpSearch has cleared the cached user, so the heart shows a dialog instead of sending
        // a favourite request.
        firstRow(hs).findViewById(R.id.index_list_collect).performClick();
        idle();
        View dialog = SearchHomeTest.dialog(hs.searchResultFragment).getView();
        assertTrue(text(dialog, "只有登录后才能进行收藏操作") != null);
        click(dialog, "去登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // login caches a real login id, so this second tap takes the logged-in path. The test then
        // polls the first room's IsFavarite flag until it turns to Y.
        login();
        String roomId = hs.searchResultFragment.rooms.get(0).RoomId;
        firstRow(hs).findViewById(R.id.index_list_collect).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hs.searchResultFragment.rooms.get(0).IsFavarite == ResSuccess.ResYN.Y;
            }
        });
        String loginId = OyuCache.Instance().getCacheUser().LoginId;
        // Searches the server again with that login id to confirm that the favourite was stored
        // there and not only in the list. Spaces are stripped so that both "IsFavarite": "Y" and
        // "IsFavarite":"Y" match.
        String res = call("house.search", "{\"LoginId\":\"" + loginId + "\",\"CityId\":\"1101\",\"Page\":1}");
        assertTrue(res, res.contains("\"RoomId\":\"" + roomId + "\"") && res.replace(" ", "").contains("\"IsFavarite\":\"Y\""));
    }

    @Test
    public void priceAndPeopleFiltersNarrowTheSearch() throws Exception {
        HomeSearchFragment hs = searchAll();
        hs.searchResultFragment.flSearchFilter.performClick();
        idle();
        assertTrue(hs.searchFilterFragment.isVisible());
        View base = hs.searchFilterFragment.getView();
        ((EditText) base.findViewById(R.id.price_start)).setText("3000");
        ((EditText) base.findViewById(R.id.price_to)).setText("4000");
        // A price of 3000 to 4000 plus one more person leaves only 主卧望京花园 among the four rooms.
        base.findViewById(R.id.count_plus).performClick();
        base.findViewById(R.id.submit).performClick();

        String rows = searchResults(hs);
        assertTrue(rows, rows.contains("主卧望京花园") && !rows.contains("北卧华清嘉园") && !rows.contains("主卧国贸公寓")
                && !rows.contains("次卧望京花园"));
    }

    @Test
    public void searchThatFindsNothingSaysSo() throws Exception {
        HomeSearchFragment hs = searchAll();
        // tvEmpty stays hidden while there are rows to show.
        assertEquals(View.GONE, hs.searchResultFragment.tvEmpty.getVisibility());
        hs.searchResultFragment.flSearchFilter.performClick();
        idle();
        View base = hs.searchFilterFragment.getView();
        ((EditText) base.findViewById(R.id.price_start)).setText("1");
        ((EditText) base.findViewById(R.id.price_to)).setText("100");
        base.findViewById(R.id.submit).performClick();

        // A price of 1 to 100 matches no room. rows then joins nothing into "", and the empty text
        // is shown.
        assertEquals("", searchResults(hs));
        assertEquals(View.VISIBLE, hs.searchResultFragment.tvEmpty.getVisibility());
    }

    @Test
    public void sexFilterWorksAfterReturningHome() throws Exception {
        HomeSearchFragment hs = searchAll();
        hs.searchResultFragment.flSearchFilter.performClick();
        idle();
        // Goes back out of the filter page and the results page with their own back buttons, then
        // searches again. The roommate filter must still work on this second results page.
        hs.searchFilterFragment.getView().findViewById(R.id.btnTitleLeft).performClick();
        idle();
        hs.searchResultFragment.btnTitleLeft.performClick();
        idle();
        hs.searchFragment.btnSearch.performClick();
        searchResults(hs);

        hs.searchResultFragment.flSearchFilter.performClick();
        idle();
        hs.searchFilterFragment.tvRoommate.performClick();
        idle();
        View roommate = hs.searchFilterFragment.getView();
        // No submit is pressed; the sex choice alone must reload the list with only the two rooms
        // that fit.
        roommate.findViewById(R.id.sex_female).performClick();

        String rows = searchResults(hs);
        assertTrue(rows, rows.contains("北卧华清嘉园") && rows.contains("主卧国贸公寓") && !rows.contains("望京花园"));
    }

    @Test
    public void filterPagesOpenWhenTheFilterHoldsAnUnknownId() throws Exception {
        HomeSearchFragment hs = searchAll();
        // The id 99 sits among known ids. Opening the filter page must still work, and each
        // selected-text field lists only the known names, each followed by "，". For "99,2" that is
        // just 摄影.
        OYU.app().searchFilter.RoomFacility = "1,99";
        OYU.app().searchFilter.Hobby = "99,2";
        hs.searchResultFragment.flSearchFilter.performClick();
        idle();

        View filter = hs.searchFilterFragment.getView();
        assertEquals("床，", ((TextView) filter.findViewById(R.id.inroom_selected_text)).getText().toString());
        assertEquals("摄影，", ((TextView) filter.findViewById(R.id.hobby_selected_text)).getText().toString());
    }

    @Test
    public void filterRowsBoundAgainKeepPricesAndCount() {
        // Builds the filter adapter on its own, outside any fragment. View types 0 and 1 give the
        // price holder and the count holder.
        RecyclerView list = new RecyclerView(OYU.app());
        list.setLayoutManager(new LinearLayoutManager(OYU.app()));
        SearchFilterAdapter adapter = new SearchFilterAdapter(list);
        SearchFilterAdapter.PriceHolder price = (SearchFilterAdapter.PriceHolder) adapter.createViewHolder(list, 0);
        SearchFilterAdapter.CountHolder count = (SearchFilterAdapter.CountHolder) adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(price, 0);
        adapter.bindViewHolder(count, 1);
        price.etPriceStart.setText("3000");
        price.etPriceTo.setText("4000");
        count.ivPlus.performClick();
        // Two plus taps from the starting count give the 3 checked below.
        count.ivPlus.performClick();

        // scrolled away and back: the same rows are bound again
        adapter.bindViewHolder(price, 0);
        adapter.bindViewHolder(count, 1);
        // Binding again must keep the typed price, the parsed priceTo value of 4000, and the
        // count.
        assertEquals("3000", price.etPriceStart.getText().toString());
        assertEquals(4000, adapter.priceTo);
        assertEquals("3", count.tvCount.getText().toString());
    }

    /**
     * results lays the list out before child 0 is read. With no rows, getChildAt(0) returns null.
     */
    static View firstRow(HomeSearchFragment hs) {
        results(hs);
        return hs.searchResultFragment.recyclerView.getChildAt(0);
    }
}

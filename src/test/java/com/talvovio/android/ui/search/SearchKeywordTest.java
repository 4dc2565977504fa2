/*
 * Drives the keyword page of the search section and checks what each way of choosing a keyword
 * searches for. Each test opens the search home through the shared base, waits for the cached
 * range, and taps into the keyword page. From there it types text, picks from the history, or
 * walks the line and district picker, then presses search and checks which room summaries the
 * results page lists. The helpers chain in a fixed order: openKeyword, then pick, then clickRow.
 * Tests that change the cached default location or history do so before openKeyword, because the
 * pages read them when they are built.
 */
package com.talvovio.android.ui.search;

import android.view.View;
import android.widget.ListView;

import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.CacheRange;
import com.talvovio.android.data.CacheSearchHistory;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.datatool.BasicSuggest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchKeywordTest extends SearchTestBase {

    /**
     * Returns the search home with its keyword page shown. The picker reads the cached range, so
     * tapping in before the range has arrived would leave the pick lists without rows.
     */
    HomeSearchFragment openKeyword() throws Exception {
        HomeSearchFragment hs = openSearch();
        // The keyword page loads its range as it is made; a user taps the row after that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return OyuCache.Instance().getCacheRange() != null;
            }
        });
        hs.searchFragment.llKeyword.performClick();
        idle();
        assertTrue(hs.searchKeywordFragment.isVisible());
        return hs;
    }

    @Test
    public void typedTextSuggestsAndASuggestionIsSearched() throws Exception {
        final HomeSearchFragment hs = openKeyword();
        final SearchKeywordFragment page = hs.searchKeywordFragment;
        page.etSearchText.performClick();
        // Typing sends suggest requests that answer asynchronously from the test server, so the
        // test polls until the business-zone row appears instead of asserting at once.
        page.etSearchText.setText("望京");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(page.llcHistoryList, "望京 - 商圈") != null;
            }
        });
        assertTrue(text(page.llcHistoryList, "望京花园 - 小区") != null);

        // Picking a suggestion writes its bare name, without the " - 商圈" suffix, into the search
        // home's keyword field.
        click(page.llcHistoryList, "望京 - 商圈");
        assertEquals("望京", hs.searchFragment.tvKeyword.getText().toString());
        hs.searchFragment.btnSearch.performClick();
        String rows = searchResults(hs);
        // A business-zone keyword must narrow the results to rooms in that area, so a room
        // elsewhere must be absent from the joined summaries.
        assertTrue(rows, rows.contains("望京花园") && !rows.contains("国贸公寓"));
    }

    @Test
    public void emptyKeywordIsRefused() throws Exception {
        HomeSearchFragment hs = openKeyword();
        hs.searchKeywordFragment.etSearchText.performClick();
        // Text made only of spaces counts as empty. The page must stay visible and toSave must
        // stay null, so nothing is recorded for the history.
        hs.searchKeywordFragment.etSearchText.setText("   ");
        hs.searchKeywordFragment.btnSearch.performClick();
        idle();

        assertTrue(hs.searchKeywordFragment.isVisible());
        assertNull(hs.searchFragment.toSave);
    }

    /** Keeps one earlier search in the history. */
    static void saveHistory(String name) {
        // Replaces the whole cached history with a one-entry list, so history from an earlier test
        // cannot show up.
        CacheSearchHistory history = new CacheSearchHistory();
        history.SearchHistory = new ArrayList<BasicSuggest.Mix>();
        history.SearchHistory.add(SearchHomeTest.mix(name));
        OyuCache.Instance().setSearchHistory(history);
    }

    @Test
    public void historyIsShownAndClearEmptiesIt() throws Exception {
        saveHistory("五道口");
        HomeSearchFragment hs = openKeyword();
        SearchKeywordFragment page = hs.searchKeywordFragment;
        page.etSearchText.performClick();
        idle();
        assertTrue(text(page.llcHistoryList, "五道口") != null);

        page.btnClearHistory.performClick();
        // Clearing sets the cached history to null, not to an empty list, and it also removes the
        // shown rows and brings up the info text.
        assertNull(OyuCache.Instance().getSearchHistory());
        assertEquals(0, page.llcHistoryList.getChildCount());
        assertEquals(View.VISIBLE, page.tvHistoryInfo.getVisibility());
    }

    @Test
    public void subwayStationPickSearchesAroundIt() throws Exception {
        HomeSearchFragment hs = openKeyword();
        SearchKeywordPickFragment pick = pick(hs);

        // Level 2 lists the subway lines. After a line is chosen, level 3 lists its stations, and
        // choosing a station puts its name in the keyword field.
        clickRow(pick.lvLevel2List, "10号线");
        clickRow(pick.lvLevel3List, "国贸");
        assertEquals("国贸", hs.searchFragment.tvKeyword.getText().toString());
        hs.searchFragment.btnSearch.performClick();

        String rows = searchResults(hs);
        // A station search shows the distance sort option, which a search without a station keeps
        // hidden.
        assertEquals(View.VISIBLE, hs.searchResultFragment.llSearchSortModeDistance.getVisibility());
        assertTrue(rows, rows.contains("国贸公寓") && !rows.contains("望京花园") && !rows.contains("华清嘉园"));
    }

    @Test
    public void wholeDistrictPickSearchesThatDistrict() throws Exception {
        HomeSearchFragment hs = openKeyword();
        SearchKeywordPickFragment pick = pick(hs);

        // tvZone switches level 2 from lines to districts. Tapping tvHeader3 then takes the whole
        // chosen district rather than one zone within it.
        pick.tvZone.performClick();
        clickRow(pick.lvLevel2List, "海淀区");
        pick.tvHeader3.performClick();
        idle();
        assertEquals("海淀区", hs.searchFragment.tvKeyword.getText().toString());
        hs.searchFragment.btnSearch.performClick();

        String rows = searchResults(hs);
        assertTrue(rows, rows.contains("华清嘉园") && !rows.contains("望京花园") && !rows.contains("国贸公寓"));
    }

    @Test
    public void keywordPageWorksInTheCityTheSearchHomeShows() throws Exception {
        // The default city is set before the page opens, so the suggest and range requests all go
        // out for that city's id. The test passes only if the keyword page uses that city rather
        // than the one the base leaves by default.
        OyuCache.Instance().setDefLocation(new CacheLocation("3101", "上海", "", ResSuccess.ResYN.Y, 31.23, 121.47));
        final HomeSearchFragment hs = openKeyword();
        final SearchKeywordFragment page = hs.searchKeywordFragment;
        page.etSearchText.performClick();
        page.etSearchText.setText("陆");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(page.llcHistoryList, "陆家嘴 - 商圈") != null;
            }
        });
        SearchKeywordPickFragment pick = pick(hs);
        clickRow(pick.lvLevel2List, "2号线");
        clickRow(pick.lvLevel3List, "陆家嘴");
        hs.searchFragment.btnSearch.performClick();
        String rows = searchResults(hs);
        assertTrue(rows, rows.contains("陆家嘴花园"));
    }

    @Test
    public void clearedTextKeepsTheHistoryWhenACommunitySuggestAnswersLate() throws Exception {
        saveHistory("五道口");
        HomeSearchFragment hs = openKeyword();
        SearchKeywordFragment page = hs.searchKeywordFragment;
        page.all = false;
        page.etSearchText.performClick();
        page.etSearchText.setText("望京");
        // The text is cleared before the suggest for "望京" can answer.
        page.etSearchText.setText("");
        // The wait runs for a fixed 1.5 seconds of real time rather than polling for a condition,
        // so that the late suggest answer has time to arrive. After that, the history row must
        // still be shown and the stale suggestion must not be.
        final long end = System.currentTimeMillis() + 1500;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });

        assertTrue(text(page.llcHistoryList, "五道口") != null);
        assertNull(text(page.llcHistoryList, "望京花园 - 小区"));
    }

    @Test
    public void allHeaderDoesNothingWithoutARangeOrWithAnEmptyOne() throws Exception {
        OyuCache.Instance().setDefLocation(new CacheLocation("4401", "广州", "", ResSuccess.ResYN.Y, 23.13, 113.26));
        final HomeSearchFragment hs;
        SearchKeywordPickFragment pick;
        // While this block holds the server's lock, the range has not loaded. pick.cacheRange is
        // therefore still null when the all header is tapped, and it is tapped twice to cover
        // repeated taps.
        synchronized (TestServer.get()) { // the server stand-in answers nothing meanwhile
            hs = openSearch();
            pick = hs.searchKeywordFragment.searchKeywordPickFragment;
            assertNull(pick.cacheRange);
            pick.tvHeader3.performClick();
            pick.tvHeader3.performClick();
        }
        // Only after the lock is released can the range request finish.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return OyuCache.Instance().getCacheRange() != null;
            }
        });

        hs.searchFragment.llKeyword.performClick();
        idle();
        // Guangzhou has neither lines nor districts yet
        waitFor(new Callable<Boolean>() {
            // Waits for the picker's range to be the one for city 4401, so that a range left from
            // another city cannot satisfy the check.
            public Boolean call() {
                CacheRange range = hs.searchKeywordFragment.searchKeywordPickFragment.cacheRange;
                return range != null && "4401".equals(range.CityId);
            }
        });
        // That range has no rows. Tapping the header again with this empty range must, like the
        // taps with no range at all, leave the keyword page shown and toSave null.
        assertEquals(0, pick.adapterKeyWordListL2.getCount());
        pick.tvHeader3.performClick();
        idle();
        assertTrue(hs.searchKeywordFragment.isVisible());
        assertNull(hs.searchFragment.toSave);
    }

    /** The subway / business-zone picker once data.getrange has answered for the page's city. */
    static SearchKeywordPickFragment pick(HomeSearchFragment hs) throws Exception {
        // Waits until level 2 has rows and the loaded range belongs to the picker's cityId.
        // getCount is checked first, so cacheRange is only read once rows exist.
        final SearchKeywordPickFragment pick = hs.searchKeywordFragment.searchKeywordPickFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pick.adapterKeyWordListL2.getCount() > 0 && pick.cacheRange.CityId.equals(pick.cityId);
            }
        });
        return pick;
    }

    /**
     * Compares each adapter item with name through String.equals, so only string items can match.
     * The first match is clicked with a null view and id 0, and the looper is then idled so the
     * click's effects run.
     */
    static void clickRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // A missing row fails the test here, naming the row, instead of clicking nothing.
        throw new AssertionError("no row " + name);
    }
}

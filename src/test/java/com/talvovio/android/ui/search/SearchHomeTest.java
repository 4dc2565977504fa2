/*
 * Robolectric tests of HomeSearchFragment and the child pages it holds: the search form, city
 * list, keyword page and result list. The shared base sets a device position, opens the page,
 * idles the looper and reads result rows. The tests cover the city switch offered when the device
 * is in another city, a city picked from the list or its letter index bar, a nearby search, a
 * keyword history kept to five entries, and a page that is detached and attached again. They also
 * cover a city picked by hand that a later location fix must not replace. touch, mix and dialog
 * are small helpers used by these tests.
 */
package com.talvovio.android.ui.search;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvovio.android.R;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.CacheSearchHistory;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.datatool.BasicSuggest;
import com.talvovio.android.ui.widget.OYUDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchHomeTest extends SearchTestBase {

    @Test
    public void locatedInAnotherCityAsksAndSwitches() throws Exception {
        // The cached city is Beijing (id 1101) while the device sits at Shanghai coordinates, so
        // the form first shows the cache and then asks.
        OyuCache.Instance().setDefLocation(new CacheLocation("1101", "北京", "", ResSuccess.ResYN.Y, 39.9, 116.4));
        locate(31.237, 121.505);
        final HomeSearchFragment hs = openSearch();
        assertEquals("北京", hs.searchFragment.tvCity.getText().toString());

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog(hs.searchFragment) != null;
            }
        });
        View dialog = dialog(hs.searchFragment).getView();
        assertTrue(text(dialog, "位置改变") != null);
        // Pressing "切换" in the "位置改变" dialog must move the form, the cached CityId (3101) and the
        // location text over to Shanghai.
        click(dialog, "切换");

        assertEquals("上海", hs.searchFragment.tvCity.getText().toString());
        assertEquals("3101", OyuCache.Instance().getDefLocation().CityId);
        assertTrue(hs.searchFragment.tvMyLocation.getText().toString().startsWith("上海市"));
    }

    @Test
    public void cityPickedFromListIsSearched() throws Exception {
        final HomeSearchFragment hs = openSearch();
        // Tapping the city row opens the city list page inside the search page.
        hs.searchFragment.llCity.performClick();
        idle();
        assertTrue(hs.cityListFragment.isVisible());

        final RecyclerView cities = hs.cityListFragment.getView().findViewById(R.id.city_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(cities, R.id.text).contains("上海|");
            }
        });
        // Picking a row closes the list and sets the city, and the next search returns only that
        // city's communities.
        click(cities, "上海");

        assertFalse(hs.cityListFragment.isVisible());
        assertEquals("上海", hs.searchFragment.tvCity.getText().toString());
        hs.searchFragment.btnSearch.performClick();
        String rows = searchResults(hs);
        assertTrue(rows, rows.contains("陆家嘴花园") && rows.contains("静安新苑") && !rows.contains("望京花园"));
    }

    @Test
    public void theSameIndexLetterTouchedAgainScrollsBackToItsCities() throws Exception {
        HomeSearchFragment hs = openSearch();
        hs.searchFragment.llCity.performClick();
        idle();
        final ViewGroup letters = hs.cityListFragment.getView().findViewById(R.id.listgroup);
        final RecyclerView cities = hs.cityListFragment.getView().findViewById(R.id.city_list);
        waitFor(() -> letters.getChildCount() > 2 && cities.getChildCount() > 0);
        LinearLayoutManager rows = (LinearLayoutManager) cities.getLayoutManager();
        // The last letter in the bar is used so the jump lands past row 0; row greater than 0
        // proves that the first touch scrolled.
        View last = letters.getChildAt(letters.getChildCount() - 1);
        touch(letters, last);
        int row = rows.findFirstVisibleItemPosition();
        // After scrolling back to the top, touching the same letter again must bring the list to
        // the same first row, not leave it where it is.
        cities.scrollToPosition(0);
        idle();
        touch(letters, last);
        assertTrue(row > 0);
        assertEquals(row, rows.findFirstVisibleItemPosition());
    }

    /** A tap on the index bar at the letter's middle. */
    static void touch(View bar, View letter) {
        long t = SystemClock.uptimeMillis();
        // The touch lands at the letter's vertical centre and the bar's horizontal centre. For
        // example, a letter with top 40 and bottom 60 gives y = 50.
        float y = (letter.getTop() + letter.getBottom()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // The up event comes 50 ms after the down, and the looper is idled afterwards so that the
        // scroll runs before the caller reads positions.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle();
    }

    @Test
    public void nearbySearchesAroundTheDevice() throws Exception {
        locate(39.996, 116.469); // 望京
        final HomeSearchFragment hs = openSearch();
        // The wait lets the device position reach the form before the nearby search asks for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hs.searchFragment.isLocationGot;
            }
        });

        hs.searchFragment.llNearby.performClick();
        String rows = searchResults(hs);

        // A nearby search is titled "我的附近", offers sorting by distance, and keeps only communities
        // close to the device.
        assertEquals("我的附近", hs.searchResultFragment.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, hs.searchResultFragment.llSearchSortModeDistance.getVisibility());
        assertTrue(rows, rows.contains("望京花园") && !rows.contains("华清嘉园") && !rows.contains("国贸公寓"));
    }

    @Test
    public void searchKeepsTheKeywordInAHistoryOfFive() throws Exception {
        CacheSearchHistory history = new CacheSearchHistory();
        history.SearchHistory = new ArrayList<BasicSuggest.Mix>();
        // The history is seeded with five entries, 旧1 to 旧5, from oldest to newest.
        for (int i = 1; i <= 5; i++) history.SearchHistory.add(mix("旧" + i));
        OyuCache.Instance().setSearchHistory(history);
        HomeSearchFragment hs = openSearch();

        hs.searchFragment.llKeyword.performClick();
        idle();
        // The text field is tapped before typing, as a user would.
        hs.searchKeywordFragment.etSearchText.performClick();
        hs.searchKeywordFragment.etSearchText.setText("国贸");
        hs.searchKeywordFragment.btnSearch.performClick();
        idle();
        assertEquals("国贸", hs.searchFragment.tvKeyword.getText().toString());
        hs.searchFragment.btnSearch.performClick();

        String rows = searchResults(hs);
        assertEquals("国贸", hs.searchResultFragment.tvTitle.getText().toString());
        assertTrue(rows, rows.contains("国贸公寓") && !rows.contains("华清嘉园"));
        ArrayList<BasicSuggest.Mix> kept = OyuCache.Instance().getSearchHistory().SearchHistory;
        // One new keyword in a full history drops the oldest: 旧1 goes, 旧2 becomes first and 国贸 is
        // added last, so the size stays 5.
        assertEquals(5, kept.size());
        assertEquals("旧2", kept.get(0).Name);
        assertEquals("国贸", kept.get(4).Name);
    }

    @Test
    public void viewMadeAgainKeepsItsPages() throws Exception {
        HomeSearchFragment hs = openSearch();
        SearchFragment first = hs.searchFragment;
        // what the fragment manager does when the page comes back from a back stack
        hs.getFragmentManager().beginTransaction().detach(hs).commitNow();
        hs.getFragmentManager().beginTransaction().attach(hs).commitNow();
        idle();

        int pages = 0;
        // Entries in the child manager's list may be null, so only real fragments are counted, and
        // five pages must survive with the same form instance.
        for (Fragment f : hs.getChildFragmentManager().getFragments()) if (f != null) pages++;
        assertEquals(5, pages);
        assertSame(first, hs.searchFragment);
        hs.searchFragment.btnSearch.performClick();
        assertTrue(searchResults(hs).contains("望京花园"));
    }

    @Test
    public void cityPickedByHandStaysWhenTheDeviceIsLocated() throws Exception {
        final HomeSearchFragment hs = openSearch();
        hs.searchFragment.llCity.performClick();
        idle();
        final RecyclerView cities = hs.cityListFragment.getView().findViewById(R.id.city_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(cities, R.id.text).contains("上海|");
            }
        });
        click(cities, "上海");

        // The wait of 6 seconds is longer than the 5 seconds before the next fix, so a Beijing
        // position does arrive, and the city picked by hand must still stay.
        locate(39.996, 116.469); // 望京: the next fix, 5 s on, is in Beijing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hs.searchFragment.isLocationGot;
            }
        });
        assertEquals("上海", hs.searchFragment.tvCity.getText().toString());
    }

    static BasicSuggest.Mix mix(String name) {
        // Only Name is set, which is all the history assertions read.
        BasicSuggest.Mix mix = new BasicSuggest.Mix();
        mix.Name = name;
        return mix;
    }

    static OYUDialogFragment dialog(Fragment owner) {
        // The child manager's list may be null before any child fragment is added. Only a dialog
        // whose view exists is returned, so callers can read its text at once.
        if (owner.getChildFragmentManager().getFragments() == null) return null;
        for (Fragment f : owner.getChildFragmentManager().getFragments()) {
            if (f instanceof OYUDialogFragment && f.getView() != null) return (OYUDialogFragment) f;
        }
        return null;
    }
}

/*
 * Cache entry holding the search history list. SEARCH_HISTORY_COUNT is only declared here, and
 * nothing in this class trims the list to it.
 */
package com.talvovio.android.data;

import com.talvovio.android.network.entity.datatool.BasicSuggest;

import java.util.ArrayList;

public class CacheSearchHistory extends BaseCacheable {
	public ArrayList<BasicSuggest.Mix> SearchHistory;
	public static final int SEARCH_HISTORY_COUNT = 5;

	@Override
	public String toString() {
		return "CacheSearchHistory [SearchHistory=" + SearchHistory + "]";
	}

}

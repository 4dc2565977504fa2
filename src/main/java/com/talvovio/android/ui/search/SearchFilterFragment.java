/*
 * Hosts the filter screen: a title bar with a back button, two tab labels and a ViewPager whose
 * two pages are child fragments. Tapping a tab moves the pager. Each page change, from a tap or a
 * swipe, restyles the tabs and hides the soft keyboard. Leaving the screen is done by firing an
 * EventOpenPage event on the injected EventManager.
 */
package com.talvovio.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;

import roboguice.event.EventManager;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class SearchFilterFragment extends BaseTitleFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	@Inject
	EventManager eventManager;
	@Inject
	InputMethodManager inputMethodManager;
	
	@InjectView(R.id.search_filter_title) SearchFilterTitle sftTitle;
	@InjectView(R.id.search_title_base) TextView tvBase;
	@InjectView(R.id.search_title_roommate) TextView tvRoommate;
	@InjectView(R.id.search_filter_viewpager)ViewPager vpPager;

	SearchFilterAdapter searchFilterAdapter = null;
	FilterPagerAdapter adapter = null;
	/**
	 * Index of the highlighted tab. Starting at 0 makes the first tab highlighted when the view is
	 * created.
	 */
	int currentSelect = 0;
	
	@Override
	public int fromLayout() {
		return R.layout.fragment_search_filter;
	}

	@Override
	public void initButtonType(ImageButton left, ImageButton right) {
		left.setImageResource(R.drawable.icon_back);
		// Only the left button is used, so the right one is hidden and onTitleButtonClick ignores
		// it.
		right.setVisibility(View.GONE);
		tvTitleLable.setText(R.string.search_filter_title);
	}

	@Override
	public void onTitleButtonClick(View button, boolean isLeft) {
		if(isLeft){
			back();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The child fragment manager is used because the pages live inside this fragment.
		adapter = new FilterPagerAdapter(getChildFragmentManager()); 
		vpPager.setAdapter(adapter);
		vpPager.setOnPageChangeListener(this);
		
		changeTitleStyle(currentSelect);
		tvBase.setOnClickListener(this);
		tvRoommate.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int pageIndex, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pageIndex) {
		changeTitleStyle(pageIndex);
		// Uses this fragment's window token, so a keyboard opened from a field in either page
		// closes when the page changes.
		inputMethodManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
	}

	private void changeTitleStyle(int pageIndex) {		
		currentSelect = pageIndex;
		// Any index other than 0 highlights the second tab.
		if (currentSelect == 0) {
			tvBase.setBackgroundResource(R.drawable.search_filter_title);
			tvBase.setTextColor(getResources().getColor(R.color.app_ablue));
			tvRoommate.setBackgroundResource(R.drawable.search_filter_title_u);
			tvRoommate.setTextColor(getResources().getColor(R.color.app_gray));
		} else {
			tvRoommate.setBackgroundResource(R.drawable.search_filter_title);
			tvRoommate.setTextColor(getResources().getColor(R.color.app_ablue));
			tvBase.setBackgroundResource(R.drawable.search_filter_title_u);
			tvBase.setTextColor(getResources().getColor(R.color.app_gray));
		}
	}

	class FilterPagerAdapter extends FragmentPagerAdapter{

		public FilterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The pager asks only for positions below getCount, so only 0 and 1 arrive here.
		 */
		@Override
		public Fragment getItem(int position) {
			RoboFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new SeachFilterBaseFragment();
				break;
				
			case 1:
				fragment = new SearchFilterRoommateFragment();
				break;

			default:
				fragment = new SeachFilterBaseFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == tvBase) {
			// When the page changes, setCurrentItem calls onPageSelected, which restyles the tabs,
			// so no styling is done here.
			vpPager.setCurrentItem(0);
		}else if (v == tvRoommate) {
			vpPager.setCurrentItem(1);
		}
	}
	
	/**
	 * The event carries Page.Result, Page.Filter and the text NO_SEARCH.
	 */
	public void back(){
		eventManager.fire(new HomeSearchFragment.EventOpenPage(HomeSearchFragment.EventOpenPage.Page.Result,
				HomeSearchFragment.EventOpenPage.Page.Filter, "NO_SEARCH"));
	}
}

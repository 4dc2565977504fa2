/*
 * Search home screen: the user picks a city, a keyword or a nearby search, and each choice fires
 * an EventOpenPage that opens the result, city or keyword page. onViewCreated seeds the selected
 * city from the cached default location, or from the Beijing fallback id when nothing is cached.
 * onResume starts AMap location updates and onPause stops them. A successful fix is turned into an
 * address through BasicLoader, stored as the app's current location, and may replace the selected
 * city or raise a switch-city dialog. The dialog's answer arrives through onSwitchCityClick. State
 * shared across these paths is the selected city, the pending keyword in toSave, and
 * OYU.app().searchFilter, which is written before each page event fires.
 */
package com.talvovio.android.ui.search;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.CacheSearchHistory;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.datatool.BasicGetPointAddress;
import com.talvovio.android.network.entity.datatool.BasicSuggest;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.home.event.EventToggleHomeNavigation;
import com.talvovio.android.ui.search.HomeSearchFragment.EventOpenPage;
import com.talvovio.android.ui.search.HomeSearchFragment.EventOpenPage.Page;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.OYUDialogFragment.Pair;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.GPSUtils;
import com.talvovio.android.utils.NetWorkUtils;
import com.talvovio.android.utils.OYUJSON;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class SearchFragment extends BaseTitleFragment implements View.OnClickListener, AMapLocationListener, SnackBar.OnDismissClickListener {

	@InjectView(R.id.search_location_city)
	TextView tvCity;
	@InjectView(R.id.search_nearby_location)
	TextView tvMyLocation;
	@InjectView(R.id.search_location_keyword)
	TextView tvKeyword;

	@InjectView(R.id.search_item_city)
	LinearLayout llCity;
	@InjectView(R.id.search_item_keyword)
	LinearLayout llKeyword;
	@InjectView(R.id.search_item_nearby)
	LinearLayout llNearby;

	@InjectView(R.id.search_submit)
	Button btnSearch;
	@Inject
	EventManager eventManager;
	@InjectView(R.id.snack_bar)
	SnackBar snackBar;

	/**
	 * City id used for searching. It is copied into searchFilter.CityId when a search, keyword or
	 * nearby page is opened.
	 */
	String selectCityId;
	String selectCityName;
	/**
	 * Last keyword suggestion with a non-empty Name. When it is null, a search opens with an empty
	 * title and no history is saved.
	 */
	BasicSuggest.Mix toSave;
	/**
	 * while false, a new location may update the selected city
	 */
	boolean isCityPickedByHand;

	// whether a location is available for the nearby search
	boolean isLocationGot;


	@Override
	public int fromLayout() {
		return R.layout.fragment_search;
	}

	@Override
	public void initButtonType(ImageButton left, ImageButton right) {
		left.setImageResource(R.drawable.icon_navigation);
		right.setVisibility(View.GONE);
		tvTitleLable.setText(R.string.search_title);
	}

	@Override
	public void onTitleButtonClick(View button, boolean isLeft) {
		if(isLeft){
			// Only the left button acts, because initButtonType hides the right one.
			eventManager.fire(new EventToggleHomeNavigation(true));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		btnSearch.setOnClickListener(this);
		llNearby.setOnClickListener(this);
		llCity.setOnClickListener(this);
		llKeyword.setOnClickListener(this);
		snackBar.setOnDismissClickListener(this);

		// A null cache leaves isLocationGot false, so a nearby tap only shows a wait message until
		// a fix arrives and is geocoded.
		CacheLocation cacheLocation = OyuCache.Instance().getDefLocation();

		// 如果地址为空，则显示北京，否则显示最后选择地址
		if (cacheLocation == null) {
			selectCityId = String.valueOf(CacheLocation.DEF_LOCATION_BEIJING);
			selectCityName = "北京";
			isLocationGot =false;
		} else {
			isLocationGot = true;
			selectCityId = cacheLocation.CityId;
			selectCityName = cacheLocation.City;
		}

		tvCity.setText(selectCityName);

		// Cleared here so that the first fix after the view is created may change the city shown.
		isCityPickedByHand = false;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Location is requested on every resume and stopped in onPause, so updates run only while
		// the fragment is visible.
		initLocation();
	}


	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			// History is saved before the results open, so repeating a search moves that entry to
			// the newest position.
			if (toSave != null) {
				saveHistory(toSave);
			}
			OYU.app().searchFilter.CityId = selectCityId;

			if (toSave != null) {
				 eventManager.fire(new EventOpenPage(Page.Result,Page.Home, toSave.Name));
			} else {
				eventManager.fire(new EventOpenPage(Page.Result, Page.Home, ""));
			}

		} else if (v == llNearby) { // 我的附近

			searchNearby();
		} else if (v == llCity) { // 城市
			eventManager.fire(new EventOpenPage(Page.City, Page.Home, null));

		} else if (v == llKeyword) { // 关键字
			OYU.app().searchFilter.CityId = selectCityId;
			eventManager.fire(new EventOpenPage(Page.Keyword,Page.Home, null));
		}
	}

	/**
	 * Keeps a list ordered oldest first and capped at SEARCH_HISTORY_COUNT. An entry already
	 * present, by the list's contains, is moved to the end. A new entry removes index 0 when the
	 * list is full. If the cap were 3 and the list were [A,B,C], saving D would give [B,C,D] and
	 * saving B would give [A,C,B].
	 */
	private void saveHistory(BasicSuggest.Mix toSave) {
		CacheSearchHistory searchHistory = OyuCache.Instance().getSearchHistory();
		if (searchHistory == null) {
			searchHistory = new CacheSearchHistory();
			searchHistory.SearchHistory = Lists.newArrayList();
			searchHistory.SearchHistory.add(toSave);
		} else {
			if (searchHistory.SearchHistory.contains(toSave)) {
				searchHistory.SearchHistory.remove(toSave);
				searchHistory.SearchHistory.add(toSave);

			} else {
				// newest entries are at the end, so drop the oldest one
				if (searchHistory.SearchHistory.size() >= CacheSearchHistory.SEARCH_HISTORY_COUNT) {
					searchHistory.SearchHistory.remove(0);
				}
				searchHistory.SearchHistory.add(toSave);
			}
		}
		// The whole list is written back, including a list created on the first save.
		OyuCache.Instance().setSearchHistory(searchHistory);
	}

	/**
	 * Coordinates come from the cached default location, which onViewCreated may have found before
	 * any fresh fix. Type is set and Page reset before the result page opens.
	 */
	private void searchNearby(){
		if(isLocationGot){
			CacheLocation cacheLocation = OyuCache.Instance().getDefLocation();
			OYU.app().searchFilter.CityId = selectCityId;

			OYU.app().searchFilter.Type = 1;
			OYU.app().searchFilter.Page = 1;
			OYU.app().searchFilter.GoogleLat = cacheLocation.GoogleLat;
			OYU.app().searchFilter.GoogleLng = cacheLocation.GoogleLng;
			eventManager.fire(new EventOpenPage(Page.Result,Page.Home, "我的附近"));
		}else{
			// A plain message with no action, shown for 6000 ms.
			snackBar.showInfo("定位中，请稍后", null, 6000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLocation();
	}

	private void initLocation() {

		// Offline: the location request is skipped, and the snack bar's exit action is tagged
		// "NetWork", which onClick(View, Object) maps to finishing the activity.
		if (!NetWorkUtils.isNetworkEnable(getActivity())) {
			snackBar.showWarning(getResources().getString(R.string.message_network_disable), getResources().getString(R.string.message_exit), 8000, false, "NetWork");
		} else {
			// With GPS off, the user is only told, via an action tagged "GPS". Location is still
			// requested from the AMap network provider below.
			if (!GPSUtils.isGpsOpen(getActivity())) {
				snackBar.showInfo(getResources().getString(R.string.message_gps_disable), getResources().getString(R.string.message_open), 8000, false, "GPS");
			}
			mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
			mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 5000, 15, this);
			mLocationManagerProxy.setGpsEnable(true);
		}

	}

	/**
	 * The null check lets this run twice harmlessly, as happens when onPause follows a fix that
	 * already stopped updates.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * The android.location callbacks are left empty; only the AMapLocation overload does work.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a non-null fix whose AMap error code is 0 is used. Updates are stopped right after
		// the address request is sent, so each resume handles one fix.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			final double	lat = amapLocation.getLatitude();
			final	double		lng = amapLocation.getLongitude();
			BasicLoader.with(this).getLocationAddress(new BasicGetPointAddress.Req(lat, lng), new NWListener() {
				@Override
				public void success(String success, ResError error) {
					if (error == null) {

						// The address comes from the server, while lat and lng are the fix's own
						// values captured above.
						BasicGetPointAddress  location=	OYUJSON.parseObject(success, BasicGetPointAddress.Res.class).Result;
						CacheLocation defLocation = new CacheLocation(location.CityId, location.City, location.Address, location.IsOpen, lat, lng);
						OYU.app().currentLocation = defLocation;
						tvMyLocation.setText(defLocation.Address);

						isLocationGot = true;

						// The selected city follows the new fix only while this flag is false.
						// A city picked by hand sets it.
						if(!isCityPickedByHand){
							CacheLocation cacheLocation = OyuCache.Instance().getDefLocation();
							// With no cached location, or a cached city with IsOpen N, the located
							// city is adopted and cached.
							if (cacheLocation == null || cacheLocation.IsOpen == ResSuccess.ResYN.N) {
								OyuCache.Instance().setDefLocation(defLocation);

								selectCityId = defLocation.CityId;

								selectCityName = defLocation.City;
							} else {
								// the located city differs from the cached one: ask whether to switch
								if (!Strings.equals(location.CityId, cacheLocation.CityId) && cacheLocation.IsOpen != ResSuccess.ResYN.N) {
									switchCity();
									return ;
								} else {
									selectCityId = defLocation.CityId;
									selectCityName = defLocation.City;
								}
							}
							// Reached for both adopting branches, so the first branch writes the
							// cache twice.
							OyuCache.Instance().setDefLocation(defLocation);
							tvCity.setText(selectCityName);
						}

					}
				}

				@Override
				public void error(Exception error) {
				}
			});
			stopLocation();
		}

	}


	/**
	 * The action ids given here are the ones onSwitchCityClick matches.
	 */
	private void switchCity() {

		OYUDialogFragment.getInstance("位置改变", "检测到你目前所在的城市发生改变，是否切换城市", Pair.build("取消", "SwitchCity_N"), Pair.build("切换", "SwitchCity_Y"))
				.show(getChildFragmentManager(), null);
	}

	/**
	 * Every dialog confirm event reaches this observer, and unmatched action ids are ignored.
	 * SwitchCity_Y adopts and caches the current location set by the geocode callback.
	 * SwitchCity_N and a dialog cancel both fall back to the cached default.
	 */
	public void onSwitchCityClick(@Observes OYUDialogFragment.EventOnDialogConfirm event) {

		if (Strings.equals(event.actionId, "SwitchCity_Y")) {
			OyuCache.Instance().setDefLocation(OYU.app().currentLocation);
			selectCityId = OYU.app().currentLocation.CityId;
			selectCityName = OYU.app().currentLocation.City;
			tvCity.setText(selectCityName);
		} else if (Strings.equals(event.actionId, "SwitchCity_N")) {
			CacheLocation defLocation = OyuCache.Instance().getDefLocation();
			selectCityId = defLocation.CityId;
			selectCityName = defLocation.City;
			tvCity.setText(selectCityName);
		} else if (Strings.equals(OYUDialogFragment.EventOnDialogConfirm.EventOnDialogCancel, event.actionId)) {

			CacheLocation defLocation = OyuCache.Instance().getDefLocation();
			selectCityId = defLocation.CityId;
			selectCityName = defLocation.City;
			tvCity.setText(selectCityName);
		}

	}

	/**
	 * Routes the snack bar action by the tag passed in initLocation.
	 */
	@Override
	public void onClick(View v, Object tag) {
		if ("NetWork".equals(tag))
			getActivity().finish();
		else if ("GPS".equals(tag))
			GPSUtils.openGpsSetting(getActivity());

	}

	/**
	 * A manual pick blocks later fixes from changing the city, and it writes the filter at once.
	 */
	public void onCityPick(@Observes HomeSearchFragment.EventPickCity event) {
		if (event.city != null) {
			isCityPickedByHand = true;
			selectCityId = event.city.Id;
			selectCityName = event.city.Name;
			tvCity.setText(selectCityName);
			OYU.app().searchFilter.CityId = "" + selectCityId;

		}
	}

	/**
	 * A null mix is ignored. A mix with an empty Name clears toSave and restores the placeholder
	 * text.
	 */
	public void handleOnKeyWordInput(@Observes SearchKeywordFragment.EventOnKeyWordInput event) {
		if (event.mix != null) {

			if (!Strings.isEmpty(event.mix.Name)) {
				toSave = event.mix;
			} else {
				toSave = null;
			}
			if (Strings.isEmpty(event.mix.Name)) {
				tvKeyword.setText(R.string.search_location_keyword);

			} else {
				tvKeyword.setText(event.mix.Name);
			}

		}
	}

	/**
	 * The null check lets this run when the view is absent; toSave is cleared either way.
	 */
	public void clearKeyword(){
		if(tvKeyword!=null){
			tvKeyword.setText(R.string.search_location_keyword);
		}
		toSave = null;
	}

}

/*
 * Collects where a listing is (city, district and business-area fields for cities not marked open,
 * community, street address and floors) and sends them in one save request. On view creation it
 * starts network location updates. The first good fix triggers reverse geocoding that prefills the
 * address with a "附近" suffix. When no default location is cached, the same fix also triggers a
 * server lookup that caches one and switches the city. Any change to the address text sets
 * isUserInput, stops location updates and blocks later prefill. Community typing drives background
 * suggestion lookups, and a picked suggestion supplies the community id at submit. A successful
 * save stores the house id and fires an event that moves to the next publish page.
 */
package com.talvovio.android.ui.house.publish;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.datatool.BasicGetPointAddress;
import com.talvovio.android.network.entity.datatool.BasicSuggest;
import com.talvovio.android.network.entity.house.manage.RMSaveWhere;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.house.publish.list.AdapterCommAutoComplet;
import com.talvovio.android.ui.search.HomeSearchFragment;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.EditTextWatcher;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ParseNumberUtils;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.SwipeDismissTouchListener;
import com.talvovio.android.utils.asynctask.OYUAsyncTask;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class LocationSelectFragment extends BaseTitleFragment 
implements
AMapLocationListener,AMap.OnCameraChangeListener
,View.OnClickListener ,GeocodeSearch.OnGeocodeSearchListener
{
	/**
	 * Fires EventOpenPubPage to move forward or back between publish pages.
	 */
	@Inject EventManager eventManager;

	@InjectView(R.id.snack_bar) SnackBar snackBar;
	@InjectView(R.id.submit) Button btnSubmit;
	@InjectView(R.id.scrollContent) ScrollView svContent;

	@InjectView(R.id.screat_msg) TextView tvInfo;
	
	/**
	 * Created on the first tap of the city name and then reused. It is added to R.id.container as
	 * a child fragment and removed again by onCityPick or popBackStack.
	 */
	CityListFragment cityListFragment  = null;

	@InjectView(R.id.city_name) TextView tvCityName;

	/**
	 * The selected city starts as Beijing with open status and is replaced from the cache, by a
	 * server location lookup or by a city pick. selectCityId also scopes community suggestions and
	 * goes into the saved record. selectResYN decides whether the district fields are shown and
	 * required.
	 */
	String selectCityId = String.valueOf(CacheLocation.DEF_LOCATION_BEIJING);
	String selectCityName = "北京";
	ResSuccess.ResYN selectResYN = ResSuccess.ResYN.Y;

	@InjectView(R.id.name_xzq)EditText etCityXzq;
	@InjectView(R.id.name_sq)EditText etCitySq;
	
	@InjectView(R.id.name_community)
	AutoCompleteTextView etCommunity;
	
	@InjectView(R.id.name_address) EditText etLocation;
	
	@InjectView(R.id.all_floor) EditText etRoomAllFloor;
	@InjectView(R.id.what_floor)EditText etRoomFloor;
	
	
	
	/**
	 * Holds the latest community suggestions, and submit scans it to turn the typed name into a
	 * community id. It stays null until the first non-null suggestion result arrives.
	 */
	AdapterCommAutoComplet adapter;
	
	/**
	 * The floor numbers with their affixes stripped, filled only in submit just before the request
	 * is built.
	 */
	String allFloor,currentFloor;
	
	/**
	 * Non-null while location updates are active. stopLocation sets it to null, and onResume
	 * treats null as the signal to restart.
	 */
	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Recreated on each initMapInfo call. Its reverse-geocode results arrive in
	 * onRegeocodeSearched.
	 */
	GeocodeSearch geocodeSearch;// 坐标与地址转换
	
	/**
	 * Lets the info banner be swiped away at any time and hides it once dismissed.
	 */
	SwipeDismissTouchListener.DismissCallbacks dismissCallbacks 
		= new SwipeDismissTouchListener.DismissCallbacks() {
		@Override
		public boolean canDismiss(Object token) {
			return true;
		}

		@Override
		public void onDismiss(View view, Object token) {
			tvInfo.setVisibility(View.GONE);
		}
	};
	
	@Override
	public int fromLayout() {
		return R.layout.fragment_pub_location_select;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initMapInfo();
		
		SwipeDismissTouchListener swipeDismissTouchListener = new SwipeDismissTouchListener(
				tvInfo, "", dismissCallbacks);
		tvInfo.setOnTouchListener(swipeDismissTouchListener);
		
		tvCityName.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		
		// resetUi inside initLocation may clear the address field. Because the address watcher is
		// added only after this call, that clear does not set isUserInput.
		initLocation();
		
		// Every change to the address text sets the flag and stops location, including changes
		// made from code. This covers the geocoded prefill and the clear done by resetUi after a
		// city pick.
		etLocation.addTextChangedListener(new EditTextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				isUserInput = true;
				stopLocation();
			}
		});
		
		etCommunity.addTextChangedListener(commutityWatcher);
		
		// While focused, the floor field holds only the bare number. On losing focus a non-empty
		// value is wrapped, e.g. 5 becomes 第5层, and it returns to 5 on refocus.
		etRoomFloor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String current = etRoomFloor.getText().toString();
					if(!Strings.isEmpty(current)){
						current = current.replaceAll("第", "").replaceAll("层", "");
						etRoomFloor.setText(current);
					}
				}else{
					String current = etRoomFloor.getText().toString();
					if(!Strings.isEmpty(current)){
						etRoomFloor.setText("第" + current + "层");
					}
				}
				
			}
		});
		// Same scheme for the total floor count, e.g. 20 becomes 共20层 when focus leaves and 20
		// again on refocus.
		etRoomAllFloor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String current = etRoomAllFloor.getText().toString();
					if(!Strings.isEmpty(current)){
						current = current.replaceAll("共", "").replaceAll("层", "");
						etRoomAllFloor.setText(current);
					}
				}else{
					String current = etRoomAllFloor.getText().toString();
					if(!Strings.isEmpty(current)){
						etRoomAllFloor.setText("共" + current + "层");
					}
				}
				
			}
		});
	}

	/**
	 * The cached default location, when present, replaces the starting city. Otherwise
	 * CacheLocation.DEF_LOCATION_BEIJING/北京 with open status stays.
	 */
	private void initLocation() {
		CacheLocation location = OyuCache.Instance().getDefLocation();

		if(location!=null){
			selectCityId = location.CityId;
			selectCityName = location.City;
			selectResYN = location.IsOpen;
		}
		
		resetUi();
	}

	/**
	 * For an open city (Y) the district and business-area fields are hidden and are skipped at
	 * submit. For any other status they are shown and the address field is cleared. The city label
	 * is refreshed in both cases.
	 */
	private void resetUi() {
		if(selectResYN == ResSuccess.ResYN.Y){
			etCityXzq.setVisibility(View.GONE);
			etCitySq.setVisibility(View.GONE);
		}else{
			etCityXzq.setVisibility(View.VISIBLE);
			etCitySq.setVisibility(View.VISIBLE);
			
			etLocation.setText("");
		}

		tvCityName.setText(selectCityName);
	}

	
	/**
	 * The single outstanding suggestion task. A newer query cancels it so that its result is
	 * dropped.
	 */
	OYUAsyncTask<String, Void, ArrayList<MixDisplay>> suggestCommTask;
	/**
	 * A null result leaves the previous adapter and dropdown untouched. Otherwise a new adapter
	 * replaces the old one and the dropdown opens.
	 */
	private void showCommSuggest(final ArrayList<MixDisplay> result) {
		ZZ.z("result : " + result);
		if(result!=null){
			adapter = new AdapterCommAutoComplet(getActivity(), result);
			etCommunity.setAdapter(adapter);
			etCommunity.showDropDown();
			etCommunity.setOnItemClickListener(itemClickListener);
		}
	}

	

	@Override
	public void onClick(View v) {
		// Each tap on the city name adds the reused list fragment in a new transaction, with
		// showAllCity set true first.
		if(v == btnSubmit){
			submit();
		}else if(v == tvCityName){ // 选择城市
			if(cityListFragment == null){
				cityListFragment = new CityListFragment();
			}
			cityListFragment.showAllCity = true;

			getChildFragmentManager().
			beginTransaction().
			add(R.id.container,cityListFragment).
			commit(); 
		}
	}

	
	@Override
    public void onResume() {
        super.onResume();
        // Updates stopped in onPause start again while no address has been filled in or typed.
        if (mLocationManagerProxy == null && !isUserInput)
            initMapInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        stopLocation();
       
    }

	/**
	 * With no active proxy this only keeps the field null. It is called on pause, on address edits
	 * and after the first accepted fix.
	 */
	private void stopLocation() {
		if(mLocationManagerProxy!=null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Starts network location updates delivered to onLocationChanged(AMapLocation) and sets up
	 * reverse geocoding that calls back onRegeocodeSearched.
	 */
	private void initMapInfo() {
		mLocationManagerProxy = LocationManagerProxy
				.getInstance(getActivity());
		// Uses the network provider, asking for updates at most every 60 * 1000 ms = 60 s and after
		// 15 m of movement.
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork
						, 60 * 1000, 15, this);
		// GPS is enabled in addition to the network provider chosen above.
		mLocationManagerProxy.setGpsEnable(true);
		geocodeSearch = new GeocodeSearch(getActivity());
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * Required by the listener interface. Only the AMapLocation overload below does any work.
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

	/**
	 * Acts only on a fix whose error code is 0. With no cached default location it also asks the
	 * server which city the fix lies in. In every accepted case it reverse-geocodes the point and
	 * then stops updates, so updates end after the first accepted fix.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			CacheLocation cacheLocation = OyuCache.Instance().getDefLocation();
			if(cacheLocation==null){
				double lat = amapLocation.getLatitude();
				double lng = amapLocation.getLongitude();
				BasicLoader.with(OYU.app()).getLocationAddress
				(new BasicGetPointAddress.Req(lat, lng),new NWListener() {
					
					@Override
					public void success(String success, ResError error) {
						// On success the result becomes both the app's current location and the
						// cached default, so later visits take the cached path in initLocation. It
						// also switches the selected city and reruns resetUi. Server errors and
						// exceptions are ignored.
						if(error==null){
							BasicGetPointAddress location = 
									OYUJSON.parseObject(success,BasicGetPointAddress.Res.class).Result;
							CacheLocation defLocation = new CacheLocation(location.CityId,
									location.City, location.Address, location.IsOpen,lat,lng);
							OYU.app().currentLocation = defLocation;
							OyuCache.Instance().setDefLocation(defLocation);
							
							selectCityId = defLocation.CityId;
							selectCityName = defLocation.City;
							selectResYN = defLocation.IsOpen;
							
							resetUi();
						}
					}
					
					@Override
					public void error(Exception error) {
					}
				});
			}
			// The shared latLonPoint field is overwritten and reused for each query.
			latLonPoint.setLatitude(amapLocation.getLatitude());
			latLonPoint.setLongitude(amapLocation.getLongitude());
			// 200 is the search radius in metres around the fix.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
			geocodeSearch.getFromLocationAsyn(query);
			stopLocation();
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
	}

	/**
	 * 地址转坐标事件
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/**
	 * Set by any address edit. Once true, geocode results no longer overwrite the address, and
	 * onResume does not restart location.
	 */
	LatLonPoint latLonPoint = new LatLonPoint(0, 0);
	boolean isUserInput = false;
	boolean isTargetGot = false;
	/**
	 * 坐标转地址
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		// Only rCode 0 with a formatted address fills the field, as "<address>附近". isTargetGot is
		// set even when rCode is nonzero or the address is missing.
		if (!isUserInput) {
			if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					String addressName = result.getRegeocodeAddress().getFormatAddress()
							+ "附近";
					etLocation.setText(addressName);
				}
			}
			isTargetGot = true;
		}
	}
	
	/**
	 * 选择城市回调事件
	 * @param event
	 */
	public void onCityPick(@Observes HomeSearchFragment.EventPickCity event){
		// A null city keeps the current selection, yet the list is still closed (if visible) and
		// the UI refreshed.
		if(event.city!=null){
			selectCityId = event.city.Id;
			selectCityName = event.city.Name;
			selectResYN = event.city.IsOpen;
		}
		if(cityListFragment!=null && cityListFragment.isVisible()){
			getChildFragmentManager().beginTransaction().remove(cityListFragment).commit();
		}
		resetUi();
	}
	
	/**
	 * Returns true only when it closed a visible city list, so a caller can treat the back press
	 * as handled. Otherwise it returns false.
	 */
	public boolean popBackStack(){
		boolean res = false;
		if(cityListFragment!=null && cityListFragment.isVisible()){
			getChildFragmentManager().beginTransaction().remove(cityListFragment).commit();
			res = true;
		}
		return res;
	}
	
	/**
	 * Each check scrolls to and shakes the offending field and returns false. The district and
	 * business-area checks only apply when the city status is not Y.
	 */
	private boolean checkXZQ() {
		boolean isPass = true;
		if(selectResYN!=ResSuccess.ResYN.Y && Strings.isEmpty(etCityXzq.getText().toString().trim())){
			isPass = false;
			UserEditViewFilter.scrollAndShake(svContent, etCityXzq);
			snackBar.showWarning("行政区不能为空", null, 3000);
		}
		return isPass;
	}

	private boolean checkSQ() {
		boolean isPass = true;
		if(selectResYN!=ResSuccess.ResYN.Y && Strings.isEmpty(etCitySq.getText().toString().trim())){
			isPass = false;
			UserEditViewFilter.scrollAndShake(svContent, etCitySq);
			snackBar.showWarning("商圈不能为空", null, 3000);
		}
		return isPass;
	}

	private boolean checkCommunity() {
		boolean isPass = true;
		if(Strings.isEmpty(etCommunity.getText().toString().trim())){
			isPass = false;
			UserEditViewFilter.scrollAndShake(svContent, etCommunity);
			snackBar.showWarning("请填写你所在的小区", null, 3000);
		}
		return isPass;
	}
	
	private boolean checkLocation() {
		boolean isPass = true;
		if(Strings.isEmpty(etLocation.getText().toString().trim())){
			isPass = false;
			UserEditViewFilter.scrollAndShake(svContent, etLocation);
			snackBar.showWarning("请填写你的详细地址", null, 3000);
		}
		return isPass;
	}
	
	/**
	 * The floor checks show no snackbar. They shake the field's parent row and move focus to the
	 * field.
	 */
	private boolean checkFloor() {
		boolean isPass = true;
		if(Strings.isEmpty(etRoomFloor.getText().toString().trim())){
			isPass = false;
			UserEditViewFilter.scrollAndShake(svContent, (View) etRoomFloor.getParent());
			etRoomFloor.requestFocus();
		}
		return isPass;
	}
	
	private boolean checkAllFloor() {
		boolean isPass = true;
		if(Strings.isEmpty(etRoomAllFloor.getText().toString().trim())){
			isPass = false;
			UserEditViewFilter.scrollAndShake(svContent, (View) etRoomAllFloor.getParent());
			etRoomAllFloor.requestFocus();
		}
		return isPass;
	}
	
	/**
	 * Both values are parsed after their affixes are stripped. Example: 第12层 against 共10层 gives 12
	 * > 10 and fails, while equal values pass.
	 */
	private boolean checkFloorRight() {
		boolean isPass = true;
		int currentFloor = ParseNumberUtils.toInteger(
				etRoomFloor.getText().toString().replaceAll("第", "").replaceAll("层", ""),0);
		int allFloor = ParseNumberUtils.toInteger(
				etRoomAllFloor.getText().toString().replaceAll("共", "").replaceAll("层", ""),0);
		
		if(currentFloor > allFloor){
			isPass = false;
			UserEditViewFilter.scrollAndShake(svContent, (View) etRoomAllFloor.getParent());
			etRoomAllFloor.requestFocus();
		}
		return isPass;
	}
	
	/**
	 * 初始化标题按钮形式
	 * @param left 左边按钮
	 * @param right 右边按钮
	 */
	@Override
	public void initButtonType(ImageButton left, ImageButton right) {
		tvTitleLable.setText(R.string.pub_location_title);
		left.setImageResource(R.drawable.icon_back);
		right.setVisibility(View.GONE);
	}

	@Override
	public void onTitleButtonClick(View button, boolean isLeft) {
		if(isLeft){
			back();
		}
	}
	/**
	 * 提交地址提示
	 */
	private void submit() {
		// The && chain stops at the first failing check, so only one warning shows.
		// checkFloorRight runs last, when both floor fields are known to be non-empty.
		if(
		checkXZQ() && checkSQ() && checkCommunity() && 
		checkLocation() && checkFloor() && 
		checkAllFloor() && checkFloorRight()
		){
			currentFloor = etRoomFloor.getText().toString().replaceAll("第", "").replaceAll("层", "");
			allFloor = etRoomAllFloor.getText().toString().replaceAll("共", "").replaceAll("层", "");
			
			// Stays empty when the trimmed name matches no current suggestion exactly, e.g. free
			// text, and then only the name identifies the community. The first matching suggestion
			// wins.
			String communityId = "";
			
			String communityName = etCommunity.getText().toString().trim();
			if(adapter!=null){
				for(int i=0;i<adapter.getCount();i++){
					MixDisplay item = adapter.getItem(i);
					if(Strings.equals(communityName, item.mix.Name)){
						communityId = "" + item.mix.CommunityId;
						break;
					}
				}
			}
			ZZ.z("currentFloor : " + currentFloor);
			ZZ.z("allFloor : " + allFloor);
			
			// Supplies the LoginId for the request.
			CacheUser cacheUser = OyuCache.Instance().getCacheUser();
			RMSaveWhere.Req req = new RMSaveWhere.Req(
				cacheUser.LoginId,
				selectCityId,
				selectResYN,
				etCityXzq.getText().toString().trim(),
				etCitySq.getText().toString().trim(),
				communityId,
				communityName,
				etLocation.getText().toString().trim(),
				null,
				null,
				currentFloor,
				allFloor
			);
			
			
			HouseManageLoader.with(this).saveLocation(req, new NWListener() {
				@Override
				public void success(String success, ResError error) {
					// Errors show a dialog. A response with IsSaved Y stores the returned house id
					// and advances to the info page. Any other IsSaved value does nothing.
					if(error!=null){
						OYUDialogFragment.error(error, getChildFragmentManager());
					}else{
						RMSaveWhere rmSaveWhere = OYUJSON.parseObject(success, RMSaveWhere.Res.class).Result;
						if ( rmSaveWhere.IsSaved == ResSuccess.ResYN.Y) {
							OyuCache.Instance().setHouseId("" + rmSaveWhere.HouseId);
							eventManager.fire(new  EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next,EventOpenPubPage.PublishPage.InfoGroup,null));
						}
					}
				}
				@Override
				public void error(Exception error) {
					OYUDialogFragment.error(error, getChildFragmentManager());
				}
			});
		}
	}

	/**
	 * Fires a backward transition to the roommate page. The title's left button also calls it.
	 */
	public void back(){
		eventManager.fire(new  EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre,EventOpenPubPage.PublishPage.Roommate,null));
	}
	
	/**
	 * Remembers the picked name so the community watcher skips lookups while the text equals it.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MixDisplay item = adapter.getItem(position);
			userPick = item.mix.Name;
		}
	};
	
	String userPick = "";
	EditTextWatcher commutityWatcher = new EditTextWatcher() {
		
		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			
			// Trimmed text equal to the last pick starts no lookup, and loadSuggest ignores empty
			// text.
			String text = s.toString().trim();
			ZZ.z("text : " + text + ", userPick : " + userPick);
			
			if(Strings.equals(text, userPick)){
				return;
			}
			
			loadSuggest(text);
		}
		
		// Cancels any running task before starting one for the new text. The task reads
		// selectCityId when it runs, so suggestions follow the currently selected city.
		private void loadSuggest(final String text) {
			if(!Strings.isEmpty(text)){
				if(suggestCommTask!=null){
					suggestCommTask.cancel(true);
				}
				suggestCommTask = new OYUAsyncTask<String, Void, ArrayList<MixDisplay>>(){
					@Override
					protected ArrayList<MixDisplay> doInBackground(String... params) {
						ZZ.z("pm : " + params[0]);
						
						BasicSuggest.AllRes suggest = 
								BasicLoader.with(LocationSelectFragment.this).loadCommSuggest
								(new BasicSuggest.CommunityReq(selectCityId,params[0]));
						// A null response yields null, which showCommSuggest ignores.
						if(suggest==null){
							return null;
						}else{
							ArrayList<MixDisplay> res = Lists.newArrayList();
							for(BasicSuggest.Mix item : suggest.Result.Suggests){
								MixDisplay display = new MixDisplay(item);
								res.add(display);
							}
							return res;
						}
					}
					@Override
					protected void onPostExecute(ArrayList<MixDisplay> result) {
						// A cancelled task's result is discarded so only the newest query fills
						// the dropdown.
						if(!isCancelled()){
							showCommSuggest(result);
						}
					}
				};
				suggestCommTask.execute(text);
			}
		}
	};
	
	/**
	 * Wraps a suggestion so that its Name is shown through toString.
	 */
	public static class MixDisplay{
		BasicSuggest.Mix mix;
		public MixDisplay(BasicSuggest.Mix mix) {
			super();
			this.mix = mix;
		}
		@Override
		public String toString() {
			return mix.Name;
		}
	}
}

/*
 * Hosts the house-management screens as child fragments and swaps among them when an
 * EventOpenManagePage arrives. On view creation and on each login-state event it checks the cached
 * user: with a user it fires an event to open the house list; without one it opens the login page
 * once and, if still no user on the next check, fires an event half a second later to move the
 * home to another container. Each page fragment is created on first use and kept in a field, so
 * later opens reuse the same instance. popBackStack asks whichever tracked page is visible to go
 * back.
 */
package com.talvovio.android.ui.house.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.entity.house.manage.NWGetList;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.ui.home.EventCheckUserLogin;
import com.talvovio.android.ui.home.HomeFragment;
import com.talvovio.android.ui.home.event.EventHomeOpenContainer;
import com.talvovio.android.ui.house.publish.ImageUploadFragment;
import com.talvovio.android.ui.house.publish.InfoInsideFragment;
import com.talvovio.android.ui.house.publish.InfoOutsideFragment;
import com.talvovio.android.ui.house.publish.RoomCustomerFragment;
import com.talvovio.android.ui.house.publish.RoomEmptyFragment;
import com.talvovio.android.ui.house.publish.RoomSelfFragment;
import com.talvovio.android.ui.house.publish.RoommateFragment;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.user.LoginActivity;

import roboguice.event.EventManager;
import roboguice.event.Observes;

public class HomeManageFragment extends BaseFragment {
	
	@Override
	public int fromLayout() {
		return R.layout.fragment_house_manage;
	}

	/**
	 * Set once the login page has been launched, so the next check without a user leaves instead
	 * of opening login again; reset to false each time the view is created.
	 */
	boolean cancelLogin =false;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		cancelLogin = false;
		// Runs the same check a login event would, passing null since the method never reads its
		// event.
		onUserLoginStateChange(null);
	}
	
	/**
	 * Roboguice calls this whenever an EventCheckUserLogin is fired, as well as directly from
	 * onViewCreated.
	 */
	public void onUserLoginStateChange(@Observes EventCheckUserLogin event) {
		CacheUser user = OyuCache.Instance().getCacheUser();
		if (user == null) {
			if (!cancelLogin) {
				cancelLogin = true;
				LoginActivity.openLogin(getActivity(), LoginActivity.REQ_LOGIN_STATE_CHANGE);
			}else{
				// still no user after the login page was shown: leave this container
				tvProgressText.postDelayed(new Runnable() {
					@Override
					public void run() {
						eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_CUSTOMER_INDEX));
					}
				}, 500);
			}
		}else{
			openHouseList();
		}
	}
	
	private void openHouseList() {
		// Null data is fine here because the HouseList case never reads event.data.
		eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Fade,EventOpenManagePage.ManagePage.HouseList,null));
	}

	/**
	 * One cached instance per page, null until that page is first opened.
	 */
	ManageHouseListFragment manageHouseListFragment;
	ManageInfoGroupFragment infoGroupFragment;
	InfoOutsideFragment infoOutsideFragment;
	InfoInsideFragment infoInsideFragment;
	ImageUploadFragment imageUploadFragment;
	RoommateFragment roommateFragment;
	RoomCustomerViewFragment roomCustomerViewFragment;
	RoomEmptyViewFragment roomEmptyViewFragment;
	RoomCustomerFragment roomCustomerFragment;
	RoomEmptyFragment roomEmptyFragment;
	RoomSelfFragment roomSelfFragment;
	
	
	@Inject
	EventManager eventManager;
	public void onPageOpen(@Observes EventOpenManagePage event) {
		// Events that arrive while the fragment has no activity are dropped.
		if (getActivity() == null) {
			return;
		}
		Fragment openFragment = null;
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		// Picks the enter and exit animations: Fade cross-fades, Next slides the new page in from
		// the right, Pre slides it in from the left, and any other type gets none.
		switch (event.openType) {
		case Fade:
			trans = trans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
			break;
		case Next:
			trans = trans.setCustomAnimations(R.anim.slide_from_right_in, R.anim.slide_to_left_out);
			break;
		case Pre:
			trans = trans.setCustomAnimations(R.anim.slide_from_left_in, R.anim.slide_to_right_out);
			break;
		default:
			break;
		}
		switch (event.targetPage) {
		case HouseList:
			if (manageHouseListFragment == null) {
				manageHouseListFragment = new ManageHouseListFragment();
			}
			openFragment = manageHouseListFragment;
			break;
		case InfoGroup:
			if (infoGroupFragment == null) {
				infoGroupFragment = new ManageInfoGroupFragment();
			}
			// InfoGroup accepts null data, as sent by popBackStack, and then keeps the house
			// already set on the cached instance.
			if (event.data != null) {
				infoGroupFragment.setHouse((NWGetList.Houses) event.data.get("value"));
			}
			openFragment = infoGroupFragment;
			break;
		case Outside:
			if (infoOutsideFragment == null) {
				infoOutsideFragment = new InfoOutsideFragment();
			}
			// Here setManage runs on every open, while Inside and ImageUpload set it only when the
			// instance is first created.
			infoOutsideFragment.setManage(true);
			openFragment = infoOutsideFragment;
			break;
		case Inside:
			if (infoInsideFragment == null) {
				infoInsideFragment = new InfoInsideFragment();
				infoInsideFragment.setManage(true);
			}
			openFragment = infoInsideFragment;
			break;
		case RoomMate:
			if (roommateFragment == null) {
				roommateFragment = new RoommateFragment();
			}
			// Refreshes the roommate preferences from the app-wide roomList each time the page
			// opens.
			roommateFragment.setHobbyAndSex(OYU.app().roomList.Preference, 1);
			openFragment = roommateFragment;
			break;
		case ImageUpload:
			if (imageUploadFragment == null) {
				imageUploadFragment = new ImageUploadFragment();
				imageUploadFragment.setManage(true);
			}
			openFragment = imageUploadFragment;
			break;
		case RoomCustomInView:
			if (roomCustomerViewFragment == null) {
				roomCustomerViewFragment = new RoomCustomerViewFragment();
			}
			// The room cases read event.data without a null check, so callers must pass a map with
			// a "value" entry holding a SimpleRoom, and the edit pages also read a "from" entry
			// holding a ManagePage.
			roomCustomerViewFragment.setRoom((NWGetRoomList.SimpleRoom) event.data.get("value"));
			openFragment = roomCustomerViewFragment;
			break;
		case RoomEmptyView:
			if (roomEmptyViewFragment == null) {
				roomEmptyViewFragment = new RoomEmptyViewFragment();
			}
			roomEmptyViewFragment.setRoom((NWGetRoomList.SimpleRoom) event.data.get("value"));
			openFragment = roomEmptyViewFragment;
			break;
		case RoomCustomInEdit:
			if (roomCustomerFragment == null) {
				roomCustomerFragment = new RoomCustomerFragment();
			}
			roomCustomerFragment.setRoom((NWGetRoomList.SimpleRoom) event.data.get("value"));
			roomCustomerFragment.setFrom((EventOpenManagePage.ManagePage) event.data.get("from"));
			openFragment = roomCustomerFragment;
			break;
		case RoomEmptyEdit:
			if (roomEmptyFragment == null) {
				roomEmptyFragment = new RoomEmptyFragment();
			}
			roomEmptyFragment.setRoom((NWGetRoomList.SimpleRoom) event.data.get("value"));
			roomEmptyFragment.setFrom((EventOpenManagePage.ManagePage) event.data.get("from"));
			openFragment = roomEmptyFragment;
			break;
		case RoomHouseOwenerEdit:
			if (roomSelfFragment == null) {
				roomSelfFragment = new RoomSelfFragment();
			}
			roomSelfFragment.setRoom((NWGetRoomList.SimpleRoom) event.data.get("value"));
			roomSelfFragment.setFrom((EventOpenManagePage.ManagePage) event.data.get("from"));
			openFragment = roomSelfFragment;
			break;
		default:
			break;
		}
		
		// The new page replaces whatever is in the container and is not added to a back stack, so
		// back navigation goes through popBackStack instead.
		trans.replace(R.id.container, openFragment);
		// commitAllowingStateLoss lets the swap go through even after the activity has saved its
		// state, at the risk of that change being lost if the activity is restored.
		trans.commitAllowingStateLoss();
	}
	
	/** Returns false when the house list is showing, so the caller handles back itself. */
	public boolean popBackStack() {
		// Pages are checked in a fixed order and only the first visible one is acted on; every
		// branch but the house list leaves this true.
		boolean exit = true;
		if (manageHouseListFragment != null && manageHouseListFragment.isVisible()) {
			exit = false;
		}else if (infoGroupFragment != null && infoGroupFragment.isVisible()) {
			infoGroupFragment.back();
		}else if (infoInsideFragment != null && infoInsideFragment.isVisible()) {
			infoInsideFragment.back();
		}else if (infoOutsideFragment != null && infoOutsideFragment.isVisible()) {
			infoOutsideFragment.back();
		}else if (roomCustomerViewFragment != null && roomCustomerViewFragment.isVisible()) {
			roomCustomerViewFragment.back();
		}else if (roomEmptyViewFragment != null && roomEmptyViewFragment.isVisible()) {
			roomEmptyViewFragment.back();
		}else if (roomCustomerFragment != null && roomCustomerFragment.isVisible()) {
			roomCustomerFragment.back();
		}else if (roomEmptyFragment != null && roomEmptyFragment.isVisible()) {
			roomEmptyFragment.back();
		}else if (roomSelfFragment != null && roomSelfFragment.isVisible()) {
			roomSelfFragment.back();
		}else{
			// No tracked page is visible, for example on RoomMate or ImageUpload, so it falls back
			// to the InfoGroup page with the Pre slide, keeping that page's current house since
			// data is null.
			eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre,EventOpenManagePage.ManagePage.InfoGroup,null));
		}
		return exit;
	}
	
}

/*
 * Shows the signed-in user's houses in a vertical RecyclerView and handles row taps, edit mode and
 * deletion. The list is fetched on view creation and again after a delete or a cancelled delete;
 * an empty result moves the home to the publish container. A delete tap opens a confirm dialog and
 * holds the house in delHouse until the dialog's confirm event arrives, when the delete request is
 * sent. A normal tap stores the house id in the cache, then opens the info group page when Step is
 * "0" and the publish container otherwise.
 */
package com.talvovio.android.ui.house.manage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.house.manage.NWDelete;
import com.talvovio.android.network.entity.house.manage.NWGetList;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.home.HomeFragment;
import com.talvovio.android.ui.home.event.EventHomeOpenContainer;
import com.talvovio.android.ui.home.event.EventToggleHomeNavigation;
import com.talvovio.android.ui.house.manage.list.HouseListAdapter;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class ManageHouseListFragment extends BaseTitleFragment {
	@Inject
	EventManager eventManager;
	
	@InjectView(R.id.house_list)
	RecyclerView rvHouseList;
	HouseListAdapter adapter;
	LinearLayoutManager layoutManager;
	/**
	 * Kept so the confirm handler can dismiss it; null until a delete is first requested.
	 */
	OYUDialogFragment delHouseAsk = null;
	NWGetList.Houses delHouse;
	ArrayList<NWGetList.Houses> mHouseLists = Lists.newArrayList();
	
	@Override
	public int fromLayout() {
		return R.layout.fragment_house_mana_house_list;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvHouseList.setLayoutManager(layoutManager);
		
		adapter = new HouseListAdapter(rvHouseList,eventManager);
		rvHouseList.setAdapter(adapter);
		
		getHouseList();
	}

	private void getHouseList() {
		setLoading(true);
		setError(false, "");
		CacheUser user = OyuCache.Instance().getCacheUser();
		// Without a cached user no request is sent.
		if (user != null) {
			NWGetList.Req req = new NWGetList.Req(user.LoginId);
			HouseManageLoader.with(this).getHouseList(req, new NWListener() {
				
				@Override
				public void success(String success, ResError error) {
					if (error != null) {
						setLoading(false);
						OYUDialogFragment.error(error, getChildFragmentManager()) ;
					}else{
						// The response body is parsed as NWGetList.Res and its Result taken; on an
						// empty list the adapter is not updated, so it keeps any earlier rows.
						NWGetList list = OYUJSON.parseObject(success, NWGetList.Res.class).Result;
						mHouseLists = list.Houses;
						if (mHouseLists == null || mHouseLists.isEmpty()) {
							// no houses yet: switch to the publish container
							eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_HOMEOWNERS_PUBLISH));
						}else{
							adapter.setData(mHouseLists);
						setLoading(false);
					}
					}
				}
				
				@Override
				public void error(Exception error) {
					setLoading(false);
					OYUDialogFragment.error(error, getChildFragmentManager()) ;
				}
			});
		}
	}
	
	@Override
	public void initButtonType(ImageButton btnLeft, ImageButton btnRight) {
		tvTitleLable.setText("我的房子");
		btnLeft.setImageResource(R.drawable.icon_navigation);
		btnRight.setVisibility(View.GONE);
		
		btnTitleTextRight.setText("编辑");
		btnTitleTextRight.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onTitleButtonClick(View v, boolean isLeftButton) {
		if (isLeftButton) {
			eventManager.fire(new EventToggleHomeNavigation(true));
		}else{
			// Flips edit mode and redraws all rows so they pick up the new mode; the button label
			// then follows the mode it switched to.
			adapter.setEditMode(!adapter.isEditMode());
			adapter.notifyDataSetChanged();
			if (adapter.isEditMode()) {
				btnTitleTextRight.setText("完成");
				MobclickAgent.onEvent(getActivity(),"全部房间","编辑");
			}else{
				btnTitleTextRight.setText("编辑");
			}
		}
	}
	
	/**
	 * The two action ids match those given to the dialog in onHouseClick; a confirm event with any
	 * other id is ignored.
	 */
	public void onDelConfirm(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
		if (Strings.equals("DelHouse_Cancel", event.actionId)) {
			delHouseAsk.dismiss();
			// The adapter took the row out at the tap, so the list is loaded again to show it.
			getHouseList();
		}else if (Strings.equals("DelHouse_Comfirm", event.actionId)){
			delHouseAsk.dismiss();
			setLoading(true, false);
			delHouse(delHouse);
			// The house was already handed to delHouse, so clearing it means a later confirm needs
			// a fresh delete tap.
			delHouse = null;
			MobclickAgent.onEvent(getActivity(),"全部房间","删除");
		}
	}
	
	public void onHouseClick(@Observes HouseListAdapter.EventHouseClick event) {
		if (event.isDel) {
			delHouseAsk = OYUDialogFragment.getInstance("删除房间", "将删除房间的全部信息和照片，已删除信息无法找回，是否确认删除", 
					OYUDialogFragment.Pair.build("删除", "DelHouse_Comfirm"), OYUDialogFragment.Pair.build("取消", "DelHouse_Cancel"));
			delHouseAsk.show(getFragmentManager(), null);
			delHouse = event.cilckHouse;
		}else{
			HashMap<String, Object> data = new HashMap<String, Object>();
			OyuCache.Instance().setHouseId(event.cilckHouse.HouseId);
			// "value" is the key HomeManageFragment reads the house from when opening InfoGroup.
			if (Strings.equals(event.cilckHouse.Step, "0")) {
				data.put("value", event.cilckHouse);
				eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next,EventOpenManagePage.ManagePage.InfoGroup,data));
			}else{
				eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_HOMEOWNERS_PUBLISH));
			}
		}
	}
	
	private void delHouse(NWGetList.Houses house) {
		CacheUser user = OyuCache.Instance().getCacheUser();
		// The request pairs the cached user's login id with the chosen house id.
		NWDelete.Req req = new NWDelete.Req(user.LoginId, house.HouseId);
		HouseManageLoader.with(this).delHouse(req, new NWListener() {
			
			@Override
			public void success(String success, ResError error) {
				if (error != null) {
					setLoading(false);
					OYUDialogFragment.error(error, getChildFragmentManager()) ;
				}else{
					// The list is loaded again, so it shows the server's houses after the delete.
					getHouseList();
				}
			}
			
			@Override
			public void error(Exception error) {
				setLoading(false);
				OYUDialogFragment.error(error, getChildFragmentManager()) ;
			}
		});
	}
}

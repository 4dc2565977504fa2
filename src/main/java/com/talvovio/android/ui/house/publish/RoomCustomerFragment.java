/*
 * Edits who lives in one room: the tenant type, age and occupation, each picked from a label list
 * built from the cached property options. When the view is created, or a new room is set while it
 * is on screen, the fragment either fetches the saved tenant from the server and preselects its
 * labels, or shows the lists with nothing selected for a room whose VerifyState is E. Label clicks
 * and the custom-job dialog write mTypeId, mAgeId, mJobId and customJob, which submit checks and
 * sends. On a successful save the room object is updated in place. A null fromPage means the
 * publish flow and EventOpenPubPage; any other value means the manage flow and
 * EventOpenManagePage.
 */
package com.talvovio.android.ui.house.publish;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.entity.house.manage.NWGetTenant;
import com.talvovio.android.network.entity.house.manage.RMSaveTenant;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.house.manage.EventOpenManagePage;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.widget.AddKeyWordFragment;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.RoundRectLable;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.Anim;

import java.util.ArrayList;
import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Lists;
import org.roboguice.shaded.goole.common.collect.Maps;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class RoomCustomerFragment extends BaseTitleFragment implements
		View.OnClickListener {
	@InjectView(R.id.customer_type)
	BreakLineLayout bllTypeList;
	@InjectView(R.id.customer_job)
	BreakLineLayout bllJobList;
	@InjectView(R.id.customer_age)
	BreakLineLayout bllAgeList;

	@InjectView(R.id.customer_type_label)
	TextView tvType;
	@InjectView(R.id.customer_job_label)
	TextView tvJob;
	@InjectView(R.id.customer_age_label)
	TextView tvAge;
	@InjectView(R.id.job_open_list)
	ImageButton ibOpenJobList;
	@InjectView(R.id.submit)
	Button btnSubmit;
	@InjectView(R.id.scrollContent)
	ScrollView svContent;
	@InjectView(R.id.add_customJob)
	TextView tvAddJob;

	/**
	 * The room being edited, shared with the pages it is passed to; a successful save rewrites its
	 * RoomId, Ext and state fields in place.
	 */
	NWGetRoomList.SimpleRoom currentRoom;
	@Inject
	EventManager eventManager;

	/**
	 * -1 means nothing chosen yet; the check methods depend on this value.
	 */
	int mTypeId = -1, mJobId = -1, mAgeId = -1;
	String customJob;
	EventOpenManagePage.ManagePage fromPage;

	public void setRoom(NWGetRoomList.SimpleRoom currentRoom) {

		this.currentRoom = currentRoom;
		// Only a page on screen loads here; otherwise onViewCreated loads the room once. A local
		// room has nothing on the server. Exceptions thrown while starting the request are only
		// logged.
		try {
			if (getView() != null && !isLocalData())
				fillServerData();
		} catch (Exception ex) {
			ZZ.e(ex.getLocalizedMessage());
		}
	}

	@Override
	public int fromLayout() {
		return R.layout.fragment_pub_edit_customer_rooms;
	}

	@Override
	public void initButtonType(ImageButton buttonLeft, ImageButton buttonRight) {

		// Reads currentRoom, so setRoom must be called before the title bar is built.
		tvTitleLable.setText(currentRoom.RoomName);
		buttonLeft.setImageResource(R.drawable.icon_back);
		// The right title button's text depends on the flow; clicking it runs navi.
		if (fromPage == null)
			btnTitleTextRight.setText("没有人住");
		else
			btnTitleTextRight.setText("我住在里面");
		btnTitleTextRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTitleButtonClick(View buttonView, boolean isLeftButton) {
		if (isLeftButton) {
			back();
		} else {
			navi();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ibOpenJobList.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvAddJob.setOnClickListener(this);
		if (isLocalData())
			fillLocalData();
		else
			fillServerData();

	}

	/**
	 * Requests the tenant for this user's login id and room id; the labels are filled only in the
	 * success callback, and both failure paths show an error dialog.
	 */
	private void fillServerData() {
		CacheUser user = OyuCache.Instance().getCacheUser();
		NWGetTenant.Req req = new NWGetTenant.Req(user.LoginId,
				currentRoom.RoomId);
		HouseManageLoader.with(this).getTenant(req, new NWListener() {
			@Override
			public void success(String success, ResError resError) {
				if (resError != null) {
					OYUDialogFragment.error(resError,
							getChildFragmentManager());
				} else {
					ZZ.z("success ;" + success);
					NWGetTenant tenant = OYUJSON.parseObject(success,
							NWGetTenant.Res.class).Result;

					fillServerData(tenant);
				}
			}

			@Override
			public void error(Exception exe) {
				ZZ.z("error : " + exe.getLocalizedMessage());
				OYUDialogFragment.error(exe, getChildFragmentManager());
			}
		});

	}

	/**
	 * 填充服务器上的数据，展示租户信息
	 */
	private void fillServerData(NWGetTenant tenant) {
		CacheProperty cacheProperty = OyuCache.Instance().getCacheProperty();

		// 存储当前数据
		mTypeId = tenant.TenantTag;
		mJobId = tenant.Occupation;
		mAgeId = tenant.Age;
		customJob = tenant.CustomOccupation;

		// 构建数据
		int selected = cacheProperty.TenantsTags.indexOfKey(mTypeId);
		ArrayList<String> lists = Lists.newArrayList(cacheProperty.TenantsTags
				.values());
		UserEditViewFilter.buildLabelLists(lists, bllTypeList, Integer.MAX_VALUE,
				Lists.newArrayList(selected), labelListClickListener);

		selected = cacheProperty.Ages.indexOfKey(mAgeId);
		lists = Lists.newArrayList(cacheProperty.Ages.values());
		UserEditViewFilter.buildLabelLists(lists, bllAgeList, Integer.MAX_VALUE,
				Lists.newArrayList(selected), labelListClickListener);

		selected = cacheProperty.Occupations.indexOfKey(mJobId);
		lists = Lists.newArrayList(cacheProperty.Occupations.values());
		// The job list gets a limit of 2 lines instead of unlimited; this collapsed height is what
		// ibOpenJobList toggles.
		UserEditViewFilter.buildLabelLists(lists, bllJobList, 2,
				Lists.newArrayList(selected), labelListClickListener);

		// 设置自定义的职业
		if (!Strings.isEmpty(customJob)) {
			tvJob.setText(customJob);
			tvAddJob.setText(customJob + " >>");
		}

	}

	private boolean isLocalData() {
		// An E state marks a room that has no tenant record on the server.
		return currentRoom.VerifyState == ResSuccess.ResYN.E;
	}

	private void fillLocalData() {
		fillLocalData(OyuCache.Instance().getCacheProperty());
	}

	private void fillLocalData(CacheProperty cacheProperty) {
		// 构建房间配置数据
		ArrayList<String> lists = Lists.newArrayList(cacheProperty.TenantsTags
				.values());
		// -1 is passed as the selected index so that no label starts selected.
		UserEditViewFilter.buildLabelLists(lists, bllTypeList, Integer.MAX_VALUE,
				Lists.newArrayList(-1), labelListClickListener);

		lists = Lists.newArrayList(cacheProperty.Ages.values());
		UserEditViewFilter.buildLabelLists(lists, bllAgeList, Integer.MAX_VALUE,
				Lists.newArrayList(-1), labelListClickListener);

		lists = Lists.newArrayList(cacheProperty.Occupations.values());
		UserEditViewFilter.buildLabelLists(lists, bllJobList, 2,
				Lists.newArrayList(-1), labelListClickListener);
	}

	@Override
	public void onClick(View view) {
		if (view == ibOpenJobList) {
			// Toggles between the 2-line view and the full list, rotating the arrow to match.
			if (bllJobList.isShowAll()) {
				Anim.with(ibOpenJobList).style(Anim.Style.Rotate180To0).play();
				bllJobList.setShowLines(2);
			} else {
				bllJobList.setShowAll();
				Anim.with(ibOpenJobList).style(Anim.Style.Rotate0To180).play();
			}
		} else if (view == btnSubmit) {

			// 提交到服务器上
			submit();
		} else if (tvAddJob == view) {

			// 添加自定义职业
			addKeyWordFragment = new AddKeyWordFragment();
			// 5087 is the request code that onKeyWordAdd matches; the dialog is kept in a field so
			// that handler can dismiss it.
			addKeyWordFragment.setData(1, "添加自定义职业",
					5087,
					new ArrayList<String>());
			addKeyWordFragment.show(getActivity().getSupportFragmentManager());
		}
	}

	AddKeyWordFragment addKeyWordFragment = null;

	/**
	 * Runs for each pick event from the keyword dialog; events with any other request code are
	 * ignored.
	 */
	public void onKeyWordAdd(
			@Observes AddKeyWordFragment.EventOnKeyWordPick onKeyWordPick) {
		if (onKeyWordPick.reqCode == 5087) {
			addKeyWordFragment.dismiss();
			// An empty pick clears only customJob and leaves mJobId and the label texts as they
			// were.
			if (onKeyWordPick.data.isEmpty()) {
				customJob = "";
			} else {
				customJob = onKeyWordPick.data.get(0);
				// A custom job replaces the listed occupation. Setting mJobId to -1 makes
				// occupation null when submitting.
				mJobId = -1;
				tvJob.setText(customJob);
				tvAddJob.setText(customJob + " >>");
			}
		}
	}

	private boolean checkType() {
		if (mTypeId == -1) {
			UserEditViewFilter.scrollAndShake(svContent, bllTypeList);
			return false;
		} else {
			return true;
		}
	}

	private boolean checkAges() {
		if (mAgeId == -1) {
			UserEditViewFilter.scrollAndShake(svContent, bllAgeList);
			return false;
		} else {
			return true;
		}
	}

	private boolean checkJob() {
		// A listed occupation or a custom one is enough to pass.
		if (mJobId == -1 && Strings.isEmpty(customJob)) {
			UserEditViewFilter.scrollAndShake(svContent, bllJobList);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 提交租客信息到服务器上
	 */
	private void submit() {
		// The checks short-circuit, so only the first missing choice is scrolled to and shaken.
		if (checkType() && checkAges() && checkJob()) {

			// A local room sends an empty room id; the server returns the id to use after the
			// save.
			String roomId = "";
			if (!isLocalData())
				roomId = currentRoom.RoomId;

			String apartment = OYU.app().roomList.Rooms.Apartment;
			CacheUser user = OyuCache.Instance().getCacheUser();
			int type = 2;
			// Sent as null when the occupation is a custom one.
			Integer occupation = mJobId == -1 ? null : Integer.valueOf(mJobId);
			String homeId = OyuCache.Instance().getHouseId();
			setLoading(true, false);
			RMSaveTenant.Req req = new RMSaveTenant.Req(user.LoginId, roomId,
					homeId, apartment, currentRoom.RoomName, type,
					mAgeId, mTypeId, occupation, customJob);
			HouseManageLoader.with(this).saveTenant(req, new NWListener() {
				@Override
				public void success(String success, ResError resError) {
					if (resError != null) {
						OYUDialogFragment.error(resError,
								getChildFragmentManager());
					} else {
						RMSaveTenant saveTenant = OYUJSON.parseObject(success,
								RMSaveTenant.Res.class).Result;
						if (saveTenant.IsSaved == ResSuccess.ResYN.Y) {

							// Stores the server's id, so later saves and loads target the same
							// record.
							currentRoom.RoomId = saveTenant.RoomId;

							CacheProperty cacheProperty = OyuCache
									.Instance().getCacheProperty();

							// 添加租客人群类型，该信息是当前租客的标签
							currentRoom.Ext = cacheProperty.TenantsTags
									.get(mTypeId);

							// 还需要更新room里面的租客信息
							// 1、租客信息为非空 N
							// 2、租客信息最终完成度为满格 N
							// 3、租客信息为待审核 A
							currentRoom.TenantType = ResSuccess.ResYN.N;
							currentRoom.InfoComplete = ResSuccess.ResYN.N;
							// After this, isLocalData returns false for this room, so it will be
							// loaded from the server next time.
							currentRoom.VerifyState = ResSuccess.ResYN.A;

							// On success, goes back to the room list in the publish flow, or to
							// the info group in the manage flow.
							if (fromPage == null) {
								eventManager
										.fire(new EventOpenPubPage(
												EventOpenPubPage.AnimOpenType.Pre,
												EventOpenPubPage.PublishPage.RoomList,
												null));
							} else {
								eventManager
										.fire(new EventOpenManagePage(
												EventOpenPubPage.AnimOpenType.Pre,
												EventOpenManagePage.ManagePage.InfoGroup,
												null));
							}

						}
					}
				}

				@Override
				public void error(Exception exe) {
					OYUDialogFragment.error(exe, getChildFragmentManager());
				}
			});

		}
	}

	View.OnClickListener labelListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the label's position in the list, and keyAt maps it back to an id;
			// with Ages keys [10, 20, 30], tapping the third label sets mAgeId to 30.
			int selectIndex = (Integer) v.getTag(R.id.tag_id);
			CacheProperty property = OyuCache.Instance().getCacheProperty();
			RoundRectLable view = (RoundRectLable) v;

			if (v.getParent() == bllTypeList) {

				UserEditViewFilter.clearChildSelect(bllTypeList);
				v.setSelected(true);
				tvType.setText(view.getText());
				mTypeId = property.TenantsTags.keyAt(selectIndex);
			} else if (v.getParent() == bllAgeList) {

				UserEditViewFilter.clearChildSelect(bllAgeList);
				v.setSelected(true);
				tvAge.setText(view.getText());
				mAgeId = property.Ages.keyAt(selectIndex);

			} else if (v.getParent() == bllJobList) {

				UserEditViewFilter.clearChildSelect(bllJobList);
				v.setSelected(true);
				tvJob.setText(view.getText());
				// Picking a listed occupation clears any custom one, so at most one of the two is
				// sent.
				customJob = "";
				mJobId = property.Occupations.keyAt(selectIndex);
			}

		}
	};

	private void navi() {
		HashMap<String, Object> extPara = Maps.newHashMap();
		// Passes the room and marks this page as the sender, so the page that opens next can read
		// both.
		extPara.put("value", currentRoom);
		extPara.put("from",
				EventOpenManagePage.ManagePage.RoomCustomInEdit);

		if (fromPage == null) {
			eventManager.fire(new EventOpenPubPage(
					EventOpenPubPage.AnimOpenType.Fade,
					EventOpenPubPage.PublishPage.RoomEmpty, extPara));
		} else {
			eventManager.fire(new EventOpenManagePage(
					EventOpenPubPage.AnimOpenType.Next,
					EventOpenManagePage.ManagePage.RoomHouseOwenerEdit,
					extPara));
		}

	}

	public void back() {
		if (fromPage == null) {
			eventManager.fire(new EventOpenPubPage(
					EventOpenPubPage.AnimOpenType.Pre,
					EventOpenPubPage.PublishPage.RoomList, null));

		} else {
			HashMap<String, Object> ext = new HashMap<String, Object>();
			ext.put("value", currentRoom);

			// Returns to the page it came from with the room, fading when going back to
			// RoomCustomInView and using the back animation otherwise.
			if (fromPage == EventOpenManagePage.ManagePage.RoomCustomInView)
				eventManager.fire(new EventOpenManagePage(
						EventOpenPubPage.AnimOpenType.Fade, fromPage, ext));
			else
				eventManager.fire(new EventOpenManagePage(
						EventOpenPubPage.AnimOpenType.Pre, fromPage, ext));
		}

	}

	public void setFrom(EventOpenManagePage.ManagePage fromPage) {
		// A null argument is ignored, so once a page has been set, the fragment stays in the
		// manage flow.
		if (fromPage != null)
			this.fromPage = fromPage;
	}
}

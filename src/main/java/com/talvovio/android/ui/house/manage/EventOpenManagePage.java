/*
 * Event that asks HomeManageFragment to show one of the ManagePage screens, carrying the
 * transition animation and a string-keyed map of extra values for the target page.
 */
package com.talvovio.android.ui.house.manage;

import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;

import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Maps;

public class EventOpenManagePage {
	public static enum ManagePage {
	/** 我的房东 //房间列表*/
		HouseList,
	/** 具体房东 //房间信息分组,list点击进入*/
		InfoGroup,
	/** 房间信息 //房间设置外部信息*/
		Outside,
	/** 房间设置 //房间设置内部信息*/
		Inside,
	/** 房间图片 */
		ImageUpload,
	/** 室友筛选 */
		RoomMate,
	/** 租客信息 */
		RoomCustomInView,
	/** 租客信息编辑 */
		RoomCustomInEdit,
	/** 房主信息编辑*/
		RoomHouseOwenerEdit,
	/** 待租房间 */
		RoomEmptyView,
	/** 待租房间编辑 */
		RoomEmptyEdit
		}
	public EventOpenPubPage.AnimOpenType openType;
	public ManagePage targetPage;
	/**
	 * The constructor replaces this default map with its argument, so data is null whenever a
	 * caller passes null, as openHouseList does.
	 */
	public HashMap<String, Object> data = Maps.newHashMap();
	
	public EventOpenManagePage(EventOpenPubPage.AnimOpenType openType, ManagePage targetPage,
			HashMap<String, Object> data) {
		this.openType = openType;
		this.targetPage = targetPage;
		this.data = data;
	}
}

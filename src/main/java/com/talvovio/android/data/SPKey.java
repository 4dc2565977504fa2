/*
 * Names the string keys under which OyuCache stores each entry. load and the setters use the same
 * constant for an entry, so changing a value leaves data saved under the old key unread.
 */
package com.talvovio.android.data;

interface SPKey {

	/**
	 * userData
	 */
	public static final String SP_NAME = "OYU.sp";

	/**
	 * Holds the whole CacheUser JSON, not only the login id.
	 */
	public static final String USER_LOGINID = "User.LoginId";

	/**
	 * 接口版本号
	 */
	public static final String USER_Version = "Base.Version";

	public static final String USER_CityList = "Base.CityList";
	public static final String USER_CityRange = "Base.Range";

	/**
	 * 用户个人信息聚合
	 * 
	 * @deprecated
	 */
	public static final String USER_INFO = "User.AllInfo";

	/**
	 * 图片上传列表
	 */
	public static final String Pub_ImageUploadList = "Pub.UploadList";
	/**
	 * 房屋id
	 */
	public static final String Pub_HouseId = "Pub.HouseId";

	/**
	 * Holds the CacheProperty JSON written by setCacheProperty.
	 */
	public static final String Base_Property = "Base.Property";

	/**
	 * 默认地址
	 */
	public static final String Location_Address = "Location.Address";

	/**
	 * 搜索历史
	 */
	public static final String Search_History = "User.SearchHistory";

	/**
	 * 收藏
	 */
	public static final String USER_Collects = "User.Collects";

}

/*
 * Holds one process-wide copy of every cached entry and mirrors it to key-value storage through
 * SPLoader. The first call to Instance builds the object, and its constructor loads every entry at
 * once. After that, getters read only memory, and each setter replaces its field and writes it
 * back as JSON under its SPKey key. Memory and storage therefore stay in step only through these
 * setters. houseId is kept as a raw string, and getIsGuideShow uses its own boolean key.
 */
package com.talvovio.android.data;

import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;

public class OyuCache {

	private static OyuCache instance;

	private CacheUser cacheUser;
	private CacheCollectList collectList;
	private CacheLocation defLocation;
	private CacheSearchHistory searchHistory;
	private CacheProperty cacheProperty;

	private CacheCityList cityList;
	private CacheBasicVersion basicVersion;
	private CacheRange cacheRange;

	/**
	 * Creates the instance lazily; that first call pays for reading and parsing every stored entry
	 * in load.
	 */
	public static OyuCache Instance() {
		if (instance == null) {
			instance = new OyuCache();
		}
		return instance;
	}

	private OyuCache() {
		load();
	}

	public CacheBasicVersion getBasicVersion() {
		return basicVersion;
	}

	public CacheProperty getCacheProperty() {
		return cacheProperty;
	}

	public CacheRange getCacheRange() {
		return cacheRange;
	}

	public CacheUser getCacheUser() {
		return cacheUser;
	}

	public CacheCityList getCityList() {
		return cityList;
	}

	public CacheCollectList getCollectList() {
		return collectList;
	}

	public CacheLocation getDefLocation() {
		return defLocation;
	}

	public String getHouseId() {
		return houseId;
	}

	public CacheImageUploadList getImageUploadList() {
		return imageUploadList;
	}

	public CacheSearchHistory getSearchHistory() {
		return searchHistory;
	}

	/**
	 * Each setter assigns the field before persisting it, so a getter called afterwards returns
	 * the new object, even when it is null.
	 */
	public void setBasicVersion(CacheBasicVersion basicVersion) {
		this.basicVersion = basicVersion;
		writeCache(SPKey.USER_Version, basicVersion);
	}

	public void setCacheProperty(CacheProperty cacheProperty) {
		this.cacheProperty = cacheProperty;
		writeCache(SPKey.Base_Property, cacheProperty);
	}

	public void setCacheRange(CacheRange cacheRange) {
		this.cacheRange = cacheRange;
		writeCache(SPKey.USER_CityRange, cacheRange);
	}

	public void setCacheUser(CacheUser cacheUser) {
		this.cacheUser = cacheUser;
		writeCache(SPKey.USER_LOGINID, cacheUser);
	}

	public void setCityList(CacheCityList cityList) {
		this.cityList = cityList;
		writeCache(SPKey.USER_CityList, cityList);
	}

	public void setCollectList(CacheCollectList collectList) {
		this.collectList = collectList;
		writeCache(SPKey.USER_Collects, collectList);
	}

	public void setDefLocation(CacheLocation defLocation) {
		this.defLocation = defLocation;
		writeCache(SPKey.Location_Address, defLocation);
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
		// houseId is stored as a plain string, not as JSON.
		SPLoader.edit().put(SPKey.Pub_HouseId, houseId).save();
	}

	public void setImageUploadList(CacheImageUploadList imageUploadList) {
		this.imageUploadList = imageUploadList;
		writeCache(SPKey.Pub_ImageUploadList, imageUploadList);
	}

	public void setSearchHistory(CacheSearchHistory searchHistory) {
		this.searchHistory = searchHistory;
		writeCache(SPKey.Search_History, searchHistory);
	}

	private CacheImageUploadList imageUploadList;
	private String houseId;

	/**
	 * A key that was never written yields null for its entry, so every getter except getHouseId
	 * can return null until the matching setter has run.
	 */
	private void load() {
		cacheUser = readFromSp(SPKey.USER_LOGINID, CacheUser.class);
		defLocation = readFromSp(SPKey.Location_Address, CacheLocation.class);
		collectList = readFromSp(SPKey.USER_Collects, CacheCollectList.class);
		searchHistory = readFromSp(SPKey.Search_History,
				CacheSearchHistory.class);
		cacheProperty = readFromSp(SPKey.Base_Property, CacheProperty.class);
		basicVersion = readFromSp(SPKey.USER_Version, CacheBasicVersion.class);
		cityList = readFromSp(SPKey.USER_CityList, CacheCityList.class);
		cacheRange = readFromSp(SPKey.USER_CityRange, CacheRange.class);
		imageUploadList = readFromSp(SPKey.Pub_ImageUploadList,
				CacheImageUploadList.class);
		// houseId falls back to "" when the key is absent.
		houseId = SPLoader.read().getString(SPKey.Pub_HouseId, "");

		// Passes each loaded entry to ZZ.z. Entry types without a toString override, such as
		// CacheCityList, CacheRange and CacheProperty, print in Object's default form.
		ZZ.z("OyuCache Loading Local Cache Start\t-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
		ZZ.z("cacheUser : " + cacheUser);
		ZZ.z("defLocation : " + defLocation);
		ZZ.z("collectList : " + collectList);
		ZZ.z("searchHistory : " + searchHistory);
		ZZ.z("cacheProperty : " + cacheProperty);
		ZZ.z("cityList : " + cityList);
		ZZ.z("cityRange : " + basicVersion);
		ZZ.z("cacheRange : " + cacheRange);
		ZZ.z("OyuCache Loading Local Cache End\t-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
	}

	/**
	 * Returns null when the key is absent. Otherwise it parses the stored text into clazz with
	 * OYUJSON.parseObject, the reverse of toCacheJson.
	 */
	private <T> T readFromSp(String key, Class<T> clazz) {
		String cache = SPLoader.read().getString(key, null);
		return cache != null ? OYUJSON.parseObject(cache, clazz) : null;
	}

	/**
	 * 写入kv值(键值)到SharePerference；cache为null时写入空串
	 * 
	 * @param key
	 *            存储的键
	 * @param cache
	 *            存储的内容
	 */
	private void writeCache(String key, BaseCacheable cache) {
		// The stored value is whatever the entry's toCacheJson returns.
		if (cache != null) {
			SPLoader.edit().put(key, cache.toCacheJson()).save();
		} else {
			SPLoader.edit().put(key, "").save();
		}
	}

	private boolean isGuideShow = true;

	/**
	 * 活动引导页是否显示过；算法：从本地读取（没读到则为false），
	 * 然后把本地存储值设置为true，再返回读到的值。
	 * 当下次调用该方法时，则返回true
	 * 
	 * */
	public boolean getIsGuideShow() {
		// The key "isGuideShow" is a literal, not an SPKey constant. Reading before writing is
		// what makes this call return the earlier stored value.
		boolean value = SPLoader.read().getBoolean("isGuideShow", false);
		SPLoader.edit().put("isGuideShow", true).save();
		return value;
	}

}

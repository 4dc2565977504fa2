package com.talvovio.android.data;

/**
 * 此类为UserSP里版本号的Cache
 */
public class CacheBasicVersion extends BaseCacheable {

	// City	int	0	否	下发城市数据的版本号
	public int City;
	// Range	int	0	否	下发区域和地铁数据的版本号
	public int Range;

	/**
	 * Both versions are 0 until set from stored or received data.
	 */
	@Override
	public String toString() {
		return "CacheCityRange [City=" + City + ", Range=" + Range + "]";
	}

}

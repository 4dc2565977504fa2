/*
 * Base for cache entries; turns any subclass into a JSON string through OYUJSON.
 */
package com.talvovio.android.data;

import com.talvovio.android.utils.OYUJSON;

public class BaseCacheable {

	/**
	 * 将此类转换为String,用于持久化数据
	 * 
	 * @return json(String)
	 */
	public String toCacheJson() {
		return OYUJSON.toJSONString(this);
	}
	
}

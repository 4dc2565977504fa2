/*
 * Builds and holds lookup tables for property attributes. The tables are facility maps keyed by
 * facility Id, tenant label maps supplied by the server, and fixed constellation, age, sex and
 * orientation tables filled in the constructor. fromProperty converts a NWGetProperty response.
 * setIconPath derives a density-dependent file-name pattern that getIconPath later fills with an
 * id. getIDsByIndexs maps list positions back to map keys.
 */
package com.talvovio.android.data;

import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.Expose;
import com.talvovio.android.network.entity.datatool.NWGetProperty;
import com.talvovio.android.utils.DensityUtil;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

/**
 * 用来缓存NWGetProperty的类
 * 
 */
public class CacheProperty extends BaseCacheable {
	// [Facilitys：设施,
	// Occupations：职业（租客）,
	// Hobbys：兴趣（租客）,
	// Constallation(Key:1~12)：星座（租客）,
	// Age(Key:1~5)：年龄（租客）,
	// TenantsTags：租客标签,
	// Preference(Key:1、2、3)：偏好（租客）,
	// Sex（性别 Key:1、0 1男2女0不限）]
	// 租客：Occupations，Hobbys，TenantsTags
	// 房屋：Facilitys,

	public ArrayMap<Integer, NWGetProperty.FT> inside;
	public ArrayMap<Integer, NWGetProperty.FT> outside;
	public ArrayMap<Integer, NWGetProperty.FT> inroom;
	/**
	 * 职业
	 */
	public ArrayMap<Integer, String> Occupations;

	/**
	 * 兴趣/爱好
	 */
	public ArrayMap<Integer, String> Hobbys;

	/**
	 * 标签
	 */
	public ArrayMap<Integer, String> TenantsTags;

	/**
	 * 偏好
	 */
	public ArrayMap<Integer, String> Preference;

	/**
	 * 图标的地址
	 */
	private String iconPath;

	@Expose
	public ArrayMap<Integer, String> Constallation;

	@Expose
	public ArrayMap<Integer, String> Ages;

	@Expose
	public ArrayMap<Integer, String> Sex;
	@Expose
	public ArrayMap<Integer, String> AllSex;

	@Expose
	public ArrayMap<Integer, String> Towards;

	/**
	 * Requires api.Facilitys and its inroom, inside and outside lists to be non-null. Each list
	 * becomes an ArrayMap from FT.Id to the FT, and when two entries share an Id the later one
	 * replaces the earlier. The fixed tables come with the new CacheProperty() call.
	 */
	public static CacheProperty fromProperty(NWGetProperty api) {
		CacheProperty cache = new CacheProperty();
		// 转换方式
		cache.inroom = new ArrayMap<>();
		for (NWGetProperty.FT ft : api.Facilitys.inroom) {
			cache.inroom.put(ft.Id, ft);
		}
		cache.inside = new ArrayMap<>();
		for (NWGetProperty.FT ft : api.Facilitys.inside) {
			cache.inside.put(ft.Id, ft);
		}
		cache.outside = new ArrayMap<>();
		for (NWGetProperty.FT ft : api.Facilitys.outside) {
			cache.outside.put(ft.Id, ft);
		}

		// These four maps are the response's own objects, so later changes to them show up in both
		// places.
		cache.Occupations = api.Occupations;
		cache.Hobbys = api.Hobbys;
		cache.TenantsTags = api.TenantsTags;
		cache.Preference = api.Preference;
		cache.setIconPath(api.Facilitys.IcoPath);
		return cache;
	}

	/**
	 * 设施图片的格式
	 */
	private String FormartPath = "";

	/**
	 * Sex has only keys 1 and 2, while AllSex adds 0 for "any". Constallation uses keys 1 to 12,
	 * Ages 1 to 5, and Towards 1 to 9.
	 */
	public CacheProperty() {
		Constallation = new ArrayMap<Integer, String>();
		Constallation.put(1, "白羊");
		Constallation.put(2, "金牛");
		Constallation.put(3, "双子");
		Constallation.put(4, "巨蟹");
		Constallation.put(5, "狮子");
		Constallation.put(6, "处女");
		Constallation.put(7, "天秤");
		Constallation.put(8, "天蝎");
		Constallation.put(9, "射手");
		Constallation.put(10, "摩羯");
		Constallation.put(11, "水瓶");
		Constallation.put(12, "双鱼");

		Ages = new ArrayMap<Integer, String>();
		Ages.put(1, "00后");
		Ages.put(2, "90后");
		Ages.put(3, "80后");
		Ages.put(4, "70后");
		Ages.put(5, "60后");

		Sex = new ArrayMap<Integer, String>();
		Sex.put(1, "男");
		Sex.put(2, "女");

		AllSex = new ArrayMap<Integer, String>();
		AllSex.put(1, "男");
		AllSex.put(2, "女");
		AllSex.put(0, "不限");

		Towards = new ArrayMap<Integer, String>();
		Towards.put(1, "东");
		Towards.put(2, "南");
		Towards.put(3, "西");
		Towards.put(4, "北");
		Towards.put(5, "东南");
		Towards.put(6, "西南");
		Towards.put(7, "东北");
		Towards.put(8, "西北");
		Towards.put(9, "无窗");
	}

	/**
	 * For example, after setIconPath("icons/") on a density of 2 or more, getIconPath(7) returns
	 * "icons/86_7.png".
	 */
	public String getIconPath(Object id) {
		return String.format(FormartPath, id);
	}

	/**
	 * Keeps the raw prefix and builds the pattern. A DensityUtil.density() result below 2 selects
	 * the 60_ file, anything else the 86_ one. The %s placeholder is filled in later by
	 * getIconPath.
	 */
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
		if (DensityUtil.density() >= 2) {
			FormartPath = iconPath + "86_%s.png";
		} else {
			FormartPath = iconPath + "60_%s.png";
		}

	}

	/**
	 * 将index序列转换为id
	 */
	public static ArrayList<Integer> getIDsByIndexs(ArrayList<Integer> indexs,
			ArrayMap<Integer, ?> list) {
		// keyAt follows ArrayMap's internal order, which is sorted by key hash rather than by
		// insertion order. For Integer keys that is ascending value, so with AllSex (inserted 1,
		// 2, 0) the indexs [0, 2] map to [0, 2]. Every index must lie in 0 to size-1.
		ArrayList<Integer> result = Lists.newArrayList();
		for (Integer i : indexs) {
			result.add(list.keyAt(i));
		}
		return result;
	}

}

/*
 * Shows a two-level picker of subway lines with their stations, or districts with their areas, for
 * one city, and turns taps into keyword events for the search screen. Range data comes from the
 * shared OyuCache when its CityId matches cityId; otherwise a version request is followed by a
 * range request, whose result is cached when it has lines. showRange stores the range and redraws
 * through level1Select, which fills the level-2 list in resetLevel2List and the first entry's
 * children in resetLevel3List. lv1Pos, lv2Pos and lv3Pos keep the selection across these redraws.
 * Level-3 or header-3 taps fire SearchKeywordFragment.EventOnKeyWordInput on the injected
 * EventManager.
 */
package com.talvovio.android.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.data.CacheBasicVersion;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.CacheRange;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.datatool.BasicGetRange;
import com.talvovio.android.network.entity.datatool.BasicGetVersion;
import com.talvovio.android.network.entity.datatool.BasicSuggest;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class SearchKeywordPickFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * City whose range is shown; it is matched against the cached range's CityId, and when empty
	 * at load time it is filled from the cache or the default location.
	 */
	public String cityId;

	@InjectView(R.id.search_keyword_train)
	TextView tvTrain;

	@InjectView(R.id.search_keyword_business_zone)
	TextView tvZone;

	@InjectView(R.id.search_filter_keyword_l2_header)
	TextView tvHeader2;

	@InjectView(R.id.search_filter_keyword_l2_list)
	ListView lvLevel2List;

	@InjectView(R.id.search_filter_keyword_l3_header)
	TextView tvHeader3;

	@InjectView(R.id.search_filter_keyword_l3_list)
	ListView lvLevel3List;

	@Inject
	EventManager eventManager;

	@Override
	public int fromLayout() {
		return R.layout.fragment_search_keyword_pick;
	}

	KeyWordListAdapter<String> adapterKeyWordListL2 = null;

	KeyWordListAdapter<String> adapterKeyWordListL3 = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTrain.setOnClickListener(this);
		tvZone.setOnClickListener(this);
		tvHeader3.setOnClickListener(this);

		// Both adapters must exist before initView and showRange run, because resetLevel2List and
		// resetLevel3List write into them; they start with no data and are filled through
		// setDatas.
		adapterKeyWordListL2 = new KeyWordListAdapter<String>(null, 2);
		lvLevel2List.setAdapter(adapterKeyWordListL2);
		lvLevel2List.setOnItemClickListener(this);

		adapterKeyWordListL3 = new KeyWordListAdapter<String>(null, 3);
		lvLevel3List.setAdapter(adapterKeyWordListL3);
		lvLevel3List.setOnItemClickListener(this);

		// Only sets the headers for lv1Pos at this point; tab highlight and list contents wait
		// until cacheRange is set.
		initView();

		// A cached range is reused only for the same city; a range for another city is ignored
		// here.
		CacheRange cacheRange = OyuCache.Instance().getCacheRange();
		if (cacheRange != null && Strings.equals(cacheRange.CityId, cityId)) {
			showRange(cacheRange);
		}

		// The field, not the local, decides the fetch, so a range kept from an earlier view of
		// this fragment also skips the network.
		if (this.cacheRange == null) {
			readBetaCode();
		}
	}

	/**
	 * Redraws with the current lv1Pos, so the tab the user was on stays selected after a reload.
	 */
	private void showRange(CacheRange cacheRange) {
		this.cacheRange = cacheRange;
		level1Select(lv1Pos);
	}

	/**
	 * Two requests in sequence: the version request supplies the Range number that loadRangeList
	 * records after a successful load. A network exception here is ignored and the lists stay
	 * empty.
	 */
	private void readBetaCode() {
		BasicLoader.with(this).getVersion(new BasicGetVersion.Req(), new NWListener() {
			@Override
			public void success(String content, ResError error) {

				// A server error carries no content and leaves the range unloaded.
				if (error != null) {
					return;
				}
				BasicGetVersion.Res res = OYUJSON.parseObject(content, BasicGetVersion.Res.class);
				BasicGetVersion result = res.Result;

				OyuCache.Instance().getBasicVersion();
				loadRangeList(result.Range);
			}

			@Override
			public void error(Exception exception) {
			}
		});
	}

	private void loadRangeList(final int range) {
		if (Strings.isEmpty(cityId)) {
			CacheRange cachedRange = OyuCache.Instance().getCacheRange();
			if (cachedRange != null) {
				cityId = cachedRange.CityId;
			} else {
				// 城市初始化
				cityId = String.valueOf(CacheLocation.DEF_LOCATION_BEIJING);
			}
		}

		// The response is tied to the cityId used for the request, so the cache entry compares
		// correctly later.
		BasicLoader.with(this).loadRagneList(new BasicGetRange.Req(cityId), new NWListener() {
			@Override
			public void success(String content, ResError error) {
				if (error != null) {
					OYUDialogFragment.error(error, getChildFragmentManager());
				} else {
					BasicGetRange.Res res;
					res = OYUJSON.parseObject(content, BasicGetRange.Res.class);
					BasicGetRange.Result result = res.Result;
					final CacheRange cacheRange = new CacheRange(cityId, result.Districts,
							result.Lines);
					// A range without lines is shown but neither stored in OyuCache nor recorded
					// in the cached version.
					if (result.Lines == null) {
						showRange(cacheRange);
						return;
					} else {
						// 更新版本
						OyuCache.Instance().setCacheRange(cacheRange);
						showRange(cacheRange);
						// The cached version is created when absent, and only its Range value is
						// replaced before writing it back.
						CacheBasicVersion version = OyuCache.Instance().getBasicVersion();
						if (version == null) {
							version = new CacheBasicVersion();
						}
						version.Range = range;
						OyuCache.Instance().setBasicVersion(version);
					}

				}

			}

			@Override
			public void error(Exception exception) {
				OYUDialogFragment.error(exception, getChildFragmentManager());
			}
		});
	}

	private void initView() {
		level1Select(lv1Pos);
	}

	/**
	 * Redraws both lists each time the fragment becomes visible again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			adapterKeyWordListL2.notifyDataSetChanged();
			adapterKeyWordListL3.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		// Tab taps set lv1Pos and redraw; select(-2) comes after level1Select because
		// resetLevel3List re-applies the old lv3Pos, which would otherwise stay highlighted.
		// Example: tapping tvZone sets lv1Pos to 2, and with a range loaded the level-2 list shows
		// district names with entry 0 selected.
		if (view == tvTrain) {
			lv1Pos = 1;
			level1Select(lv1Pos);
			adapterKeyWordListL3.select(-2);
			MobclickAgent.onEvent(getActivity(), "关键字页", "地铁");
		} else if (view == tvZone) {
			lv1Pos = 2;
			level1Select(lv1Pos);
			adapterKeyWordListL3.select(-2);
			MobclickAgent.onEvent(getActivity(), "关键字页", "商圈");
		} else if (view == tvHeader3) {
			// Header 3 toggles "all" for the chosen level-2 item. Turning it on fires one keyword
			// for the whole line (Type 12, line id) or district (Type 10, id in BoroughId). Turning it
			// off, or on with no range or no level-2 item loaded, fires nothing.
			if (adapterKeyWordListL3.isSelectAll()) {
				// lv3Pos -2 means nothing chosen and -1 means the "all" header; resetLevel3List
				// re-applies this value on each redraw.
				lv3Pos = -2;
				adapterKeyWordListL3.select(-2);
			} else {
				lv3Pos = -1;
				adapterKeyWordListL3.selectAll();
				if (lv1Pos == 1) {
					// The bounds check keeps a stale lv2Pos, or a range without lines, from
					// throwing.
					if (lv2Pos > -1 && cacheRange != null && cacheRange.Lines != null && lv2Pos < cacheRange.Lines.size()) {
						BasicGetRange.Lines lineSelect = cacheRange.Lines.get(lv2Pos);
						BasicSuggest.Mix mix = new BasicSuggest.Mix();
						mix.Type = 12;
						mix.Name = lineSelect.Name;
						mix.LineId = lineSelect.Id;
						eventManager.fire(new SearchKeywordFragment.EventOnKeyWordInput(mix));
					}

				} else if (lv1Pos == 2) {
					if (lv2Pos > -1 && cacheRange != null && cacheRange.Districts != null && lv2Pos < cacheRange.Districts.size()) {
						BasicGetRange.Districts district = cacheRange.Districts.get(lv2Pos);
						BasicSuggest.Mix mix = new BasicSuggest.Mix();
						mix.Type = 10;
						mix.Name = district.Name;
						mix.BoroughId = district.Id;
						eventManager.fire(new SearchKeywordFragment.EventOnKeyWordInput(mix));
					}
				}

			}

		}
	}

	/**
	 * Headers change for any index, but tab styling, currentSelectIndex and the lists change only
	 * once a range is loaded.
	 */
	private void level1Select(int level1SelectIndex) {
		switch (level1SelectIndex) {
		case 0: // 行政区
			tvHeader2.setText("行政区");
			tvHeader3.setText("所有小区");
			break;
		case 1: // 地铁
			tvHeader2.setText("地铁线");
			tvHeader3.setText("地铁站");
			break;

		case 2: // 商圈
			tvHeader2.setText("行政区");
			tvHeader3.setText("全部商圈");
			break;
		}

		// currentSelectIndex is set only here, so item taps follow the tab last drawn with data.
		if (cacheRange != null) {
			// 显示第二级
			currentSelectIndex = level1SelectIndex;

			// 设置icon
			tvTrain.setBackgroundResource(currentSelectIndex == 1 ? R.drawable.search_keyword_l1_select_1_bg
					: R.drawable.transparent_bg);

			tvZone.setBackgroundResource(currentSelectIndex == 2 ? R.drawable.search_keyword_l1_select_23_bg
					: R.drawable.transparent_bg);

			tvTrain.setTextColor(currentSelectIndex == 1 ? 0xff4db2be : 0xff676572);
			tvZone.setTextColor(currentSelectIndex == 2 ? 0xff4db2be : 0xff676572);

			resetLevel2List();
		}

	}

	/**
	 * Starts on the subway tab; lv2Pos indexes Lines or Districts, and lv3Pos holds a child index
	 * or the -1/-2 markers.
	 */
	int lv1Pos = 1; // 地铁

	int lv2Pos = 0;

	int lv3Pos = -2;

	/**
	 * Rebuilds level 2 from the current tab and always returns to entry 0. Null lists are replaced
	 * with empty ones so the loops and later get calls do not fail. Example: three lines give
	 * three names, the stations of the first line in level 3, and entry 0 highlighted; no lines
	 * clear level 3.
	 */
	private void resetLevel2List() {
		ArrayList<String> l2s = Lists.newArrayList();
		lv2Pos = 0;

		if (currentSelectIndex == 1) {
			if (cacheRange.Lines == null) {
				cacheRange.Lines = Lists.newArrayList();
			}

			for (BasicGetRange.Lines line : cacheRange.Lines) {
				l2s.add(line.Name);
			}
			if (l2s.isEmpty()) {
				ArrayList<String> l3s = Lists.newArrayList();
				adapterKeyWordListL3.setDatas(l3s);
			} else {
				resetLevel3List(cacheRange.Lines.get(lv2Pos));
			}
		} else if (currentSelectIndex == 2) {
			if (cacheRange.Districts == null) {
				cacheRange.Districts = Lists.newArrayList();
			}

			for (BasicGetRange.Districts district : cacheRange.Districts) {
				l2s.add(district.Name);
			}
			if (l2s.isEmpty()) {
				ArrayList<String> l3s = Lists.newArrayList();
				adapterKeyWordListL3.setDatas(l3s);
			} else {
				resetLevel3List(cacheRange.Districts.get(lv2Pos));
			}
		}

		adapterKeyWordListL2.setDatas(l2s);
		adapterKeyWordListL2.select(lv2Pos);

	}

	/**
	 * Stays -1 until a range is first drawn, so item taps before that fire nothing.
	 */
	int currentSelectIndex = -1;

	/**
	 * The level-2 entry whose children are in the level-3 list; level-3 taps index into its List,
	 * so it must change together with that adapter's data.
	 */
	BasicGetRange.Lines lines;

	BasicGetRange.Districts districts;

	/**
	 * Fills level 3 from one line's stations and keeps the lv3Pos highlight, so -1 stays marked
	 * across redraws.
	 */
	private void resetLevel3List(BasicGetRange.Lines line) {
		lines = line;

		ArrayList<String> l3s = Lists.newArrayList();
		for (BasicGetRange.LineStation station : line.List) {
			l3s.add(station.Name);
		}
		adapterKeyWordListL3.setDatas(l3s);
		adapterKeyWordListL3.select(lv3Pos);
	}

	private void resetLevel3List(BasicGetRange.Districts district) {
		districts = district;

		ArrayList<String> l3s = Lists.newArrayList();
		for (BasicGetRange.DistrictsArea area : district.List) {
			l3s.add(area.Name);
		}
		adapterKeyWordListL3.setDatas(l3s);
		adapterKeyWordListL3.select(lv3Pos);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A level-2 tap shows that entry's children, clears the level-3 highlight and scrolls to
		// the top; lv2Pos is updated last so header 3 acts on the tapped entry.
		if (parent == lvLevel2List) {
			adapterKeyWordListL2.select(position);
			if (currentSelectIndex == 1) {
				resetLevel3List(cacheRange.Lines.get(position));
			} else if (currentSelectIndex == 2) {
				resetLevel3List(cacheRange.Districts.get(position));
			}

			adapterKeyWordListL3.select(-2);
			// 三级菜单滚动到第一个
			lvLevel3List.smoothScrollToPosition(0);
			lv2Pos = position;
		} else if (parent == lvLevel3List) {
			// A level-3 tap fires a station keyword (Type 13, with coordinates) or an area keyword
			// (Type 11, with DistrictId); position matches the List the adapter was filled from.
			adapterKeyWordListL3.select(position);
			lv3Pos = position;

			if (currentSelectIndex == 1) {
				BasicGetRange.LineStation station = lines.List.get(position);

				BasicSuggest.Mix mix = new BasicSuggest.Mix();
				mix.Type = 13;
				mix.GoogleLat = station.GoogleLat;
				mix.GoogleLng = station.GoogleLng;
				mix.Name = station.Name;
				eventManager.fire(new SearchKeywordFragment.EventOnKeyWordInput(mix));
			} else if (currentSelectIndex == 2) {
				BasicGetRange.DistrictsArea area = districts.List.get(position);

				BasicSuggest.Mix mix = new BasicSuggest.Mix();
				mix.Type = 11;
				mix.DistrictId = area.Id;
				mix.Name = area.Name;
				eventManager.fire(new SearchKeywordFragment.EventOnKeyWordInput(mix));
			}

		}
	}

	/**
	 * Only stores the city; it is used the next time the view is created or a range is loaded.
	 */
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	CacheRange cacheRange = null;

	/**
	 * Runs the subway-tab branch of onClick, resetting to lv1Pos 1 with no level-3 highlight and
	 * logging the same analytics event.
	 */
	public void clearSelect() {
		tvTrain.performClick();
	}

	/**
	 * Unlike onViewCreated, any range on screen is ignored: the cache is used on a city match,
	 * otherwise both requests run again.
	 */
	public void switchCity(String cityId) {
		this.cityId = cityId;
		ZZ.z("swc" + cityId);
		CacheRange cachedRange = OyuCache.Instance().getCacheRange();
		if (cachedRange != null && Strings.equals(cachedRange.CityId, cityId)) {
			showRange(cachedRange);
		} else {
			readBetaCode();
		}

	}
}

/*
 * Shows a pickable list of cities grouped into a current-city section, a hot-city section and A–Z
 * letter sections, with a side letter bar for jumping and a search box that filters. On view
 * creation it first draws the cached list. It then asks the server for version numbers and reloads
 * the city list only when no local version exists or the cached city version is lower, and a
 * freshly loaded list is cached, redrawn and its version stored. showCityList builds the flat
 * display list together with the header positions and bar titles the letter bar needs. Typing runs
 * a background search over cityMaps, and clearing the text restores the full list.
 */
package com.talvovio.android.ui.house.publish;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.data.CacheBasicVersion;
import com.talvovio.android.data.CacheCityList;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.datatool.BasicGetCity;
import com.talvovio.android.network.entity.datatool.BasicGetVersion;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.house.publish.list.AdapterCityList;
import com.talvovio.android.ui.search.HomeSearchFragment;
import com.talvovio.android.ui.widget.ListViewGroup;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.asynctask.OYUAsyncTask;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class CityListFragment extends BaseFragment implements ListViewGroup.TouchCallBack, View.OnClickListener {

    /**
     * When true, cities whose IsOpen is N are listed too and a current-city section is built from
     * the default location. When false, those cities are skipped in the full list and in search.
     */
    public boolean showAllCity = false;

    @InjectView(R.id.listgroup) ListViewGroup lvpList;

    @InjectView(R.id.list_group_selected) TextView tvSelected;

    @InjectView(R.id.city_list) RecyclerView rvCityList;

    @InjectView(R.id.btnTitleLeft) ImageButton ibBack;

    @InjectView(R.id.city_name_input) EditText etCityName;

    @InjectView(R.id.city_cancel) TextView tvCancle;

    @InjectView(R.id.empty_info) ImageView ivEmpty;

    LinearLayoutManager layoutManager = null;

    @Inject EventManager eventManager;

    @Inject InputMethodManager inputMethodManager;

    AdapterCityList adapterCityList = null;

    /**
     * Bar titles, kept parallel to naviIndex: entry i of both describes the same section.
     */
    ArrayList<String> firstChars;

    /**
     * List position of each section header. For example, with three open hot cities and an A
     * section, the hot title sits at 0, its cities at 1–3 and the A header at 4, so this holds [0,
     * 4] while firstChars holds the hot title and "A".
     */
    ArrayList<Integer> naviIndex;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // cityMaps is null until a list has been shown, so typing before then changes nothing.
            if (cityMaps != null) {
                // Clearing the text cancels any pending search, and onPostExecute checks
                // isCancelled, so a late result cannot replace the restored full list.
                if (Strings.isEmpty(s.toString())) {
                    ivEmpty.setVisibility(View.GONE);
                    lvpList.setVisibility(View.VISIBLE);
                    if (suggestTask != null) {
                        suggestTask.cancel(true);
                    }
                    if (displayAllCitys != null) {
                        adapterCityList = new AdapterCityList(eventManager);
                        adapterCityList.citys = displayAllCitys;
                        rvCityList.setAdapter(adapterCityList);
                    }

                    tvCancle.setVisibility(View.GONE);
                } else {
                    // The letter bar is hidden during search because its header positions only
                    // match the full list.
                    lvpList.setVisibility(View.GONE);
                    showSuggestCity(s.toString());
                    tvCancle.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Holds the one running search, so that each new query or a cleared box can cancel it.
     */
    OYUAsyncTask<String, Void, ArrayList<AdapterCityList.CityDisplay>> suggestTask = null;

    @Override
    public int fromLayout() {
        return R.layout.fragment_city_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lvpList.setTouchCallBack(this);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCityList.setLayoutManager(layoutManager);

        ibBack.setOnClickListener(this);
        tvCancle.setOnClickListener(this);

        CacheCityList cityList = OyuCache.Instance().getCityList();
        if (cityList != null) {
            showCityList(cityList);
        }

        readBetaCode();

        etCityName.addTextChangedListener(textWatcher);
    }

    public void readBetaCode() {
        BasicLoader.with(this).getVersion(new BasicGetVersion.Req(), new NWListener() {
            @Override
            public void success(String resp, ResError error) {
                // A ResError, like a failed request, keeps the cached list.
                if (error != null) {
                    return;
                }
                BasicGetVersion lastestVersion = OYUJSON.parseObject(resp, BasicGetVersion.Res.class).Result;
                CacheBasicVersion localVersion = OyuCache.Instance().getBasicVersion();
                if (localVersion == null) {
                    // 本地没有数据，直接加载
                    loadCityList(lastestVersion.City);
                } else {
                    // Reloads only when the server's city version is strictly higher. An equal or
                    // lower number keeps the cached list.
                    if (localVersion.City < lastestVersion.City) {
                        // 版本号比对不一致，读取城市库
                        loadCityList(lastestVersion.City);
                    }
                }
            }

            @Override
            public void error(Exception exp) {

            }
        });
    }

    /**
     * Scans every bucket of cityMaps in the background and adds a city when the query is a
     * case-sensitive substring of Name, JPin or QPin. The three checks overwrite one variable, so
     * a city matching several fields still yields a single row.
     */
    private void showSuggestCity(final String city) {
        if (suggestTask != null) {
            suggestTask.cancel(true);
        }
        suggestTask = new OYUAsyncTask<String, Void, ArrayList<AdapterCityList.CityDisplay>>() {
            @Override
            protected ArrayList<AdapterCityList.CityDisplay> doInBackground(String... params) {
                ArrayList<AdapterCityList.CityDisplay> result = Lists.newArrayList();
                for (int i =0; i < cityMaps.size(); i ++) {
                    ArrayList<BasicGetCity.City> citys = cityMaps.valueAt(i);

                    for (BasicGetCity.City city : citys) {
                        // Closed cities are skipped here under the same rule the full list uses.
                        if (!showAllCity && city.IsOpen == ResSuccess.ResYN.N) {
                            continue;
                        }
                        AdapterCityList.CityDisplay cityDisplay = null;
                        if (city.Name.indexOf(params[0]) != -1) {
                            cityDisplay = new AdapterCityList.CityDisplay(city.Name, false, city.Id, city.IsOpen);
                        }
                        if (city.JPin.indexOf(params[0]) != -1) {
                            cityDisplay = new AdapterCityList.CityDisplay(city.Name, false, city.Id, city.IsOpen);
                        }
                        if (city.QPin.indexOf(params[0]) != -1) {
                            cityDisplay = new AdapterCityList.CityDisplay(city.Name, false, city.Id, city.IsOpen);
                        }
                        if (cityDisplay != null) {
                            result.add(cityDisplay);
                        }
                    }

                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<AdapterCityList.CityDisplay> result) {
                // Results from a search that was cancelled by a newer query or by clearing the box
                // are dropped here.
                if (!isCancelled()) {
                    super.onPostExecute(result);

                    adapterCityList = new AdapterCityList(eventManager);
                    adapterCityList.citys = result;
                    rvCityList.setAdapter(adapterCityList);

                    // The empty-state image is shown only when the search found nothing.
                    if (result.isEmpty()) {
                        ivEmpty.setVisibility(View.VISIBLE);
                    } else {
                        ivEmpty.setVisibility(View.GONE);
                    }
                }

            }
        };

        suggestTask.execute(city);
    }

    /**
     * The version is stored only after the list has been parsed and cached, so a failed load
     * leaves the old version in place and the next version check asks again.
     */
    private void loadCityList(final int cityVersion) {
        setLoading(true, false);
        BasicLoader.with(this).loadCityList(new BasicGetCity.Req(), new NWListener() {
            @Override
            public void success(String resp, ResError error) {
                if (error != null) {
                    // 失败处理
                    setLoading(false);
                    OYUDialogFragment.error(error, getChildFragmentManager());
                } else {
                    setLoading(false);
                    BasicGetCity cityList = OYUJSON.parseObject(resp, BasicGetCity.Res.class).Result;
                    CacheCityList cacheCityList = new CacheCityList(cityList.HotCitys, cityList.Citys);

                    OyuCache.Instance().setCityList(cacheCityList);
                    showCityList(cacheCityList);

                    // Any existing version object is reused so that only its City field changes
                    // and its other fields are kept.
                    CacheBasicVersion basicVersion = OyuCache.Instance().getBasicVersion();
                    if (basicVersion == null) {
                        basicVersion = new CacheBasicVersion();
                    }
                    // cityVersion is the number from the version response that triggered this
                    // load.
                    basicVersion.City = cityVersion;
                    OyuCache.Instance().setBasicVersion(basicVersion);
                }
            }

            @Override
            public void error(Exception exp) {
                setLoading(false);
                OYUDialogFragment.error(exp, getChildFragmentManager());
            }
        });
    }

    ArrayList<AdapterCityList.CityDisplay> displayAllCitys = null;

    ArrayList<AdapterCityList.CityDisplay> suggestCitys = null;

    ArrayMap<Character, ArrayList<BasicGetCity.City>> cityMaps = null;

    /**
     * Rebuilds displayAllCitys, firstChars and naviIndex from scratch, in step with each other,
     * then swaps in a new adapter and new bar titles.
     */
    private void showCityList(CacheCityList cacheCityList) {

        ZZ.z("cityList:" + cacheCityList);

        // cityMaps follows the list shown, and the search task reads this same map.
        if (cacheCityList != null) {
            // The search task reads this same map, so the search uses whichever list was shown
            // last.
            cityMaps = cacheCityList.Citys;
        }

        displayAllCitys = Lists.newArrayList();
        firstChars = Lists.newArrayList();
        naviIndex = Lists.newArrayList();

        if (showAllCity) {
            CacheLocation location = OyuCache.Instance().getDefLocation();
            if (location != null && !Strings.isEmpty(location.City)) {
                // The size is read before the header is added, so it equals the header's own index
                // in the list.
                naviIndex.add(displayAllCitys.size());
                AdapterCityList.CityDisplay mycityTitle = new AdapterCityList.CityDisplay("当前城市", true, "", ResSuccess.ResYN.N);
                displayAllCitys.add(mycityTitle); // 拼接城市列表
                AdapterCityList.CityDisplay mycity = new AdapterCityList.CityDisplay(location.City, false, location.CityId, ResSuccess.ResYN.Y);
                displayAllCitys.add(mycity); // 拼接城市列表
                firstChars.add("当前");
            }
        }

        // Used without a null check, so callers must pass a non-null list, as both callers here
        // do.
        ArrayList<BasicGetCity.Hotcity> hotcitys = cacheCityList.HotCitys;
        if (hotcitys != null && hotcitys.size() > 0) {
            naviIndex.add(displayAllCitys.size());
            AdapterCityList.CityDisplay hotCityTitle = new AdapterCityList.CityDisplay("热门城市", true, "", ResSuccess.ResYN.N);
            displayAllCitys.add(hotCityTitle); // 拼接城市列表
            firstChars.add("热门"); // 添加热门字符
            for (int i = 0; i < hotcitys.size(); i ++) {
                BasicGetCity.Hotcity hotcity = hotcitys.get(i);
                if (showAllCity) {
                    AdapterCityList.CityDisplay rowCity = new AdapterCityList.CityDisplay(hotcity.Name, false, hotcity.Id, hotcity.IsOpen);
                    displayAllCitys.add(rowCity); // 拼接城市列表
                } else if (hotcity.IsOpen != ResSuccess.ResYN.N) {
                    AdapterCityList.CityDisplay rowCity = new AdapterCityList.CityDisplay(hotcity.Name, false, hotcity.Id, hotcity.IsOpen);
                    displayAllCitys.add(rowCity); // 拼接城市列表
                }
            }
        }

        // Only the keys A to Z become sections in the full list. Search still walks every key in
        // cityMaps, so a city under any other key can be found by search but never appears here.
        for (char i = 'A'; i <= 'Z'; i ++) {
            ArrayList<AdapterCityList.CityDisplay> letterCitys = Lists.newArrayList();
            if (cityMaps.get(i) != null) {
                // 拼接A~Z的城市列表
                ArrayList<BasicGetCity.City> citys = cityMaps.get(i);

                if (showAllCity) {
                    for (int j = 0; j < citys.size(); j++) {
                        BasicGetCity.City item = citys.get(j);
                        AdapterCityList.CityDisplay rowCity = new AdapterCityList.CityDisplay(item.Name, false, item.Id, item.IsOpen);
                        letterCitys.add(rowCity); // 拼接城市列表
                    }
                } else {
                    for (int j = 0; j < citys.size(); j ++) {
                        BasicGetCity.City item = citys.get(j);
                        if (item.IsOpen != ResSuccess.ResYN.N) {
                            AdapterCityList.CityDisplay rowCity = new AdapterCityList.CityDisplay(item.Name, false, item.Id, item.IsOpen);
                            letterCitys.add(rowCity); // 拼接城市列表
                        }
                    }
                }

                // A letter whose cities are all closed gets neither a header nor a bar title,
                // which keeps firstChars and naviIndex the same length.
                if (!letterCitys.isEmpty()) {
                    naviIndex.add(displayAllCitys.size());
                    AdapterCityList.CityDisplay header = new AdapterCityList.CityDisplay(i + "", true, "0", ResSuccess.ResYN.N);
                    displayAllCitys.add(header);
                    displayAllCitys.addAll(letterCitys);
                    firstChars.add(""+i);
                }
            }

        }

        this.adapterCityList = new AdapterCityList(eventManager);
        this.adapterCityList.citys = displayAllCitys;
        rvCityList.setAdapter(this.adapterCityList);

        lvpList.setTitles(firstChars);
    }

    @Override
    public void onDown() {
        tvSelected.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUp() {
        tvSelected.setVisibility(View.INVISIBLE);
    }

    /**
     * The letter bar calls this with the touched title's rect and its index into firstChars.
     */
    @Override
    public void onTitle(Rect hitRect, String title, int index) {
        tvSelected.setText(title);
        // Centres the bubble on the touched title. For example, centerY 300 with a bubble height
        // of 80 gives a translation of 260.
        int targetY = hitRect.centerY() - tvSelected.getHeight() / 2;
        ViewCompat.setTranslationY(tvSelected, targetY);

        try {
            int targetPos = naviIndex.get(index);
            int currentPos = layoutManager.findFirstVisibleItemPosition();

            // A target above the first visible row is scrolled to the top by scrollToPosition. A
            // target below needs the offset form, because scrollToPosition alone would only bring
            // it into view at the bottom.
            if (currentPos > targetPos) {
                layoutManager.scrollToPosition(targetPos);
            } else {
                layoutManager.scrollToPositionWithOffset(targetPos, 0);
            }
        } catch (Exception exp) {
        }
    }

    /**
     * RoboGuice calls this for every pick event, including the null pick fired by back(), and it
     * hides the soft keyboard.
     */
    public void onCityPick(@Observes HomeSearchFragment.EventPickCity event) {
        inputMethodManager.hideSoftInputFromWindow(etCityName.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == ibBack) {
            back();
        } else if (v == tvCancle) {
            // Setting empty text runs the watcher, which restores the full list and hides this
            // cancel button.
            etCityName.setText("");
            inputMethodManager.hideSoftInputFromWindow(etCityName.getWindowToken(), 0);

            ivEmpty.setVisibility(View.GONE);
        }
    }

    public void back(){
        // A pick event with a null city leaves the screen without choosing a city, and it also
        // reaches onCityPick above.
        eventManager.fire(new HomeSearchFragment.EventPickCity(null));
    }
}

/*
 * Drives a keyword search screen: an input box that, while focused, hides the child pick fragment
 * and shows either stored search history or live suggestions for the typed text. Each text change
 * cancels any pending suggestion task, then either redraws history (empty text) or starts a
 * background lookup whose loader depends on the all flag and whose request carries cityId.
 * Submitting non-empty text, tapping a suggestion row or tapping a history row each ends in an
 * EventOnKeyWordInput fired through the injected EventManager, and back fires the same event with
 * null. setData or switchCity set the city, which is forwarded to the child fragment once it
 * exists.
 */
package com.talvovio.android.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.data.CacheSearchHistory;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.entity.datatool.BasicSuggest;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.ui.widget.Customlabel;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.Anim;
import com.talvovio.android.utils.anim.Anim.Style;
import com.talvovio.android.utils.asynctask.OYUAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * 输入搜索词
 */
public class SearchKeywordFragment extends BaseFragment implements
		OnFocusChangeListener, OnClickListener, TextWatcher {

	/** event 返回关键字 */
	public static class EventOnKeyWordInput {
		/**
		 * The chosen item; back() sends the event with this left null.
		 */
		BasicSuggest.Mix mix;

		public EventOnKeyWordInput(BasicSuggest.Mix mix) {
			this.mix = mix;
		}

		@Override
		public String toString() {
			return "EventOnKeyWordInput [mix=" + mix + "]";
		}

	}
	@InjectView(R.id.btnTitleLeft)
	ImageButton ibBack;
	@InjectView(R.id.search_keyword)
	EditText etSearchText;
	@InjectView(R.id.search_keyword_cancel)
	TextView tvCancle;
	@InjectView(R.id.search_keyword_history_layer)
	LinearLayout llHistory;
	@InjectView(R.id.search_keyword_history_label)
	Customlabel clHistoryLabel;
	@InjectView(R.id.search_keyword_history_clear)
	Button btnClearHistory;
	@InjectView(R.id.search_keyword_submit)
	Button btnSearch;
	@InjectView(R.id.search_keyword_history_list)
	LinearLayout llcHistoryList;
	@InjectView(R.id.search_keyword_history_info)
	TextView tvHistoryInfo;
	@InjectView(R.id.search_filter_keyword_parent)
	LinearLayout llParent;

	@InjectView(R.id.empty_info)
	ImageView ivEmpty;

	@Inject
	InputMethodManager inputMethodManager;

	/**
	 * City sent with every suggestion request and passed to the child fragment; setData only fills
	 * it while it is empty.
	 */
	String cityId;
	/**
	 * When true the all-suggest loader is used, otherwise the community loader.
	 */
	boolean all;

	CacheSearchHistory cacheSearchHistory;
	@Inject
	EventManager eventManager;

	/**
	 * Written by the onPostExecute of whichever suggestion task finishes without being cancelled.
	 */
	ArrayList<BasicSuggest.Mix> suggestResult;

	SearchKeywordPickFragment searchKeywordPickFragment = null;

	// 设置城市&模式（仅在尚未设置城市时生效）
	public void setData(String cityId, boolean all) {
		// Only the first non-empty city sticks: once cityId holds text, later setData calls change
		// neither cityId nor all, and switchCity is the way to replace it.
		if(!Strings.notEmpty(this.cityId)){
			this.cityId = cityId;
			this.all = all;

			// The child is still null before onViewCreated; in that case onViewCreated passes
			// cityId to it through setCityId instead.
			if (searchKeywordPickFragment != null) {
				searchKeywordPickFragment.switchCity(cityId);
			}
		}
	}

	public void switchCity(String cityId) {
		// Unlike setData, this overwrites the city unconditionally.
		this.cityId = cityId;
		if (searchKeywordPickFragment != null) {
			searchKeywordPickFragment.switchCity(cityId);
		}
	}

	@Override
	public int fromLayout() {
		return R.layout.fragment_search_keyword;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The child is created once per fragment instance and reused if the view is created again;
		// one the child fragment manager restored from saved state is taken up, not added twice.
		if (searchKeywordPickFragment == null) {
			searchKeywordPickFragment = (SearchKeywordPickFragment) getChildFragmentManager().findFragmentById(R.id.keyword_container);
		}
		if (searchKeywordPickFragment == null) {
			searchKeywordPickFragment = new SearchKeywordPickFragment();

			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.keyword_container, searchKeywordPickFragment)
					.commitAllowingStateLoss();

		}

		// Runs on every view creation, so a city set before the view existed still reaches the
		// child.
		searchKeywordPickFragment.setCityId(cityId);

		// Cancel and the history layer start hidden; they appear only once the input gains focus.
		ivEmpty.setVisibility(View.GONE);
		tvCancle.setVisibility(View.GONE);
		llHistory.setVisibility(View.GONE);
		// Fills the rows now so they are ready when the history layer is first shown.
		showHistory();

		ibBack.setOnClickListener(this);
		etSearchText.setOnFocusChangeListener(this);
		btnClearHistory.setOnClickListener(this);
		tvCancle.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		// Clicks on the box reach onClick, which makes it focusable again after disableInput
		// turned that off.
		etSearchText.setOnClickListener(this);
		etSearchText.addTextChangedListener(this);

		// Leaves the box empty and unfocusable, so the first tap is handled by onClick rather than
		// focusing the box directly.
		disableInput();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ZZ.z("hasFocus : " + hasFocus);
		// Focus swaps the child pick fragment for the history or suggestion layer;
		// commitAllowingStateLoss lets the swap run even after the instance state has been saved.
		if (hasFocus) {
			tvCancle.setVisibility(View.VISIBLE);
			llHistory.setVisibility(View.VISIBLE);
			getChildFragmentManager().beginTransaction()
					.hide(searchKeywordPickFragment).commitAllowingStateLoss();
		} else {
			// Losing focus hides cancel and the empty image and shows the child again; the history
			// layer itself is not hidden here.
			tvCancle.setVisibility(View.GONE);
			getChildFragmentManager().beginTransaction()
					.show(searchKeywordPickFragment).commitAllowingStateLoss();

			ivEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tvCancle) {// 取消，禁用输入框，清空，隐藏键盘

			// Clearing the text also runs onTextChanged, which cancels pending lookups and redraws
			// history.
			disableInput();

		} else if (v == etSearchText) {// 获取焦点
			// disableInput left the box unfocusable, so focusability must be restored before
			// requestFocus can take effect, which in turn fires onFocusChange(true).
			etSearchText.setFocusable(true);
			etSearchText.setFocusableInTouchMode(true);
			etSearchText.requestFocus();
			// 调出输入法
			inputMethodManager.showSoftInput(etSearchText, 0);
		} else if (v == btnSearch) {// 提交数据
			// Writing back the trimmed text runs onTextChanged as well, so this also starts a
			// lookup for the trimmed word, or redraws history if nothing is left.
			etSearchText.setText(etSearchText.getText().toString().trim());
			inputMethodManager.hideSoftInputFromWindow(etSearchText.getWindowToken(), 0);

			String keyWord = etSearchText.getText().toString();
			// Blank or whitespace-only input only shakes the box for 400 ms, and no event is
			// fired.
			if (Strings.isEmpty(keyWord)) {
				Anim.with(etSearchText).style(Style.Shake).duration(400L)
						.play();
			} else {
				BasicSuggest.Mix mix = new BasicSuggest.Mix();
				// A typed keyword is sent as Type 0 with only Name set; suggestion and history
				// rows carry their own Mix instead.
				mix.Type = 0;
				mix.Name = keyWord;

				eventManager.fire(new SearchKeywordFragment.EventOnKeyWordInput(
						mix));

                MobclickAgent.onEvent(getActivity(), "关键字页", "输入框");
			}
		} else if (v == btnClearHistory) {// 清空搜索历史
			// Nulling the cached history makes showHistory take its empty branch: info text shown,
			// label and clear button hidden, rows removed.
			OyuCache.Instance().setSearchHistory(null);
			showHistory();
		} else if (v == ibBack) {
			back();
		}
	}

	private void disableInput() {
		etSearchText.setText("");
		etSearchText.setFocusable(false);
		etSearchText.clearFocus();
		ivEmpty.setVisibility(View.GONE);
		inputMethodManager.hideSoftInputFromWindow(etSearchText.getWindowToken(), 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * 输入时
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Both tasks are cancelled whichever mode is active, so a lookup for older text cannot
		// overwrite the list; onPostExecute drops results once cancelled.
		if (suggestAllTask != null) {
			suggestAllTask.cancel(true);
		}
		if (suggestCommTask != null) {
			suggestCommTask.cancel(true);
		}

		// Empty text shows history again instead of querying.
		if (Strings.isEmpty(s.toString())) {// 为空则直接显示历史
			showHistory();
		} else {// 查询
			newSuggestTask(s.toString());
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Only one of the two is started per change, chosen by all; the other field may still hold an
	 * older task, which onTextChanged cancels as well.
	 */
	OYUAsyncTask<String, Void, ArrayList<BasicSuggest.Mix>> suggestCommTask;
	OYUAsyncTask<String, Void, ArrayList<BasicSuggest.Mix>> suggestAllTask;

	/**
	 * Both branches run the lookup for keyWord and cityId in the background, reduce the response
	 * to Result.Suggests (null when the response or its Result is null) and draw it with
	 * showAllSuggest.
	 */
	private void newSuggestTask(String keyWord) {
		if (all) {
			suggestAllTask = new OYUAsyncTask<String, Void, ArrayList<BasicSuggest.Mix>>() {

				@Override
				protected ArrayList<BasicSuggest.Mix> doInBackground(
						String... params) {
					BasicSuggest.AllRes res = BasicLoader.with(SearchKeywordFragment.this)
							.loadAllSuggest(
									new BasicSuggest.AllReq(cityId, params[0]));
					return res == null || res.Result == null ? null
							: res.Result.Suggests;
				}

				@Override
				protected void onPostExecute(
						ArrayList<BasicSuggest.Mix> result) {
					// A cancelled task's result is dropped, so only the lookup for the latest text
					// reaches the list.
					if (!isCancelled()) {
						ZZ.z("res : " + result);
						suggestResult = result;
						showAllSuggest(suggestResult);
					}
				}

			};

			suggestAllTask.execute(new String[] { keyWord });
		} else {
			suggestCommTask = new OYUAsyncTask<String, Void, ArrayList<BasicSuggest.Mix>>() {

				@Override
				protected ArrayList<BasicSuggest.Mix> doInBackground(
						String... params) {
					BasicSuggest.AllRes res = BasicLoader
							.with(SearchKeywordFragment.this).loadCommSuggest(
									new BasicSuggest.CommunityReq(cityId,
											params[0]));
					return res == null || res.Result == null ? null
							: res.Result.Suggests;
				}

				@Override
				protected void onPostExecute(
						ArrayList<BasicSuggest.Mix> result) {
					if (!isCancelled()) {
						ZZ.z("res : " + result);
						suggestResult = result;
						showAllSuggest(suggestResult);
					}
				}

			};

			suggestCommTask.execute(new String[] { keyWord });
		}

	}

	/**
	 * A null list leaves the current rows untouched, while an empty list clears them and shows the
	 * empty image.
	 */
	private void showAllSuggest(ArrayList<BasicSuggest.Mix> list) {
		if (list != null) {
			clHistoryLabel.setVisibility(View.GONE);
			btnClearHistory.setVisibility(View.GONE);

			llcHistoryList.removeAllViews();

			for (BasicSuggest.Mix suggest : list) {

				View child = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_city_list_item, llcHistoryList, false);
				TextView textView = child.findViewById(R.id.text);
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						suggest.Name);
				// The name's length marks where the suffix starts: for Name "abc" with Type 11 a
				// separator and label are appended, and the gray span runs from index 3 to the
				// builder's new length, leaving the name in its normal color.
				int startLen = suggest.Name.length();
				// Only Types 10 to 14 get a suffix; any other type shows the bare name.
				switch (suggest.Type) {
				case 10:
					ssb.append(" - 行政区");
					break;
				case 11:
					ssb.append(" - 商圈");
					break;
				case 12:
					ssb.append(" - 地铁线");
					break;
				case 13:
					ssb.append(" - 地铁站");
					break;
				case 14:
					ssb.append(" - 小区");
					break;
				}

				ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.app_gray)), startLen, ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(ssb);

				// Each row keeps its Mix as a tag so the shared click listener can read back which
				// item was tapped.
				textView.setTag(R.id.tag_item, suggest);
				llcHistoryList.addView(child);
				textView.setOnClickListener(onAllSuggestClick);
			}

			if (list.isEmpty()) {
				ivEmpty.setVisibility(View.VISIBLE);
			} else {
				ivEmpty.setVisibility(View.GONE);
			}
		}

	}

	private void showCommSuggest(ArrayList<BasicSuggest.Community> list) {
		clHistoryLabel.setVisibility(View.GONE);
		btnClearHistory.setVisibility(View.GONE);
		if (list != null) {

			llcHistoryList.removeAllViews();
			for (BasicSuggest.Community suggest : list) {

				View child = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_city_list_item, llcHistoryList, false);
				TextView textView = child.findViewById(R.id.text);
				textView.setText(suggest.CommunityName + "-" + suggest.CityName
						+ suggest.BoroughName);
				textView.setTag(R.id.tag_item, suggest);
				llcHistoryList.addView(child);
				textView.setOnClickListener(onCommunitySuggestClick);
			}
		}
	}

	/**
	 * Reloads history from OyuCache on every call and rebuilds the rows; a null cache entry means
	 * there is no history.
	 */
	private void showHistory() {
		ivEmpty.setVisibility(View.GONE);

		cacheSearchHistory = OyuCache.Instance().getSearchHistory();

		if (cacheSearchHistory == null) {
			tvHistoryInfo.setVisibility(View.VISIBLE);
			clHistoryLabel.setVisibility(View.GONE);
			btnClearHistory.setVisibility(View.GONE);
			llcHistoryList.removeAllViews();
		} else {
			tvHistoryInfo.setVisibility(View.GONE);
			ArrayList<BasicSuggest.Mix> list = cacheSearchHistory.SearchHistory;
			clHistoryLabel.setVisibility(View.VISIBLE);
			btnClearHistory.setVisibility(View.VISIBLE);
			// A cache entry whose list is null keeps the label and clear button visible but leaves
			// any earlier rows in place.
			if (list != null) {

				llcHistoryList.removeAllViews();
				for (BasicSuggest.Mix suggest : list) {

					View child = LayoutInflater.from(getActivity()).inflate(
							R.layout.adapter_city_list_item, llcHistoryList,
							false);
					TextView textView = child
							.findViewById(R.id.text);

					// A null entry still gets a row tagged with null and keeps the inflated text;
					// tapping it fires the event with null.
					if (suggest != null) {
						SpannableStringBuilder ssb = new SpannableStringBuilder(
								suggest.Name);
						int startLen = suggest.Name.length();
						switch (suggest.Type) {
						case 10:
							ssb.append(" - 行政区");
							break;
						case 11:
							ssb.append(" - 商圈");
							break;
						case 12:
							ssb.append(" - 地铁线");
							break;
						case 13:
							ssb.append(" - 地铁站");
							break;
						case 14:
							ssb.append(" - 小区");
							break;
						}

						ssb.setSpan(new ForegroundColorSpan(getResources()
								.getColor(R.color.app_gray)), startLen,
								ssb.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textView.setText(ssb);
					}
					textView.setTag(R.id.tag_item, suggest);
					llcHistoryList.addView(child);
					textView.setOnClickListener(onHistoryClick);

				}
			}
		}
	}

	/**
	 * 点击联想词
	 */
	OnClickListener onAllSuggestClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hands on the Mix stored by showAllSuggest unchanged.
			BasicSuggest.Mix suggest = (BasicSuggest.Mix) v
					.getTag(R.id.tag_item);
			eventManager.fire(new EventOnKeyWordInput(suggest));
			inputMethodManager.hideSoftInputFromWindow(
					etSearchText.getWindowToken(), 0);

		}
	};
	/**
	 * 点击联想词
	 */
	OnClickListener onCommunitySuggestClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BasicSuggest.Community suggest = (BasicSuggest.Community) v
					.getTag(R.id.tag_item);
			// Community rows are turned into a Mix of Type 14, the type showAllSuggest gives the
			// last suffix, carrying CommunityId and the community name.
			BasicSuggest.Mix community = new BasicSuggest.Mix();
			community.CommunityId = suggest.CommunityId;
			community.Type=14;
			community.Name=suggest.CommunityName;
			eventManager.fire(new EventOnKeyWordInput(community));
			inputMethodManager.hideSoftInputFromWindow(etSearchText.getWindowToken(), 0);

		}
	};

	/**
	 * 点击历史
	 */
	OnClickListener onHistoryClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hands on the cached Mix, which is null for a null history entry.
			BasicSuggest.Mix suggest = (BasicSuggest.Mix) v
					.getTag(R.id.tag_item);
			eventManager.fire(new EventOnKeyWordInput(suggest));
			inputMethodManager.hideSoftInputFromWindow(etSearchText.getWindowToken(), 0);

		}
	};

	/**
	 * Needs onViewCreated to have run, since it calls into the child fragment directly; the text
	 * reset also goes through onTextChanged and redraws history.
	 */
	public void clearSelect() {
		ivEmpty.setVisibility(View.GONE);
		etSearchText.setText("");
		searchKeywordPickFragment.clearSelect();
	}

	/**
	 * Back is reported through the same event as a choice, with a null Mix.
	 */
	public void back() {
		inputMethodManager.hideSoftInputFromWindow(etSearchText.getWindowToken(), 0);
		eventManager.fire(new EventOnKeyWordInput(null));
	}

}

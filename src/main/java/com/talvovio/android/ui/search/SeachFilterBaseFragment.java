/*
 * Fills a filter form (price range, guest count and three multi-select facility groups) from the
 * app-wide search filter, then writes every edit straight back to that same object. On view
 * creation each control is set from the filter's current values and the cached property maps.
 * After that, the price watcher, the count buttons and the shared label listener update the filter
 * field by field, so submit has nothing left to save. Submit fires an event that swaps this page
 * for the result page and hides the keyboard. The three facility groups are told apart by the
 * parent layout of the tapped label.
 */
package com.talvovio.android.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.entity.datatool.NWGetProperty;
import com.talvovio.android.network.entity.house.ReqSearchFilter;
import com.talvovio.android.network.loader.NWLoader;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.utils.EditTextWatcher;
import com.talvovio.android.utils.ParseNumberUtils;
import com.talvovio.android.utils.ZZ;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class SeachFilterBaseFragment extends RoboFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    @Inject
    InputMethodManager inputMethodManager;
    @Inject
    EventManager eventManager;

    ReqSearchFilter searchFilter;
    //跟随私人定制那几个
    ArrayList<Integer> inRoomIndex;
    ArrayList<Integer> inSideIndex;
    ArrayList<Integer> outSideIndex;

    @InjectView(R.id.scrollContent)
    ScrollView svContent;

    @InjectView(R.id.price_start)
    EditText etPriceFrom;
    @InjectView(R.id.price_to)
    EditText etPriceTo;

    @InjectView(R.id.count_minus)
    ImageButton ibMinus;
    @InjectView(R.id.count_plus)
    ImageButton ibPlus;

    @InjectView(R.id.count_text)
    TextView tvCount;

    @InjectView(R.id.submit)
    Button btnSubmit;

    @InjectView(R.id.inroom_open_list)
    ImageButton ivInRoomOpen;
    @InjectView(R.id.inroom_label_list)
    BreakLineLayout bllInRoomList;
    @InjectView(R.id.inroom_selected_text)
    TextView tvInRoomSelected;

    @InjectView(R.id.inside_open_list)
    ImageButton ivInSideOpen;
    @InjectView(R.id.inside_label_list)
    BreakLineLayout bllInSideList;
    @InjectView(R.id.inside_selected_text)
    TextView tvInSideSelected;


    @InjectView(R.id.outside_open_list)
    ImageButton ivOutSideOpen;
    @InjectView(R.id.outside_label_list)
    BreakLineLayout bllOutSideList;
    @InjectView(R.id.outside_selected_text)
    TextView tvOutSideSelected;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_filter_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchFilter = OYU.app().searchFilter;

        ibMinus.setOnClickListener(this);
        ibPlus.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        etPriceFrom.setOnEditorActionListener(this);
        etPriceTo.setOnEditorActionListener(this);

        // A press on the scroll area hides the keyboard; returning false lets the scroll view
        // still scroll.
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputMethodManager.hideSoftInputFromWindow(svContent.getWindowToken(), 0);
                }
                return false;
            }
        });

        String fromPrice = "";
        String toPrice = "";
        // Price is held as "from,to", and a missing part leaves its box empty. The text is set
        // before the watchers are attached, so filling the boxes does not rewrite Price.
        if (!Strings.isEmpty(searchFilter.Price)) {
            String[] prices = searchFilter.Price.split(",");
            if (prices.length > 0) {
                fromPrice = prices[0];
            }
            if (prices.length > 1) {
                toPrice = prices[1];
            }
        }
        etPriceFrom.setText(fromPrice);
        etPriceTo.setText(toPrice);
        etPriceFrom.addTextChangedListener(textWatcher);
        etPriceTo.addTextChangedListener(textWatcher);


        // Counts above 6 share one label; the plus button stops at 7, which is shown that way.
        if (searchFilter.MaxPeople <= 6) {
            tvCount.setText("" + searchFilter.MaxPeople);
        } else {
            tvCount.setText("6人以上");
        }

        //私人定制
        CacheProperty property = OyuCache.Instance().getCacheProperty();

        inRoomIndex = Lists.newArrayList();
        inSideIndex = Lists.newArrayList();
        outSideIndex = Lists.newArrayList();

        buildSearchFilter(property, property.inroom, searchFilter.RoomFacility, bllInRoomList, inRoomIndex, tvInRoomSelected);
        buildSearchFilter(property, property.inside, searchFilter.HouseFacility, bllInSideList, inSideIndex, tvInSideSelected);
        buildSearchFilter(property, property.outside, searchFilter.OutFacility, bllOutSideList, outSideIndex, tvOutSideSelected);
    }

    /**
     * Labels follow the order of the map. Stored ids are turned into map positions to preselect
     * them; an id the map lacks, or a part that fails to parse (id 0), preselects nothing.
     */
    private void buildSearchFilter(CacheProperty property, ArrayMap<Integer,
            NWGetProperty.FT> fts, String fac, BreakLineLayout list, ArrayList<Integer> defPick, TextView defText) {
        ArrayList<String> texts = Lists.newArrayList();
        ArrayList<String> icons = Lists.newArrayList();
        // Labels and icons are built in map order, so a label's position in the layout is its
        // index in the map.
        for (int i = 0; i < fts.size(); i++) {
            NWGetProperty.FT t = fts.valueAt(i);
            texts.add(t.Name);
            icons.add(property.getIconPath(fts.keyAt(i)));
        }
        if (!Strings.isEmpty(fac)) {
            String[] arr = fac.split(",");
            for (String facility : arr) {
                // Example: with map keys 5, 9 and 12 and fac "12,5", defPick becomes [2, 0], in
                // the order of the string.
                int id = ParseNumberUtils.toInteger(facility, 0);
                if (fts.indexOfKey(id) >= 0) {
                    defPick.add(fts.indexOfKey(id));
                }
            }
        }
        UserEditViewFilter.buildImageTextLists(list, defPick, texts, icons, labelListClickListener);
        showMulitSelected(defText, defPick, fts);
    }


    private void showMulitSelected(TextView textView, ArrayList<Integer> selectedIndex, ArrayMap<Integer, NWGetProperty.FT> maps) {
        // Names follow selection order, each followed by a full-width comma, the last one
        // included; an empty selection shows a single space.
        StringBuilder sb = new StringBuilder();
        for (Integer index : selectedIndex) {
            sb.append(maps.valueAt(index).Name).append("，");
        }
        String result = sb.toString();
        if (Strings.isEmpty(result)) {
            textView.setText(" ");
        } else {
            textView.setText(result);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            submit();
        } else if (v == ibMinus) {
            // Minus stops at 1. From 7 it goes to 6, and the number shows again.
            searchFilter.MaxPeople = Math.max(1, searchFilter.MaxPeople - 1);
            if (searchFilter.MaxPeople <= 6) {
                tvCount.setText("" + searchFilter.MaxPeople);
            }
        } else if (v == ibPlus) {
            // Plus stops at 7, which always shows as the more-than-six label.
            searchFilter.MaxPeople = Math.min(7, searchFilter.MaxPeople + 1);
            if (searchFilter.MaxPeople <= 6) {
                tvCount.setText("" + searchFilter.MaxPeople);
            } else {
                tvCount.setText("6人以上");
            }
        }
    }

    private void submit() {
        // Result is the target and Filter is the page being left, with an empty title. So the
        // host's onOpenPage hides this page, shows results and searches from page 1.
        eventManager.fire(new HomeSearchFragment.EventOpenPage(HomeSearchFragment.EventOpenPage.Page.Result,
                HomeSearchFragment.EventOpenPage.Page.Filter, ""));
        inputMethodManager.hideSoftInputFromWindow(svContent.getWindowToken(), 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next on the from box moves focus to the to box. Returning false keeps the default
        // handling of each action.
        if (v == etPriceFrom) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etPriceTo.requestFocus();
            }
        } else if (v == etPriceTo) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
            }
        }
        return false;
    }

    EditTextWatcher textWatcher = new EditTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Both boxes are reread on any change, with 1 and 99999 given to the parser as
            // defaults for from and to. A reversed range is swapped, and equal bounds raise the
            // top by one. Example: 500 and 300 store "300,500"; 200 and 200 store "200,201".
            int priceFrom = ParseNumberUtils.toInteger(etPriceFrom.getText().toString(), 1);
            int priceTo = ParseNumberUtils.toInteger(etPriceTo.getText().toString(), 99999);

            if (priceFrom > priceTo) {
                int temp = priceFrom;
                priceFrom = priceTo;
                priceTo = temp;
            } else if (priceFrom == priceTo) {
                priceTo++;
            }
            searchFilter.Price = priceFrom + "," + priceTo;
            ZZ.z("searchFilter.Price : " + searchFilter.Price);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    View.OnClickListener labelListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is read as the label's map position, the same kind of index the selection
            // lists keep.
            int selectIndex = (int) v.getTag(R.id.tag_id);
            CacheProperty property = OyuCache.Instance().getCacheProperty();

            if (v.getParent() == bllInRoomList) {
                if (inRoomIndex.contains(selectIndex)) {
                    // Removal goes through indexOf because remove(int) takes a list position;
                    // passing selectIndex straight in would drop whatever entry sits at that
                    // position. The other two groups do the same.
                    int remove = inRoomIndex.indexOf(selectIndex);
                    inRoomIndex.remove(remove);
                    v.setSelected(false);
                } else {
                    inRoomIndex.add(selectIndex);
                    v.setSelected(true);
                }
                // After each toggle the positions become facility ids for the filter, and the
                // summary text is redrawn.
                ArrayList<Integer> defIds = CacheProperty.getIDsByIndexs(inRoomIndex, property.inroom);
                searchFilter.RoomFacility = NWLoader.parseToArrayString(defIds);
                showMulitSelected(tvInRoomSelected, inRoomIndex, property.inroom);
            } else if (v.getParent() == bllInSideList) {
                if (inSideIndex.contains(selectIndex)) {
                    int remove = inSideIndex.indexOf(selectIndex);
                    inSideIndex.remove(remove);
                    v.setSelected(false);
                } else {
                    inSideIndex.add(selectIndex);
                    v.setSelected(true);
                }
                ArrayList<Integer> defIds = CacheProperty.getIDsByIndexs(inSideIndex, property.inside);
                searchFilter.HouseFacility = NWLoader.parseToArrayString(defIds);
                showMulitSelected(tvInSideSelected, inSideIndex, property.inside);
            } else if (v.getParent() == bllOutSideList) {
                if (outSideIndex.contains(selectIndex)) {
                    int remove = outSideIndex.indexOf(selectIndex);
                    outSideIndex.remove(remove);
                    v.setSelected(false);
                } else {
                    outSideIndex.add(selectIndex);
                    v.setSelected(true);
                }
                ArrayList<Integer> defIds = CacheProperty.getIDsByIndexs(outSideIndex, property.outside);
                searchFilter.OutFacility = NWLoader.parseToArrayString(defIds);
                showMulitSelected(tvOutSideSelected, outSideIndex, property.outside);
            }

        }
    };
}

/*
 * Lets the user narrow a roommate search by sex, age, occupation, star sign and hobbies, writing
 * each choice straight into the app-wide search filter object. onViewCreated reads that filter,
 * builds the label rows from the cached property maps and preselects the stored values. The tap
 * handlers then toggle selections, update the summary texts and filter fields, and call goSearch
 * to open the result page. Age, occupation and star take one choice each, with 0 meaning no limit.
 * Hobbies take many, kept here as map positions and stored in the filter as a comma string of ids.
 */
package com.talvovio.android.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.entity.house.ReqSearchFilter;
import com.talvovio.android.network.loader.NWLoader;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.RoundRectLable;
import com.talvovio.android.utils.ParseNumberUtils;
import com.talvovio.android.utils.anim.Anim;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class SearchFilterRoommateFragment extends RoboFragment implements View.OnClickListener {

    @InjectView(R.id.sex_male)
    LinearLayout llSexMale;
    @InjectView(R.id.sex_female)
    LinearLayout llSexFemale;
    @InjectView(R.id.sex_selected_text)
    TextView tvSexSelected;

    @InjectView(R.id.age_label_list)
    BreakLineLayout bllAgeList;
    @InjectView(R.id.age_selected_text)
    TextView tvAgeSelected;

    @InjectView(R.id.job_label_list)
    BreakLineLayout bllJobList;
    @InjectView(R.id.job_open_list)
    ImageButton ivJobOpen;
    @InjectView(R.id.job_selected_text)
    TextView tvJobSelected;

    @InjectView(R.id.constellation_label_list)
    BreakLineLayout bllConstellationList;
    @InjectView(R.id.constellation_selected_text)
    TextView tvConstellationSelected;

    @InjectView(R.id.hobby_label_list)
    BreakLineLayout bllHobbyList;
    @InjectView(R.id.hobby_open_list)
    ImageButton ivHobbyOpen;
    @InjectView(R.id.hobby_selected_text)
    TextView tvHobbySelected;


    @Inject
    InputMethodManager inputMethodManager;

    @Inject
    EventManager eventManager;

    /**
     * Positions in property.Hobbys, not hobby ids, in the order they were chosen; both the label
     * states and the summary text follow this list.
     */
    ArrayList<Integer> hobbyIDIndex;


    /**
     * Holds the same object as OYU.app().searchFilter, so every field set here is seen by any
     * other reader of that filter.
     */
    ReqSearchFilter searchFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_filter_roommate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // filter data
        searchFilter = OYU.app().searchFilter;

        llSexMale.setOnClickListener(this);
        llSexFemale.setOnClickListener(this);

        ivJobOpen.setOnClickListener(this);
        ivHobbyOpen.setOnClickListener(this);

        // Applies the stored sex to the two toggles and the summary text; it writes the same value
        // back into the filter.
        setSex(searchFilter.Sex);

        CacheProperty property = OyuCache.Instance().getCacheProperty();

        ArrayList<String> lists = Lists.newArrayList(property.Ages.values());
        // Preselection is given as a map position found from the stored key; ArrayMap.indexOfKey
        // gives a negative number when the stored Age is not a key.
        UserEditViewFilter.buildLabelLists(lists, bllAgeList, Integer.MAX_VALUE,
            Lists.newArrayList(property.Ages.indexOfKey(searchFilter.Age)), labelListClickListener);
        tvAgeSelected.setText(property.Ages.get(searchFilter.Age));

        lists = Lists.newArrayList(property.Occupations.values());
        UserEditViewFilter.buildLabelLists(lists, bllJobList, 2,
            Lists.newArrayList(property.Occupations.indexOfKey(searchFilter.Occupation)), labelListClickListener);
        tvJobSelected.setText(property.Occupations.get(searchFilter.Occupation));

        // Star is passed minus one to get the label position, so a stored Star of 5 preselects
        // position 4 and a Star of 0 gives -1.
        UserEditViewFilter.buildConstellationLists(bllConstellationList, getActivity(), searchFilter.Star - 1, labelListClickListener);
        tvConstellationSelected.setText(property.Constallation.get(searchFilter.Star));

        lists = Lists.newArrayList(property.Hobbys.values());
        hobbyIDIndex = Lists.newArrayList();
        // Hobby holds ids joined by commas, e.g. "3,7"; each id found in Hobbys adds its position
        // in that map.
        if (!Strings.isEmpty(searchFilter.Hobby)) {
            String[] hobbyArr = searchFilter.Hobby.split(",");
            for (String hobby : hobbyArr) {
                // Text that does not parse becomes id 0; an id not in Hobbys preselects nothing.
                int hobbyId = ParseNumberUtils.toInteger(hobby, 0);
                if (property.Hobbys.indexOfKey(hobbyId) >= 0) {
                    hobbyIDIndex.add(property.Hobbys.indexOfKey(hobbyId));
                }
            }
        }
        UserEditViewFilter.buildLabelLists(lists, bllHobbyList, 2, hobbyIDIndex, labelListClickListener);
        showMulitSelected(tvHobbySelected, hobbyIDIndex, property.Hobbys);
    }

    /**
     * Each label carries its map position under tag_id, and its parent layout tells which category
     * was tapped. For single-choice rows, tapping the selected label resets the field to 0 and the
     * text to "不限"; tapping another label stores the map key at its position.
     */
    View.OnClickListener labelListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectIndex = (int) v.getTag(R.id.tag_id);

            CacheProperty property = OyuCache.Instance().getCacheProperty();

            if (v.getParent() == bllAgeList) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    tvAgeSelected.setText("不限");
                    searchFilter.Age = 0;
                } else {
                    RoundRectLable label = (RoundRectLable) v;
                    tvAgeSelected.setText(label.getText());
                    // Siblings are cleared before the tapped label is selected; in the reverse
                    // order the new selection would be cleared too, so only one label stays
                    // selected.
                    clearChildSelect((ViewGroup) v.getParent());
                    v.setSelected(true);
                    searchFilter.Age = property.Ages.keyAt(selectIndex);
                }
            } else if (v.getParent() == bllJobList) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    tvJobSelected.setText("不限");
                    searchFilter.Occupation = 0;
                } else {
                    RoundRectLable label = (RoundRectLable) v;
                    tvJobSelected.setText(label.getText());
                    clearChildSelect((ViewGroup) v.getParent());
                    v.setSelected(true);
                    searchFilter.Occupation = property.Occupations.keyAt(selectIndex);
                }
            } else if (v.getParent() == bllConstellationList) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    tvConstellationSelected.setText("不限");
                    searchFilter.Star = 0;
                } else {
                    TextView text = v.findViewById(R.id.text);
                    tvConstellationSelected.setText(text.getText());
                    clearChildSelect((ViewGroup) v.getParent());
                    v.setSelected(true);
                    searchFilter.Star = property.Constallation.keyAt(selectIndex);
                }
            } else if (v.getParent() == bllHobbyList) {
                // Hobby labels toggle on their own without clearing siblings. Removal goes through
                // indexOf because remove(int) removes by list position, and passing selectIndex
                // straight in would drop the wrong entry.
                if (hobbyIDIndex.contains(selectIndex)) {
                    int remove = hobbyIDIndex.indexOf(selectIndex);
                    hobbyIDIndex.remove(remove);
                    v.setSelected(false);
                } else {
                    hobbyIDIndex.add(selectIndex);
                    v.setSelected(true);
                }
                // Positions are turned back into hobby ids and then into the filter's string form.
                ArrayList<Integer> hobbyIds = CacheProperty.getIDsByIndexs(hobbyIDIndex, property.Hobbys);
                searchFilter.Hobby = NWLoader.parseToArrayString(hobbyIds);
                showMulitSelected(tvHobbySelected, hobbyIDIndex, property.Hobbys);
            }

            // Reached after any label tap, whichever row it came from, so each change reruns the
            // search at once.
            goSearch();
        }
    };

    @Override
    public void onClick(View v) {
        // The two open buttons only expand or collapse their list and do not search; the sex
        // toggles do search.
        if (v == ivJobOpen) {
            setButtonState(ivJobOpen, bllJobList, 2);
        } else if (v == ivHobbyOpen) {
            setButtonState(ivHobbyOpen, bllHobbyList, 2);
        } else if (v == llSexMale) {
            // Tapping the sex that is already selected clears it to 0 (no limit); otherwise male
            // sets 1 and female sets 2, which also deselects the other.
            if (llSexMale.isSelected()) {
                setSex(0);
            } else {
                setSex(1);
            }
            goSearch();
        } else if (v == llSexFemale) {
            if (llSexFemale.isSelected()) {
                setSex(0);
            } else {
                setSex(2);
            }
            goSearch();
        }
    }


    /**
     * 0 is no limit, 1 male, 2 female. Any other value is stored in the filter but leaves the
     * toggles and text as they were.
     */
    private void setSex(int sex) {
        searchFilter.Sex = sex;

        switch (searchFilter.Sex) {
            case 0:
                llSexMale.setSelected(false);
                llSexFemale.setSelected(false);
                tvSexSelected.setText("不限");
                break;
            case 1:
                llSexMale.setSelected(true);
                llSexFemale.setSelected(false);
                tvSexSelected.setText("男");
                break;
            case 2:
                tvSexSelected.setText("女");
                llSexMale.setSelected(false);
                llSexFemale.setSelected(true);
                break;
        }
    }

    /**
     * Collapses a fully shown list back to defLine rows and rotates the arrow back, or shows every
     * row and rotates the arrow 180 degrees.
     */
    private void setButtonState(ImageButton button, final BreakLineLayout listView, int defLine) {
        if (listView.isShowAll()) {
            listView.setShowLines(defLine);
            Anim.with(button).style(Anim.Style.Rotate180To0).play();
        } else {
            listView.setShowAll();
            Anim.with(button).style(Anim.Style.Rotate0To180).play();
        }
    }

    /**
     * Joins the map values at the given positions in selection order, each followed by a
     * full-width comma, e.g. positions [2, 0] give "value2，value0，".
     */
    private void showMulitSelected(TextView textView, ArrayList<Integer> selectedIndex, final ArrayMap<Integer, String> maps) {
        StringBuilder sb = new StringBuilder();
        for (Integer index : selectedIndex) {
            sb.append(maps.valueAt(index)).append("，");
        }
        String result = sb.toString();
        // An empty selection shows a single space instead of empty text.
        if (Strings.isEmpty(result)) {
            textView.setText(" "); // 一个空格是为了文本框的高一致不变
        } else {
            textView.setText(result);
        }
    }

    private void clearChildSelect(ViewGroup parent) {
        // Only direct children are deselected, which covers the labels that the label-building
        // calls placed in the layout.
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setSelected(false);
        }
    }

    private void goSearch() {
        // Fires an EventOpenPage for HomeSearchFragment with the Result page, the Filter page and
        // an empty string.
        eventManager.fire(new HomeSearchFragment.EventOpenPage(HomeSearchFragment.EventOpenPage.Page.Result, HomeSearchFragment.EventOpenPage.Page.Filter, ""));
    }
}

/*
 * Edits roommate preferences, which are one sex choice plus any number of hobby tags and free-text
 * keywords, and saves them with NWSavePreference. Label lists are built from the cached
 * CacheProperty, which is first loaded from the server if absent. setHobbyAndSex switches the page
 * into manage mode. In that mode the labels are prefilled from an existing FH, and navigation goes
 * to manage pages instead of the publish flow. Custom keywords come back from an
 * AddKeyWordFragment through an observed event matched on request code 39676.
 */
package com.talvovio.android.ui.house.publish;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.entity.house.manage.NWSavePreference;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.network.loader.NWLoader;
import com.talvovio.android.ui.house.manage.EventOpenManagePage;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.widget.AddKeyWordFragment;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class RoommateFragment extends BaseTitleFragment implements View.OnClickListener {
  @InjectView(R.id.roommate_fav)
  BreakLineLayout bllFavList;
  @InjectView(R.id.roommate_sex)
  BreakLineLayout bllSexList;
  @InjectView(R.id.add_roommate_fav)
  TextView tvCustomHobbys;
  @InjectView(R.id.submit)
  Button btnSubmit;
  @InjectView(R.id.hobby_selected_text)
  TextView tvHobbys;
  @InjectView(R.id.age_selected_text)
  TextView tvSexs;
  @Inject
  EventManager eventManager;
  /**
   * Custom keywords as one comma-joined string, split again when the keyword picker is reopened.
   */
  String customPreference;
  /**
   * Only setHobbyAndSex sets this, so it must be called before the view is built.
   */
  boolean isManage;
  /**
   * An AllSex key, not a label position; 0 is the default outside manage mode.
   */
  int sex = 0;
  NWGetRoomList.FH preference;
  /**
   * Label positions in Preference.values(), not hobby ids; submit converts them with
   * getIDsByIndexs.
   */
  ArrayList<Integer> preferences = Lists.newArrayList();

  public void setHobbyAndSex(NWGetRoomList.FH hobby, int sex) {
    this.isManage = true;
    this.sex = sex;
    this.preference = hobby;
  }

  @Override
  public int fromLayout() {
    return R.layout.fragment_pub_roommate;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    btnSubmit.setOnClickListener(this);
    tvCustomHobbys.setOnClickListener(this);
    // Underlines the custom keyword link.
    tvCustomHobbys.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    buildLists();
  }

  private void buildLists() {
    tvSexs.setText("不限");
    tvHobbys.setText("不限");
    CacheProperty property = OyuCache.Instance().getCacheProperty();
    // With no cached properties the lists are built in the load callback, after
    // savePropertyFromServer finishes.
    if (property == null) {
      BasicLoader.with(OYU.app()).savePropertyFromServer(new BasicLoader.OnLoadFinishListener() {
        @Override
        public void onFinish() {
          buildFavList(OyuCache.Instance().getCacheProperty());
        }
      });
    } else {
      buildFavList(property);
    }
  }

  private void buildFavList(CacheProperty property) {
    bllSexList.setShowAll();
    CacheProperty cacheProperty = OyuCache.Instance().getCacheProperty();
    ArrayList<Integer> defSexList = Lists.newArrayList();
    // Reset on every build so positions from an earlier build are not added twice.
    preferences = Lists.newArrayList();
    bllFavList.setShowAll();
    if (isManage) {
      if (preference != null) {
        customPreference = preference.Custom;
        // With no custom text the link shows its prompt, and the summary falls back to the default
        // only when there are no system hobbies either.
        if (Strings.isEmpty(customPreference)) {
          tvCustomHobbys.setText(R.string.add_roommate_fav);
          if (Strings.isEmpty(preference.Sys)) {
            tvHobbys.setText("不限");
          }
        } else {
          tvHobbys.setText(customPreference);
          tvCustomHobbys.setText(customPreference);
        }

        if (!Strings.isEmpty(preference.Sys)) {
          // Sys holds hobby ids; each is mapped to its label position, so id 7 at the third entry
          // becomes position 2.
          ArrayList<Integer> hobbyIds = NWLoader.parseToArrayList(preference.Sys);
          for (Integer integer : hobbyIds) {
            preferences.add(cacheProperty.Preference.indexOfKey(integer));
          }
          UserEditViewFilter.showMulitSelected(tvHobbys, preferences, property.Preference, preference.Custom);
        }
      }
      // Preselects the label at the position of the prefilled sex key.
      defSexList.add(property.AllSex.indexOfKey(sex));
    } else {
      defSexList.add(property.AllSex.indexOfKey(0));
      tvHobbys.setText("不限");
    }
    tvSexs.setText(property.AllSex.get(sex));
    ArrayList<String> lists = Lists.newArrayList(property.AllSex.values());
    // The three colours are passed together with the sex labels to buildLabelLists.
    ArrayList<Integer> colors = Lists.newArrayList(0xFF47ACB8, 0xFFFFBD77, 0xFFD47B53);
    UserEditViewFilter.buildLabelLists(lists, colors, bllSexList, Integer.MAX_VALUE, defSexList, labelListClickListener);
    lists = Lists.newArrayList(property.Preference.values());
    UserEditViewFilter.buildLabelLists(lists, bllFavList, Integer.MAX_VALUE, preferences, labelListClickListener);
  }

  @Override
  public void onClick(View v) {
    if (v == btnSubmit) {
      submit();
    } else if (v == tvCustomHobbys) {
      // A new picker each time, kept in a field so onKeywordAdd can dismiss it.
      addKeyWordFragment = new AddKeyWordFragment();
      ArrayList<String> chobbys = Lists.newArrayList();
      if (!Strings.isEmpty(customPreference)) {
        // Existing keywords are split on commas to prefill the picker.
        chobbys = Lists.newArrayList(customPreference.split(","));
      }
      addKeyWordFragment.setData(10, "自定义标签", 39676, chobbys);
      addKeyWordFragment.show(getActivity().getSupportFragmentManager());
    }
  }

  AddKeyWordFragment addKeyWordFragment;

  /**
   * The request code check ignores keyword events meant for other pickers; onDestroyView
   * unregisters this observer.
   */
  public void onKeywordAdd(@Observes AddKeyWordFragment.EventOnKeyWordPick event) {
    if (event.reqCode == 39676) {
      addKeyWordFragment.dismiss();
      if (event.data.isEmpty()) {
        customPreference = "";
      } else {
        customPreference = NWLoader.parseToArrayString(event.data);
      }
      if (Strings.isEmpty(customPreference)) {
        tvCustomHobbys.setText(R.string.add_roommate_fav);
      } else {
        // The ">>" suffix is appended only when keywords exist.
        tvCustomHobbys.setText(customPreference + ">>");
      }
      CacheProperty property = OyuCache.Instance().getCacheProperty();
      UserEditViewFilter.showMulitSelected(tvHobbys, preferences, property.Preference, customPreference);
      // The default summary shows only when neither tags nor custom keywords remain.
      if (preferences.isEmpty() && Strings.isEmpty(customPreference)) {
        tvHobbys.setText("不限");
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    eventManager.unregisterObserver(this, AddKeyWordFragment.EventOnKeyWordPick.class);
  }

  View.OnClickListener labelListClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int position = (int) v.getTag(R.id.tag_id);
      CacheProperty property = OyuCache.Instance().getCacheProperty();
      // The parent layout tells which list was tapped: sex is single choice, hobbies toggle.
      if (v.getParent() == bllSexList) {
        sex = property.AllSex.keyAt(position);
        UserEditViewFilter.clearChildSelect(bllSexList);
        v.setSelected(true);
        tvSexs.setText(property.AllSex.get(sex));
      } else if (v.getParent() == bllFavList) {
        // position is boxed for indexOf, while remove(index) takes an int and so removes by list
        // slot, not by value.
        int index = preferences.indexOf(position);
        if (index == -1) {
          preferences.add(position);
        } else {
          preferences.remove(index);
        }
        if (preferences.isEmpty() && Strings.isEmpty(customPreference)) {
          tvHobbys.setText("不限");
        } else {
          UserEditViewFilter.showMulitSelected(tvHobbys, preferences, property.Preference, customPreference);
        }
        // Flips only this label, which leaves the other hobby selections untouched.
        v.setSelected(!v.isSelected());
      }
    }
  };

  @Override
  public void initButtonType(ImageButton left, ImageButton right) {
    tvTitleLable.setText(R.string.pub_roommate_title);
    left.setImageResource(R.drawable.icon_back);
    right.setVisibility(View.GONE);
  }

  @Override
  public void onTitleButtonClick(View button, boolean isLeft) {
    if (isLeft) back();
  }

  public void back() {
    if (isManage) {
      eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, EventOpenManagePage.ManagePage.InfoGroup, null));
    } else {
      eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.Guide, null));
    }
  }

  private void submit() {
    CacheUser cacheUser = OyuCache.Instance().getCacheUser();
    CacheProperty property = OyuCache.Instance().getCacheProperty();
    // Converts selected label positions to hobby ids before they are joined into the request
    // string.
    ArrayList<Integer> hobbyIds = CacheProperty.getIDsByIndexs(preferences, property.Preference);
    String houseId = "";
    // houseId stays empty outside manage mode.
    if (isManage)
      houseId = OyuCache.Instance().getHouseId();
    String hobby = NWLoader.parseToArrayString(hobbyIds);
    NWSavePreference.Req req = new NWSavePreference.Req(cacheUser.LoginId, houseId, sex, hobby, customPreference);
    setLoading(true, false);
    HouseManageLoader.with(this).saveHobby(req, new NWListener() {
      @Override
      public void success(String success, ResError error) {
        if (error == null) {
          NWSavePreference savePreference = OYUJSON.parseObject(success, NWSavePreference.Res.class).Result;
          if (savePreference.IsSaved == ResSuccess.ResYN.Y) {
            // After a confirmed save, manage mode moves on to the info group page and the publish
            // flow moves on to Location.
            if (isManage) {
              eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Next, EventOpenManagePage.ManagePage.InfoGroup, null));
            } else {
              eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next, EventOpenPubPage.PublishPage.Location, null));
            }
          }
        } else {
          OYUDialogFragment.error(error, getChildFragmentManager());
        }
        setLoading(false);
      }

      @Override
      public void error(Exception error) {
        OYUDialogFragment.error(error, getChildFragmentManager());
      }
    });
  }
}

/*
 * Shows and edits the tenant tag for one room, with age and job shown read-only beside it. The
 * data source depends on the room's VerifyState. For ResYN.E the signed-in user's profile is
 * fetched through MemberLoader; otherwise the room's tenant record is fetched through
 * HouseManageLoader. Either response fills the tag labels and text from the cached CacheProperty
 * lookups. Tapping a tag stores its key in tenantTag, and submit sends it with RMSaveTenant, then
 * updates currentRoom and fires a navigation event. setRoom must be called before the view is
 * created because onViewCreated reads currentRoom at once, and setFrom decides which page back and
 * a successful save lead to.
 */
package com.talvovio.android.ui.house.publish;

import android.os.Bundle;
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
import com.talvovio.android.network.entity.house.manage.NWGetTenant;
import com.talvovio.android.network.entity.house.manage.RMSaveTenant;
import com.talvovio.android.network.entity.member.NWGetInfo;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.house.manage.EventOpenManagePage;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.Anim;

import java.util.ArrayList;
import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class RoomSelfFragment extends BaseTitleFragment implements View.OnClickListener{

  @InjectView(R.id.houseowener_type)
  BreakLineLayout bllType;
  @InjectView(R.id.houseowener_age)
  TextView tvAge;
  @InjectView(R.id.houseowener_job)
  TextView tvJob;
  @InjectView(R.id.submit)
  Button btnSubmit;
  @Inject
  EventManager eventManager;
  /**
   * Room being edited; after a successful save it is changed in place, so the object handed to
   * setRoom carries the new RoomId and states.
   */
  NWGetRoomList.SimpleRoom currentRoom;
  /**
   * Null means the publish flow, which returns to the room list; any other value sends back and
   * save to manage pages.
   */
  EventOpenManagePage.ManagePage fromPage;
  /**
   * TenantsTags key of the chosen tag, with -1 as the "nothing chosen" marker that submit rejects.
   */
  int tenantTag = -1;

  public void setRoom(NWGetRoomList.SimpleRoom currentRoom) {
    this.currentRoom = currentRoom;
  }

  @Override
  public int fromLayout() {
    return R.layout.fragment_pub_edit_houseowener_room;
  }

  @Override
  public void initButtonType(ImageButton left, ImageButton right) {
    tvTitleLable.setText(R.string.pub_info_rooms_title);
    left.setImageResource(R.drawable.icon_back);
    right.setVisibility(View.GONE);
  }

  @Override
  public void onTitleButtonClick(View button, boolean isLeft) {
    if (isLeft) back();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    btnSubmit.setOnClickListener(this);
    if (isLocalData()) {
      fillLocalData();
    } else {
      fillServerData();
    }
  }

  /**
   * ResYN.E selects the profile-based path here, and submit sends an empty roomId for it.
   */
  private boolean isLocalData() {
    return currentRoom.VerifyState == ResSuccess.ResYN.E;
  }

  private void fillLocalData() {
    setLoading(true);
    CacheUser cacheUser = OyuCache.Instance().getCacheUser();
    // UserId is joined with an empty string to get the String the request takes.
    MemberLoader.with(this).getUserInfo(new NWGetInfo.Req(cacheUser.UserId + ""), new NWListener() {
      @Override
      public void success(String success, ResError error) {
        if (error == null) {
          // The loading indicator stays on here and is cleared by fillLocalData(NWGetInfo).
          NWGetInfo userInfo = OYUJSON.parseObject(success, NWGetInfo.Res.class).Result;
          fillLocalData(userInfo);
        } else {
          setLoading(false);
          OYUDialogFragment.error(error, getChildFragmentManager());
        }
      }

      @Override
      public void error(Exception error) {
        setLoading(false);
        OYUDialogFragment.error(error, getChildFragmentManager());
        ZZ.e(error.getLocalizedMessage());
      }
    });
  }

  private void fillServerData() {
    setLoading(true);
    CacheUser cacheUser = OyuCache.Instance().getCacheUser();
    NWGetTenant.Req req = new NWGetTenant.Req(cacheUser.LoginId, currentRoom.RoomId);
    HouseManageLoader.with(this).getTenant(req, new NWListener() {
      @Override
      public void success(String success, ResError error) {
        if (error != null) {
          setLoading(false);
          OYUDialogFragment.error(error, getChildFragmentManager());
        } else {
          NWGetTenant tenant = OYUJSON.parseObject(success, NWGetTenant.Res.class).Result;
          fillServerData(tenant);
        }
      }

      @Override
      public void error(Exception error) {
        setLoading(false);
        OYUDialogFragment.error(error, getChildFragmentManager());
      }
    });
  }

  private void fillLocalData(NWGetInfo userInfo) {
    setLoading(false);
    CacheProperty cacheProperty = OyuCache.Instance().getCacheProperty();
    // Label positions follow the order of TenantsTags.values(), and the click listener turns a
    // position back into a key with keyAt, so both must read the same map.
    ArrayList<String> lists = Lists.newArrayList(cacheProperty.TenantsTags.values());
    // The preselected index is -1, so no tag starts selected and tenantTag stays -1 until the user
    // taps one.
    UserEditViewFilter.buildLabelLists(lists, bllType, Integer.MAX_VALUE, Lists.newArrayList(-1), labelListClickListener);
    String ageStr = cacheProperty.Ages.get(userInfo.Age);
    String jobStr = userInfo.CustomOccupation;
    // A custom occupation wins, and the Occupations lookup by code is used only when it is empty.
    if (Strings.isEmpty(jobStr)) jobStr = cacheProperty.Occupations.get(userInfo.Occupation);
    tvAge.setText(ageStr);
    tvJob.setText(jobStr);
  }

  private void fillServerData(NWGetTenant tenant) {
    setLoading(false);
    CacheProperty cacheProperty = OyuCache.Instance().getCacheProperty();
    // Prefilling tenantTag from the server lets the user resubmit without tapping a tag again.
    tenantTag = tenant.TenantTag;
    // Converts the stored tag key to its label position; for example, if key 5 is the third entry,
    // position 2 is preselected.
    int selectIndex = cacheProperty.TenantsTags.indexOfKey(tenant.TenantTag);
    ArrayList<String> lists = Lists.newArrayList(cacheProperty.TenantsTags.values());
    UserEditViewFilter.buildLabelLists(lists, bllType, Integer.MAX_VALUE, Lists.newArrayList(selectIndex), labelListClickListener);
    String ageStr = cacheProperty.Ages.get(tenant.Age);
    String jobStr = tenant.CustomOccupation;
    if (Strings.isEmpty(jobStr)) jobStr = cacheProperty.Occupations.get(tenant.Occupation);
    tvAge.setText(ageStr);
    tvJob.setText(jobStr);
  }

  @Override
  public void onClick(View v) {
    if (v == btnSubmit) submit();
  }

  View.OnClickListener labelListClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Position of the tapped label, read from its R.id.tag_id tag.
      int position = (int) v.getTag(R.id.tag_id);
      CacheProperty property = OyuCache.Instance().getCacheProperty();
      // Single choice: every sibling is cleared before the tapped label is selected.
      UserEditViewFilter.clearChildSelect(bllType);
      v.setSelected(true);
      tenantTag = property.TenantsTags.keyAt(position);
    }
  };

  private void submit() {
    if (tenantTag == -1) {
      // With no tag chosen, the list shakes for one second and nothing is sent.
      Anim.with(bllType).style(Anim.Style.Shake).duration(1000).play();
    } else {
      CacheUser user = OyuCache.Instance().getCacheUser();
      // An empty roomId goes out for profile-based rooms, and the real RoomId goes out for
      // server-backed ones.
      String roomId = "";
      if (!isLocalData()) {
        roomId = currentRoom.RoomId;
      }
      RMSaveTenant.Req req = new RMSaveTenant.Req(user.LoginId, roomId, OyuCache.Instance().getHouseId(), OYU.app().roomList.Rooms.Apartment, currentRoom.RoomName, 1, null, tenantTag, null, null);
      setLoading(true);
      HouseManageLoader.with(this).saveTenant(req, new NWListener() {
        @Override
        public void success(String success, ResError error) {
          if (error != null) {
            setLoading(false);
            OYUDialogFragment.error(error, getChildFragmentManager());
          } else {
            RMSaveTenant saveTenant = OYUJSON.parseObject(success, RMSaveTenant.Res.class).Result;
            // Only a save confirmed with IsSaved Y updates the room and navigates away.
            if (saveTenant.IsSaved == ResSuccess.ResYN.Y) {
              // The RoomId comes from the save response, so a room that had none gets the
              // server-assigned id.
              currentRoom.RoomId = saveTenant.RoomId;
              currentRoom.TenantType = ResSuccess.ResYN.Y;
              currentRoom.InfoComplete = ResSuccess.ResYN.N;
              currentRoom.VerifyState = ResSuccess.ResYN.A;
              currentRoom.Ext = "房东";
              // Same branch rule as back(): publish flow goes to the room list, manage flow goes
              // to the info group page.
              if (fromPage == null) {
                eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.RoomList, null));
              } else {
                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, EventOpenManagePage.ManagePage.InfoGroup, null));
              }
            }
          }
        }

        @Override
        public void error(Exception error) {
          setLoading(false);
          OYUDialogFragment.error(error, getChildFragmentManager());
          ZZ.z(error.getLocalizedMessage());
        }
      });
    }
  }

  public void back() {
    if (fromPage == null) {
      eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.RoomList, null));
    } else {
      // The manage edit page gets currentRoom under the "value" key.
      HashMap<String, Object> hashMap = new HashMap<>();
      hashMap.put("value", currentRoom);
      eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, EventOpenManagePage.ManagePage.RoomCustomInEdit, hashMap));
    }
  }

  public void setFrom(EventOpenManagePage.ManagePage page) {
    this.fromPage = page;
  }
}

/*
 * Shows the signed-in user's favourite rooms, merged from a server list and a local cache, and
 * lets the user delete them with undo. A login check leads to getCollectList. Then
 * onServerRoomsGot merges in the background, and getLocalRoomsState and getRoomsState refresh
 * closing flags for rooms not yet saved to the server. Finally displayRooms caches the list and
 * hands it to the adapter. From then on the adapter and this fragment share one localRooms list
 * object: the adapter removes rows from it, and the fragment puts them back on undo or cancel.
 * Removed rooms wait in removeRooms until the user confirms, which sends one remove request for
 * all of them.
 */
package com.talvovio.android.ui.home.collect;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.data.CacheCollectList;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.NWChangeFavorites;
import com.talvovio.android.network.entity.member.NWGetFavoritesClosing;
import com.talvovio.android.network.entity.member.NWGetFavoritesList;
import com.talvovio.android.network.loader.HouseLoader;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.home.EventCheckUserLogin;
import com.talvovio.android.ui.home.HomeFragment;
import com.talvovio.android.ui.home.event.EventHomeOpenContainer;
import com.talvovio.android.ui.home.event.EventToggleHomeNavigation;
import com.talvovio.android.ui.house.info.HouseInfoActivity;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.asynctask.OYUAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class CollectFragment extends BaseTitleFragment implements SnackBar.OnDismissClickListener {

  @InjectView(R.id.collect_recycler)
  RecyclerView recyclerView;
  CollectListAdapter adapter;
  LinearLayoutManager layoutManager;
  @Inject
  EventManager eventManager;
  @InjectView(R.id.snack_bar)
  SnackBar snackBar;
  /**
   * Rooms taken out of the list in the current edit session, newest first; they are deleted on the
   * server only after the confirm dialog, and otherwise go back into localRooms.
   */
  ArrayList<NWGetFavoritesList.Room> removeRooms = Lists.newArrayList();
  /**
   * Result of the last favourites request; stays null until one succeeds, and the merge replaces a
   * null with an empty list.
   */
  ArrayList<NWGetFavoritesList.Room> serverRooms = null;
  /**
   * Merged list built by onServerRoomsGot; after displayRooms the adapter holds this same object,
   * so changes to it show once the adapter is notified.
   */
  ArrayList<NWGetFavoritesList.Room> localRooms = null;
  OYUDialogFragment askForDelDialog = null;
  /**
   * Set once the login screen has been opened for this view, so a later check that still finds no
   * user leaves the page instead of prompting again.
   */
  boolean cancelLogin = false;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    cancelLogin = false;
    layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new CollectListAdapter(recyclerView, eventManager);
    recyclerView.setAdapter(adapter);
    snackBar.setOnDismissClickListener(this);
    // Each new view starts with no pending deletions.
    removeRooms.clear();
    // Runs the login check once directly; later checks arrive as EventCheckUserLogin events
    // observed by the same method.
    onUserLoginStateChange(null);
  }

  public void onUserLoginStateChange(@Observes EventCheckUserLogin event) {
    CacheUser cacheUser = OyuCache.Instance().getCacheUser();
    if (cacheUser == null) {
      // The flag is set before login opens, so the next check without a user takes the else
      // branch.
      if (!cancelLogin) {
        cancelLogin = true;
        LoginActivity.openLogin(getActivity(), LoginActivity.REQ_LOGIN_STATE_CHANGE);
      } else {
        // Second check with no user: after 500 ms, go back to the index page instead of prompting
        // login again.
        tvProgressText.postDelayed(new Runnable() {
          @Override
          public void run() {
            eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_CUSTOMER_INDEX));
          }
        }, 500);
      }
    } else {
      getCollectList();
    }
  }

  /**
   * Requests the user's favourites by LoginId, sent as a string, with loading shown. A success
   * stores them in serverRooms and continues to the merge. Any failure stops loading and shows an
   * error dialog, and the list is not refreshed.
   */
  private void getCollectList() {
    CacheUser user = OyuCache.Instance().getCacheUser();
    if (user == null) {
      // Without a user the merge runs on the cached rooms, with serverRooms as it was.
      onServerRoomsGot();
    } else {
      setLoading(true);
      MemberLoader.with(this).getUserCollect(new NWGetFavoritesList.Req("" + user.LoginId), new NWListener() {
        @Override
        public void success(String success, ResError error) {
          if (error != null) {
            setLoading(false);
            OYUDialogFragment.error(error, getChildFragmentManager());
          } else {
            NWGetFavoritesList.Res res = OYUJSON.parseObject(success, NWGetFavoritesList.Res.class);
            ArrayList<NWGetFavoritesList.Room> rooms = res.Result.Rooms;
            ZZ.z("rooms : " + rooms);
            serverRooms = rooms;
            onServerRoomsGot();
          }
        }

        @Override
        public void error(Exception error) {
          setLoading(false);
          OYUDialogFragment.error(error, getChildFragmentManager());
        }
      });
    }
  }

  /**
   * Merges cache and server lists in doInBackground. Cached rooms flagged isSaveToServer are
   * dropped, then cached rooms equal by Room.equals to a server room are dropped, and the server
   * rooms are appended. For example cache [A saved, B, C] and server [A, C] give [B] after both
   * removals and [B, A, C] at the end. The result is written to the cache before
   * getLocalRoomsState runs.
   */
  private void onServerRoomsGot() {
    new OYUAsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        CacheCollectList collectList = OyuCache.Instance().getCollectList();
        if (collectList != null) {
          localRooms = collectList.rooms;
        } else {
          // With no cache yet, a fresh holder is made so the merged list can still be saved.
          collectList = new CacheCollectList();
        }
        if (localRooms == null) {
          localRooms = Lists.newArrayList();
        }
        if (serverRooms == null) {
          serverRooms = Lists.newArrayList();
        }
        // Rooms are gathered first and removed afterwards, because removing from an ArrayList
        // while looping over it fails with a ConcurrentModificationException.
        ArrayList<NWGetFavoritesList.Room> toRemoves = Lists.newArrayList();
        for (NWGetFavoritesList.Room room : localRooms) {
          if (room.isSaveToServer) {
            toRemoves.add(room);
          }
        }
        ZZ.z("localRooms : " + localRooms);
        ZZ.z("toRemoves : " + toRemoves);
        ZZ.z("serverRooms : " + serverRooms);
        localRooms.removeAll(toRemoves);
        localRooms.removeAll(serverRooms);
        localRooms.addAll(serverRooms);
        collectList.rooms = localRooms;
        OyuCache.Instance().setCollectList(collectList);
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs after the background merge, so localRooms is set by the time it is read.
        getLocalRoomsState();
      }
    }.execute();
  }

  /**
   * Only rooms not yet saved to the server need a closing-state lookup; with none of them, the
   * list is shown at once.
   */
  private void getLocalRoomsState() {
    ArrayList<String> localRoomsId = Lists.newArrayList();
    for (NWGetFavoritesList.Room room : localRooms) {
      if (!room.isSaveToServer) {
        localRoomsId.add(room.RoomId);
      }
    }
    if (!localRoomsId.isEmpty()) {
      getRoomsState(localRoomsId);
    } else {
      displayRooms();
    }
  }

  /**
   * Sends all ids in one request; the reply maps RoomId to a Y/N state. Each unsaved room found in
   * the map takes that state as IsClosing, and rooms missing from it keep their old value. Each
   * outcome ends in displayRooms, which also turns loading off.
   */
  private void getRoomsState(ArrayList<String> localRoomsId) {
    NWGetFavoritesClosing.Req req = new NWGetFavoritesClosing.Req(localRoomsId);
    MemberLoader.with(this).getUserCollectState(req, new NWListener() {
      @Override
      public void success(String success, ResError error) {
        if (error == null) {
          NWGetFavoritesClosing.Res res =
              OYUJSON.parseObject(success, NWGetFavoritesClosing.Res.class);
          NWGetFavoritesClosing collectRoomState = res.Result;
          ArrayMap<String, ResSuccess.ResYN> states = collectRoomState.Rooms;
          for (NWGetFavoritesList.Room room : localRooms) {
            if (!room.isSaveToServer) {
              ResSuccess.ResYN state = states.get(room.RoomId);
              if (state != null) {
                room.IsClosing = state;
              }
            }
          }
          displayRooms();
        } else {
          // A failed lookup shows the rooms with the states they had.
          displayRooms();
        }
      }

      @Override
      public void error(Exception error) {
        displayRooms();
      }
    });
  }

  /**
   * Stores a new cache holder around the same list so the closing states just set are saved. It
   * then gives that list object, not a copy, to the adapter.
   */
  private void displayRooms() {
    //更新缓存
    CacheCollectList collectList = new CacheCollectList();
    collectList.rooms = localRooms;
    OyuCache.Instance().setCollectList(collectList);
    adapter.setData(localRooms);
    setLoading(false);
  }

  @Override
  public int fromLayout() {
    return R.layout.fragment_collect;
  }

  @Override
  public void initButtonType(ImageButton left, ImageButton right) {
    left.setImageResource(R.drawable.icon_navigation);
    right.setImageResource(R.drawable.icon_user_setting);
    right.setVisibility(View.GONE);
    tvTitleLable.setText(R.string.collect_title_label);
    btnTitleTextRight.setText("编辑");
    btnTitleTextRight.setVisibility(View.VISIBLE);
  }

  /**
   * The right text button enters edit mode when it is off. While editing, either button leaves
   * edit mode through askForDel. Outside editing, the left button opens the home navigation.
   */
  @Override
  public void onTitleButtonClick(View button, boolean isLeft) {
    if (!isLeft) {
      if (adapter.isEditMode()) {
        askForDel();
      } else {
        // In this branch edit mode is off, so the expression turns it on.
        adapter.setEditMode(adapter.isEditMode() ? false : true);
        adapter.notifyDataSetChanged();
        btnTitleTextRight.setText("完成");
        MobclickAgent.onEvent(getActivity(), "收藏页", "编辑");
      }
    } else {
      if (adapter.isEditMode()) {
        askForDel();
      } else {
        eventManager.fire(new EventToggleHomeNavigation(true));
      }
    }
  }

  /**
   * By now the adapter has already taken the room out of the shared list. The room is kept at the
   * front of removeRooms, and the snack bar shows the running count with an undo action.
   */
  public void handleRemoveCollect(@Observes EventRemoveCollect event) {
    removeRooms.add(0, event.room);
    snackBar.showInfo("删除了" + removeRooms.size() + "条收藏", "撤销", 6000 * 1000);
  }

  /**
   * A room opens only when IsClosing is Y; any other value, null included, shows a warning
   * instead.
   */
  public void handleEnterRoom(@Observes EventGotoCollect event) {
    if (event.room.IsClosing == ResSuccess.ResYN.Y) {
      HouseInfoActivity.openHouse(getActivity(), event.room.RoomId, "");
    } else {
      snackBar.showWarning("该房源被下线", null, 6 * 1000);
    }
  }

  /**
   * Action click on the snack bar; it undoes the pending removals.
   */
  @Override
  public void onClick(View v, Object tag) {
    rollback();
  }

  /**
   * Puts each pending room back at index 0. Since removeRooms is newest first, removing B then C
   * from [A, B, C, D] leaves it holding [C, B]. Inserting C then B gives [B, C, A, D], so restored
   * rooms return at the top, not at their old places.
   */
  private void rollback() {
    snackBar.dismiss();
    for (int i = 0; i < removeRooms.size(); i++) {
      localRooms.add(0, removeRooms.get(i));
      adapter.notifyDataSetChanged();
    }
    removeRooms.clear();
  }

  /**
   * Returns true when the back press was used to leave edit mode, and false to let the caller
   * handle it.
   */
  public boolean onBack() {
    boolean handled = false;
    if (adapter.isEditMode()) {
      askForDel();
      handled = true;
    }
    return handled;
  }

  /**
   * Only called while editing, so the toggle turns edit mode off. If any rooms were removed, it
   * shows a confirm dialog whose two actions come back through onEvent; with none removed it just
   * leaves edit mode.
   */
  private void askForDel() {
    adapter.setEditMode(!adapter.isEditMode());
    adapter.notifyDataSetChanged();
    btnTitleTextRight.setText("编辑");
    if (!removeRooms.isEmpty()) {
      askForDelDialog =
          OYUDialogFragment.getInstance("你选择了" + removeRooms.size() + "条记录，要删除吗？", null,
              OYUDialogFragment.Pair.build("删除", "DEL_COLLECT_COMFIRM"),
              OYUDialogFragment.Pair.build("取消", "DEL_COLLECT_CANCLE"));
      askForDelDialog.show(getChildFragmentManager(), null);
      MobclickAgent.onEvent(getActivity(), "收藏页", "删除");
    }
  }

  /**
   * Receives every dialog confirm event, so it acts only on the two action ids set in askForDel.
   */
  public void onEvent(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
    if (Strings.equals(event.actionId, "DEL_COLLECT_COMFIRM")) {
      //从服务器上删除（带上参数收藏的数字id,如12,241,26）
      String roomIds = "";
      // The last id is added without a comma; with one room the string is just its id, and with
      // none it stays empty.
      for (int i = 0; i < removeRooms.size(); i++) {
        NWGetFavoritesList.Room delRoom = removeRooms.get(i);
        if (i == removeRooms.size() - 1) {
          roomIds += delRoom.RoomId;
        } else {
          roomIds += delRoom.RoomId + ",";
        }
      }
      // Assumes a cached user exists, since LoginId is read from it directly.
      CacheUser user = OyuCache.Instance().getCacheUser();
      final NWChangeFavorites.Req req = new NWChangeFavorites.Req(user.LoginId,
          NWChangeFavorites.ChangeFavorites.remove, roomIds);
      HouseLoader.with(this).changefavorites(req, new NWListener() {
        @Override
        public void success(String success, ResError error) {
          // On failure the rooms go back into the list through rollback; on success they are
          // forgotten and the undo bar closes.
          if (error != null) {
            rollback();
            OYUDialogFragment.error(error, getChildFragmentManager());
          } else {
            removeRooms.clear();
            snackBar.dismiss();
          }
        }

        @Override
        public void error(Exception error) {
          rollback();
          OYUDialogFragment.error(error, getChildFragmentManager());
        }
      });
    } else if (Strings.equals(event.actionId, "DEL_COLLECT_CANCLE")) {
      // Cancel restores the rooms the same way rollback does, each going back at the top of the
      // list.
      snackBar.dismiss();
      for (int i = 0; i < removeRooms.size(); i++) {
        localRooms.add(0, removeRooms.get(i));
        adapter.notifyDataSetChanged();
      }
      removeRooms.clear();
    }
  }
}

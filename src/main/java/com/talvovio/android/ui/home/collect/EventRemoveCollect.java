package com.talvovio.android.ui.home.collect;

import com.talvovio.android.network.entity.member.NWGetFavoritesList;

/**
 * Room just removed from the list; position counts the label row at 0.
 */
public class EventRemoveCollect {

  public NWGetFavoritesList.Room cacheRooms;
  public int position;

  public EventRemoveCollect(NWGetFavoritesList.Room cacheRooms, int position) {
    this.cacheRooms = cacheRooms;
    this.position = position;
  }
}

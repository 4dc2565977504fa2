package com.talvovio.android.ui.home.collect;

import com.talvovio.android.network.entity.member.NWGetFavoritesList;

/**
 * Room tapped in the list; position counts the label row, so the room index is position - 1.
 */
public class EventGotoCollect {

  public NWGetFavoritesList.Room cacheRooms;
  public int position;

  public EventGotoCollect(NWGetFavoritesList.Room cacheRooms, int position) {
    this.cacheRooms = cacheRooms;
    this.position = position;
  }
}

/*
 * Carries a room just removed from the collect list and the adapter position it held, header
 * counted.
 */
package com.talvovio.android.ui.home.collect;

import com.talvovio.android.network.entity.member.NWGetFavoritesList;

public class EventRemoveCollect {

  public NWGetFavoritesList.Room room;
  public int position;

  public EventRemoveCollect(NWGetFavoritesList.Room room, int position) {
    this.room = room;
    this.position = position;
  }
}

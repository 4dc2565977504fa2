/*
 * Carries a tapped room and its adapter position, header counted, to observers such as the collect
 * fragment.
 */
package com.talvovio.android.ui.home.collect;

import com.talvovio.android.network.entity.member.NWGetFavoritesList;

public class EventGotoCollect {

  public NWGetFavoritesList.Room room;
  public int position;

  public EventGotoCollect(NWGetFavoritesList.Room room, int position) {
    this.room = room;
    this.position = position;
  }
}

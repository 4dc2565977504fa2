/*
 * Feeds favourite rooms to a RecyclerView, with a header row at position 0 and each room at its
 * position minus one. setData keeps the list it is given, not a copy, so removals here and
 * reinsertions by the fragment act on one shared list. Row taps and delete taps become
 * EventGotoCollect and EventRemoveCollect through the injected EventManager. Each row's delete
 * layer shows only while edit mode is on, so callers notify the adapter after changing that mode.
 */
package com.talvovio.android.ui.home.collect;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.network.entity.member.NWGetFavoritesList;
import com.talvovio.android.utils.TextViewUtils;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;

public class CollectListAdapter extends RecyclerView.Adapter<CollectListAdapter.CollectViewHolder> {

  final static int TYPE_LABLE = 0;
  final static int TYPE_ITEM = 1;
  /**
   * Empty until setData; after that, the caller's own list.
   */
  ArrayList<NWGetFavoritesList.Room> localRooms = Lists.newArrayList();
  RecyclerView recyclerView;
  /**
   * Read only when rows are bound, so a change shows only after a rebind.
   */
  boolean isEditMode = false;
  LayoutInflater layoutInflater;
  EventManager eventManager;

  public CollectListAdapter(RecyclerView recyclerView, EventManager eventManager) {
    this.recyclerView = recyclerView;
    this.layoutInflater = LayoutInflater.from(recyclerView.getContext());
    this.eventManager = eventManager;
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? TYPE_LABLE : TYPE_ITEM;
  }

  @Override
  public int getItemCount() {
    // One extra row for the header, so an empty list still shows one row.
    return localRooms.size() + 1;
  }

  @Override
  public void onBindViewHolder(CollectViewHolder viewHolder, int position) {
    if (getItemViewType(position) == TYPE_ITEM) {
      CollectItemHolder collectItemHolder = (CollectItemHolder) viewHolder;
      // Position 1 maps to the first room, because position 0 is the header.
      NWGetFavoritesList.Room room = localRooms.get(position - 1);
      Ion.with(collectItemHolder.rivIcon)
          .placeholder(R.drawable.load_house_placeholder)
          .error(R.drawable.load_house_error).load(room.Cover);
      collectItemHolder.tvName.setText(room.RoomName);
      collectItemHolder.tvSummary1.setText(room.Apartment);
      collectItemHolder.tvSummary2.setText(room.Area + " " + room.Front + " " + room.Floor);
      collectItemHolder.tvPrice.setText(TextViewUtils.buildPrice(10, 14, room.Price));
      collectItemHolder.vDelLayer.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    } else {
      LabelHolder holder = (LabelHolder) viewHolder;
      holder.tvLabel.setText("最近收藏");
    }
  }

  @Override
  public CollectViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
    return type == TYPE_LABLE ? new LabelHolder() : new CollectItemHolder();
  }

  public boolean isEditMode() {
    return isEditMode;
  }

  public void setEditMode(boolean isEditMode) {
    this.isEditMode = isEditMode;
  }

  public void setData(ArrayList<NWGetFavoritesList.Room> rooms) {
    this.localRooms = rooms;
    notifyDataSetChanged();
  }

  class CollectViewHolder extends RecyclerView.ViewHolder {
    public CollectViewHolder(View view) {
      super(view);
    }
  }

  class LabelHolder extends CollectViewHolder {
    TextView tvLabel;

    public LabelHolder() {
      // Inflated against the RecyclerView to get layout params but not attached, since
      // RecyclerView attaches item views itself.
      super(layoutInflater.inflate(R.layout.adapter_collect_label, recyclerView, false));
      tvLabel = itemView.findViewById(R.id.collect_lable);
    }
  }

  class CollectItemHolder extends CollectViewHolder {
    ImageButton ibDel;
    ImageView rivIcon;
    TextView tvName, tvSummary1, tvSummary2, tvPrice;
    View vDelLayer;

    public CollectItemHolder() {
      super(layoutInflater.inflate(R.layout.adapter_collect_item, recyclerView, false));
      ibDel = itemView.findViewById(R.id.collect_del);
      rivIcon = itemView.findViewById(R.id.collect_img);
      tvName = itemView.findViewById(R.id.collect_item_name);
      tvSummary1 = itemView.findViewById(R.id.collect_item_summary1);
      tvSummary2 = itemView.findViewById(R.id.collect_item_summary2);
      tvPrice = itemView.findViewById(R.id.collect_item_price);
      vDelLayer = itemView.findViewById(R.id.bottom_wrapper);
      // Both listeners are shared by every row and look up the clicked row's position through the
      // RecyclerView at click time.
      ibDel.setOnClickListener(onDelClickListener);
      itemView.setOnClickListener(onGotoClickListener);
    }
  }

  View.OnClickListener onDelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The delete button sits two levels below the row view, so its grandparent is the row whose
      // position is looked up.
      int position = recyclerView.getChildPosition((View) v.getParent().getParent());
      // The room leaves the shared list before the event fires, so observers see it already gone;
      // the event carries the removed room for undo.
      eventManager.fire(new EventRemoveCollect(localRooms.remove(position - 1), position));
      notifyItemRemoved(position);
    }
  };

  View.OnClickListener onGotoClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int position = recyclerView.getChildPosition(v);
      // Reads the room without removing it.
      eventManager.fire(new EventGotoCollect(localRooms.get(position - 1), position));
    }
  };
}

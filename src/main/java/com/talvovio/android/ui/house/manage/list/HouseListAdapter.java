/*
 * Binds a list of house entries to recycler rows, loading each cover image through Ion with a
 * placeholder and an error drawable and filling in the name, address and message text. The edit
 * flag is read on every bind to show or hide each row's delete layer, and setEditMode only stores
 * it, so rows change when they are next bound. Taps become EventHouseClick events fired on the
 * injected EventManager. A tap on the delete button removes the house from the list and flags the
 * event as a delete, while a tap elsewhere on the row only reports the house and its position.
 */
package com.talvovio.android.ui.house.manage.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.network.entity.house.manage.NWGetList;
import com.talvovio.android.utils.ZZ;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;

public class HouseListAdapter extends RecyclerView.Adapter<HouseListAdapter.CollectItemHolder> {

    RecyclerView recyclerView;

    /**
     * Starts empty so the count is 0 before setData. setData then stores the caller's list object
     * itself, so the caller and the adapter share one list, and a later setData(null) is what the
     * null check in getItemCount covers.
     */
    ArrayList<NWGetList.Houses> houses = Lists.newArrayList();

    LayoutInflater layoutInflater;

    EventManager eventManager;

    public HouseListAdapter (RecyclerView recyclerView, EventManager eventManager) {
        this.recyclerView = recyclerView;
        this.layoutInflater = LayoutInflater.from(recyclerView.getContext());
        this.eventManager = eventManager;
    }

    @Override
    public int getItemCount() {
        return houses == null ? 0 : houses.size();
    }

    @Override
    public void onBindViewHolder(CollectItemHolder collectItemHolder, int position) {
        ZZ.z("position ------------------------ " + position);
        NWGetList.Houses house = houses.get(position);

        Ion.with(collectItemHolder.rivIcon)
                .placeholder(R.drawable.load_house_placeholder)
                .error(R.drawable.load_house_error)
                .load(house.Cover);

        collectItemHolder.tvName.setText(house.Community);
        collectItemHolder.tvAddr.setText(house.Apartment);

        // The edit flag is applied on every bind, so rows already on screen keep their old state
        // until they are bound again.
        collectItemHolder.vDelLayer.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        collectItemHolder.tvStep.setText(house.Message);
    }

    @Override
    public CollectItemHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The view type is ignored because every row uses one layout, which the holder inflates in
        // its own constructor.
        return new CollectItemHolder();
    }

    boolean isEditMode = false;

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        this.isEditMode = editMode;
    }

    /**
     * Java runs these field initializers after super() returns, so itemView already holds the
     * inflated row when findViewById runs. The holder is non-static so it can use the adapter's
     * inflater, RecyclerView and the two listeners, which all rows share.
     */
    class CollectItemHolder extends RecyclerView.ViewHolder {
        ImageButton ibDel = itemView.findViewById(R.id.house_del);
        ImageView rivIcon = itemView.findViewById(R.id.house_img);
        TextView tvName = itemView.findViewById(R.id.house_item_name);
        TextView tvAddr = itemView.findViewById(R.id.house_item_address);
        TextView tvStep = itemView.findViewById(R.id.house_step);
        View vDelLayer = itemView.findViewById(R.id.bottom_wrapper);

        public CollectItemHolder() {
            // Passing the RecyclerView as parent with attach set to false gives the row its layout
            // params while leaving the attaching to the RecyclerView.
            super(layoutInflater.inflate(R.layout.adapter_house_item, recyclerView, false));
            ibDel.setOnClickListener(onDelClickListener);
            itemView.setOnClickListener(onGotoClickListener);
        }
    }

    public void setData(ArrayList<NWGetList.Houses> houses) {
        this.houses = houses;
        notifyDataSetChanged();
    }

    View.OnClickListener onDelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row view is taken as the delete button's grandparent, so the lookup depends on
            // the button sitting exactly two levels below the row root in the item layout.
            int position = recyclerView.getChildPosition((View)v.getParent().getParent());
            // Removing before notifyItemRemoved keeps getItemCount in step with the notification.
            // The event carries the removed house, its old position and isDel true.
            eventManager.fire(new EventHouseClick(houses.remove(position), position, true));
            notifyItemRemoved(position);
        }
    };

    View.OnClickListener onGotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is set on itemView itself, so v is already the row whose position is
            // wanted.
            int position = recyclerView.getChildPosition(v);
            eventManager.fire(new EventHouseClick(houses.get(position), position, false));
        }
    };

    /**
     * Carries the clicked house, its position and whether it came from the delete button (true) or
     * a plain row tap (false).
     */
    public static class EventHouseClick {
        public NWGetList.Houses cilckHouse;
        public int position;
        public boolean isDel;

        public EventHouseClick(NWGetList.Houses cilckHouse, int position, boolean isDel) {
            this.cilckHouse = cilckHouse;
            this.position = position;
            this.isDel = isDel;
        }
    }
}

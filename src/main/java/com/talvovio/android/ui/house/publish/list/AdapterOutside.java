/*
 * Shows a flat list of InOutSideDisplayItem rows, each with text and an icon loaded by Ion, and
 * tracks a selected flag per adapter position. Each row's text view carries the item's payload
 * under R.id.tag_item and its position under R.id.tag_position, so one shared click listener can
 * identify and toggle the row through select.
 */
package com.talvovio.android.ui.house.publish.list;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;

import java.util.ArrayList;

public class AdapterOutside<T> extends RecyclerView.Adapter<InOutsideItemHolder> {

    ArrayList<InOutSideDisplayItem<T>> items = new ArrayList<InOutSideDisplayItem<T>>();
    /**
     * Positions that were never stored read as unselected; the array is returned live by
     * getSelectedItem, so reading it reflects later select calls.
     */
    SparseArray<Boolean> selectedItem = new SparseArray<Boolean>();
    View.OnClickListener itemClickListener;

    public SparseArray<Boolean> getSelectedItem() {
        return selectedItem;
    }

    /**
     * Applied in onCreateViewHolder, so setting it after holders exist does not reach those
     * holders.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The list is replaced without a notify call, and selections stay keyed to the old positions.
     */
    public void setItems(ArrayList<InOutSideDisplayItem<T>> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isSelected(int pos) {
        return selectedItem.get(pos,false);
    }
    public void select(int pos, boolean selected) {
        selectedItem.put(pos, selected);
        notifyItemChanged(pos);
    }

    @Override
    public void onBindViewHolder(InOutsideItemHolder viewHolder, int position) {
        InOutSideDisplayItem<T> item = items.get(position);
        viewHolder.text.setTag(R.id.tag_item, item.item);
        viewHolder.text.setTag(R.id.tag_position, position);
        // Set on every bind so a recycled holder does not carry the selected look of its previous
        // row.
        viewHolder.itemView.setSelected(isSelected(position));
        viewHolder.text.setText(item.text);
        Ion.with(viewHolder.icon)
                .placeholder(R.drawable.load_fa_placeholder)
                .error(R.drawable.load_fa_error)
                .load(item.url);
    }

    @Override
    public InOutsideItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        InOutsideItemHolder holder = new InOutsideItemHolder(viewGroup);
        holder.text.setOnClickListener(itemClickListener);
        return holder;
    }



}

/*
 * Lays out two generic item groups in one RecyclerView as title, group1 items, add row, title,
 * group2 items, add row, so the row type and group index are derived from arithmetic on the group
 * sizes. Item rows and add rows share one click listener, which tells them apart through the
 * R.id.tag_item tag: the item's payload for item rows, Group1ADD or Group2ADD for add rows. Every
 * clickable view also carries its adapter position under R.id.tag_position. Selection is stored
 * per adapter position, and the setters do not notify, so callers must refresh the adapter after
 * replacing a group.
 */
package com.talvovio.android.ui.house.publish.list;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.ui.widget.Customlabel;
import com.talvovio.android.utils.ZZ;

import java.util.ArrayList;

public class AdapterInside<G1, G2> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tag values placed on the two add rows so the shared click listener can tell which group's
     * add row was tapped.
     */
    public static final int Group1ADD = 0;
    public static final int Group2ADD = 1;

    ArrayList<InOutSideDisplayItem<G1>> group1 = new ArrayList<InOutSideDisplayItem<G1>>();
    ArrayList<InOutSideDisplayItem<G2>> group2 = new ArrayList<InOutSideDisplayItem<G2>>();
    /**
     * Attached to views in onCreateViewHolder, so it must be set before the first holders are
     * created; holders built earlier keep whatever listener was set at that time.
     */
    View.OnClickListener itemClickListener;
    /**
     * Keyed by adapter position rather than by item, so a selection follows the slot if group
     * sizes change; positions never stored read as unselected.
     */
    SparseArray<Boolean> selectedItem = new SparseArray<Boolean>();

    public AdapterInside() {
    }

    public void setGroup1(ArrayList<InOutSideDisplayItem<G1>> group1) {
        this.group1 = group1;
    }

    public void setGroup2(ArrayList<InOutSideDisplayItem<G2>> group2) {
        this.group2 = group2;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Row view types returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int GROUP_TITLE = 0;
    public static final int GROUP_ITEM = 1;
    public static final int GROUP_ADD = 2;

    @Override
    public int getItemCount() {
        // Two title rows and two add rows wrap the groups, hence the extra 4; with both groups
        // empty the list still shows those four rows.
        return group1.size()
                + group2.size()
                + 4;
    }

    public boolean isSelected(int pos) {
        return selectedItem.get(pos,false);
    }
    public void select(int pos, boolean selected) {
        selectedItem.put(pos, selected);
        // Rebinds only this row, so its selected state takes effect without refreshing the whole
        // list.
        notifyItemChanged(pos);
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 group1 items and 1 group2 item, the count is 7: titles sit at 0 and 4, add rows
        // at 3 and 6, and items at 1, 2 and 5.
        if (position == 0 || position == group1.size() + 2) {
            return GROUP_TITLE;
        }else if (position == group1.size() + 1 || position == getItemCount() - 1) {
            return GROUP_ADD;
        }
        return GROUP_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        InOutSideDisplayItem item ;
        switch (getItemViewType(position)) {

            case GROUP_TITLE:
                TitleHolder titleHolder = (TitleHolder) viewHolder;
                if (position == 0) {
                    titleHolder.text.setText(R.string.pub_info_inside_installation_label);
                } else if (position == group1.size() + 2) {
                    titleHolder.text.setText(R.string.pub_info_inside_service_label);
                }
                titleHolder.text.setTag(R.id.tag_position, position);
                break;

            case GROUP_ITEM:
                // Group1 items start at position 1, and group2 items start after group1, its add
                // row and the second title. With 2 group1 items, position 5 maps to group2 index 5
                // - 2 - 3 = 0.
                if (position-1 < group1.size()) {
                    item = group1.get(position - 1);
                } else {
                    item = group2.get(position - group1.size() - 3);
                }
                InOutsideItemHolder itemHolder = (InOutsideItemHolder) viewHolder;
                itemHolder.text.setTag(R.id.tag_item,item.item);
                itemHolder.text.setTag(R.id.tag_position, position);
                // Selected state is set on every bind, in both directions, so a recycled holder
                // does not keep the state of its previous position.
                itemHolder.itemView.setSelected(isSelected(position));
                itemHolder.text.setText(item.text);

                // Ion loads the item's url into the icon, showing the placeholder while loading
                // and the error drawable if the load fails.
                Ion.with(itemHolder.icon)
                        .placeholder(R.drawable.load_fa_placeholder)
                        .error(R.drawable.load_fa_error)
                        .load(item.url);
                break;

            case GROUP_ADD:
                AddHolder addHolder = (AddHolder) viewHolder;
                // The first add row sits right after group1 and the second is the last row; the
                // tag value is what the click listener checks.
                if(position== group1.size()+1){
                    addHolder.text.setTag(R.id.tag_item,Group1ADD);
                    addHolder.text.setText(R.string.pub_info_inside_installation_add);
                }else if(position== getItemCount()-1){
                    addHolder.text.setTag(R.id.tag_item,Group2ADD);
                    addHolder.text.setText(R.string.pub_info_inside_service_add);
                }
                addHolder.text.setTag(R.id.tag_position, position);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case GROUP_TITLE:
                holder = new TitleHolder(viewGroup);
                break;
            case GROUP_ITEM:
                holder = new InOutsideItemHolder(viewGroup);
                ((InOutsideItemHolder) holder).text.setOnClickListener(itemClickListener);

                break;
            case GROUP_ADD:
                holder = new AddHolder(viewGroup);
                ((AddHolder) holder).text.setOnClickListener(itemClickListener);
                break;
        }
        ZZ.z("itemClickListener : " + (itemClickListener == null));
        return holder;

    }

    class TitleHolder extends RecyclerView.ViewHolder {
        Customlabel text = itemView.findViewById(R.id.text);

        public TitleHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_custom_label, viewGroup, false));
        }
    }

    class AddHolder extends RecyclerView.ViewHolder {
        TextView text = itemView.findViewById(R.id.text);

        public AddHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_custom_add, viewGroup, false));
        }
    }

}

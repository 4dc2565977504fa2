/*
 * Backs an autocomplete-style list with LocationSelectFragment.MixDisplay entries, inflating
 * adapter_comm_auto_item per row and letting ArrayAdapter write each entry's string form into its
 * R.id.text view. The list passed in is kept both by ArrayAdapter and in mObjects.
 */
package com.talvovio.android.ui.house.publish.list;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.talvovio.android.R;
import com.talvovio.android.ui.house.publish.LocationSelectFragment;

import java.util.List;

public class AdapterCommAutoComplet extends ArrayAdapter<LocationSelectFragment.MixDisplay> {

    private List<LocationSelectFragment.MixDisplay> mObjects;

    public AdapterCommAutoComplet(Context context, List<LocationSelectFragment.MixDisplay> objects) {
        super(context, R.layout.adapter_comm_auto_item, R.id.text, objects);
        this.mObjects = objects;
    }

    @Override
    public Filter getFilter() {
        return super.getFilter();
    }

    Filter filter = new Filter(){
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            filterResults.count = getCount();
            filterResults.values = mObjects;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

        }
    };
}

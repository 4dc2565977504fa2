/*
 * Shows a city list in a RecyclerView where entries flagged as titles render as group labels and
 * the rest as clickable city rows. A city row's text gets a suffix chosen by its open state, and
 * the row view carries its CityDisplay as a tag. A tap reads that tag back, builds a
 * BasicGetCity.City from it and fires HomeSearchFragment.EventPickCity through the injected
 * EventManager. The public citys list is read directly and no notify call happens here, so code
 * that changes it must notify the adapter itself.
 */
package com.talvovio.android.ui.house.publish.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.datatool.BasicGetCity;
import com.talvovio.android.ui.search.HomeSearchFragment;

import java.util.ArrayList;

import roboguice.event.EventManager;

public class AdapterCityList extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener
{
    EventManager eventManager = null;
    public AdapterCityList(EventManager eventManager) {
        this.eventManager = eventManager;
    }
    public static class CityDisplay {
        public CityDisplay(String text, boolean isTitle, String cityId, ResSuccess.ResYN openType) {
            this.text = text;
            this.isTitle = isTitle;
            this.cityId = cityId;
            this.openType = openType;
        }

        String text;
        boolean isTitle;
        String cityId;
        ResSuccess.ResYN openType;
    }

    public ArrayList<CityDisplay> citys = new ArrayList<CityDisplay>();
    @Override
    public int getItemViewType(int position) {
        // View type 0 is a group label and 1 a city row; onCreateViewHolder picks the holder class
        // from these same values.
        return citys.get(position).isTitle ? 0: 1;
    }

    @Override
    public int getItemCount() {
        return citys.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof  ItemGroup){
            ItemGroup item = (ItemGroup) viewHolder;
            item.tvLabel.setText(citys.get(position).text);
        }else if(viewHolder instanceof ItemCity){
            ItemCity item = (ItemCity) viewHolder;
            String display = citys.get(position).text;
            // Open state N appends the not-opened suffix and E the in-progress suffix; any other
            // value, null included, shows the plain name.
            if(citys.get(position).openType == ResSuccess.ResYN.N){
                display = display +"(未开通)";
            }else if(citys.get(position).openType == ResSuccess.ResYN.E){
                display = display +"(开拓中)";
            }
            item.tvLabel.setText(display);
            // Holders are recycled across positions, so the tag is rewritten on every bind;
            // onClick depends on it to know which city was tapped.
            item.tvLabel.setTag(R.id.tag_item,citys.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType==0){
            holder = new ItemGroup(viewGroup);
        }else{
            ItemCity itemCity = new ItemCity(viewGroup);
            // The adapter itself is the one listener for every city row, while label rows get no
            // listener at all.
            itemCity.tvLabel.setOnClickListener(this);
            holder = itemCity;
        }
        return holder;
    }
    class ItemGroup extends RecyclerView.ViewHolder{
        public ItemGroup(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_city_list_label,viewGroup,false));
        }
        TextView tvLabel = itemView.findViewById(R.id.text);
    }
    class ItemCity extends RecyclerView.ViewHolder{
        public ItemCity(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_city_list_item,viewGroup,false));
        }
        TextView tvLabel = itemView.findViewById(R.id.text);
    }

    @Override
    public void onClick(View v) {
        // Only city rows carry this listener, and binding tags each of them with its CityDisplay.
        CityDisplay cityDisplay = (CityDisplay) v.getTag(R.id.tag_item);
        // The name comes from the unsuffixed text, because the suffix is only added to the
        // displayed string, and the open state passes through as IsOpen.
        BasicGetCity.City city = new BasicGetCity.City();
        city.Id = cityDisplay.cityId;
        city.Name = cityDisplay.text;
        city.IsOpen = cityDisplay.openType;
        eventManager.fire(new HomeSearchFragment.EventPickCity(city));
    }
}

/*
 * Feeds a RecyclerView with facility entries, each row showing the entry's Name beside an icon
 * whose URL the cached property data resolves from its Id. The list arrives through setDatas,
 * which redraws every row. Each bind reads the cache again, so rows follow whatever property data
 * is cached at that moment.
 */
package com.talvovio.android.ui.house.publish.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.entity.datatool.NWGetProperty;

import java.util.ArrayList;

public class EnviromentAdapter extends RecyclerView.Adapter<EnviromentAdapter.EnviromentHolder> {
    public EnviromentAdapter() {
        OyuCache.Instance().getCacheProperty();
    }

    ArrayList<NWGetProperty.FT> facilitys;

    class EnviromentHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvText;

        public EnviromentHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_constellation_icon_text_item, parent, false));
            ivIcon = itemView.findViewById(R.id.icon);
            tvText = itemView.findViewById(R.id.text);
        }

        /**
         * The text is set at once, while Ion loads the icon asynchronously, showing the
         * placeholder until it arrives and the error drawable if loading fails.
         */
        public void setData(String text, String url) {
            tvText.setText(text);
            Ion.with(ivIcon).placeholder(R.drawable.load_env_placeholder).error(R.drawable.load_env_error).load(url);
        }

    }

    @Override
    public int getItemCount() {
        // Before setDatas is called, or after it is given null, the list reports no rows.
        return facilitys == null ? 0 : facilitys.size();
    }

    @Override
    public void onBindViewHolder(EnviromentHolder holder, int position) {
    	CacheProperty property = OyuCache.Instance().getCacheProperty();
        holder.setData(facilitys.get(position).Name, property.getIconPath(facilitys.get(position).Id));
    }

    @Override
    public EnviromentAdapter.EnviromentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EnviromentHolder(parent);
    }

    /**
     * Keeps the caller's list object itself, so later changes to it reach the screen only after
     * another notifyDataSetChanged.
     */
    public void setDatas(ArrayList<NWGetProperty.FT> facilitys) {
        this.facilitys = facilitys;
        notifyDataSetChanged();
    }

}

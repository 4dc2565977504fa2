/*
 * Holds one row of the in/out-side list, inflated from its own layout without attaching it, and
 * exposes the icon and text views for an adapter to fill.
 */
package com.talvovio.android.ui.house.publish.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovio.android.R;

public class InOutsideItemHolder extends RecyclerView.ViewHolder {
	public ImageView icon;
	public TextView text;
	public InOutsideItemHolder(ViewGroup parent){
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pub_in_out_side_item,parent,false));
		icon=itemView.findViewById(R.id.icon);
		text=itemView.findViewById(R.id.text);
	}
}

package com.talvovio.android.ui.house.info;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.network.entity.house.NWGetDetail;
import com.talvovio.android.utils.DensityUtil;
import com.talvovio.android.utils.ZZ;

import java.util.ArrayList;

public class EnviromentAdapter extends RecyclerView.Adapter<EnviromentAdapter.EnviromentHolder> {

	ArrayList<NWGetDetail.Facility> facilitys;
	String icoPath;
	
	@Override
	public int getItemCount() {
		// A null list yields zero rows, so onBindViewHolder never formats icoPath before setDatas
		// has set it.
		return facilitys == null ? 0:facilitys.size();
	}

	@Override
	public EnviromentHolder onCreateViewHolder(ViewGroup parent, int type) {
		return new EnviromentHolder(parent);
	}

	class EnviromentHolder extends RecyclerView.ViewHolder {
		ImageView ivIcon;
		TextView tvText;

		public EnviromentHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_constellation_icon_text_item, parent, false));
			ivIcon = itemView.findViewById(R.id.icon);
			tvText = itemView.findViewById(R.id.text);
		}

		public void setData(String text, String url) {
			tvText.setText(text);
			 Ion.with(ivIcon)
			 .placeholder(R.drawable.load_env_placeholder)
			 .error(R.drawable.load_env_error)
			  .load(url);
		}

	}

	@Override
	public void onBindViewHolder(EnviromentHolder holder, int position) {
		// icoPath is a format pattern; for Id 12 on a density-2 screen it becomes the prefix plus
		// "86_12.png".
		String icon = String.format(icoPath, facilitys.get(position).Id);
		holder.setData(facilitys.get(position).Name, icon);
	}

	public void setDatas(ArrayList<NWGetDetail.Facility> facilitys, String icoPath) {
		this.facilitys = facilitys;
		// High-density screens use the larger icon set
		if (DensityUtil.density() >= 2) {
			// The prefix becomes part of a format pattern, so a literal percent sign in it would
			// break String.format.
			this.icoPath = icoPath + "86_%s.png";
		} else {
			this.icoPath = icoPath + "60_%s.png";
		}
		ZZ.z("IcoPath : " + this.icoPath);
		notifyDataSetChanged();
	}

}

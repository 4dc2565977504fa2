/*
 * Binds NWSearch.Room results into RecyclerView rows and reports taps as EventItemClick events on
 * the EventManager given to the constructor. onCreateViewHolder attaches shared listeners to the
 * row, the favourite button and the landlord avatar; onBindViewHolder tags those three views with
 * the row index under R.id.tag_position, so each listener recovers the position at click time.
 * Click type 1 is the row, 2 the favourite button and 3 the avatar. The caller's list is held by
 * reference, so changes to it appear after a notify call.
 */
package com.talvovio.android.ui.search;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.makeramen.RoundedImageView;
import com.talvovio.android.R;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.NWSearch;
import com.talvovio.android.ui.widget.HouseListDrawable;
import com.talvovio.android.utils.RIVLoader;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ItemHolder> implements View.OnClickListener {

	ArrayList<NWSearch.Room> itemList = Lists.newArrayList();

	LayoutInflater mLayoutInflater;

	EventManager eventManager;

	/**
	 * data must be non-null, since getItemCount calls size on it; the inflater uses the
	 * RecyclerView's context.
	 */
	public SearchResultAdapter(RecyclerView recyclerView, ArrayList<NWSearch.Room> data, EventManager eventManager) {
		mLayoutInflater = LayoutInflater.from(recyclerView.getContext());
		itemList = data;
		this.eventManager = eventManager;
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

	@Override
	public void onBindViewHolder(ItemHolder itemHolder, int index) {
		NWSearch.Room item = itemList.get(index);
		// Tags are rewritten on every bind because holders are recycled; a tag set at creation
		// would point to an earlier row.
		itemHolder.itemView.setTag(R.id.tag_position, index);
		itemHolder.ibFavarite.setTag(R.id.tag_position, index);
		itemHolder.rivUserIcon.setTag(R.id.tag_position, index);

		itemHolder.tvUserName.setText(item.LandlordNick);
		// Only that exact string gives the male icon; any other value, including null, gives the
		// female one.
		itemHolder.ivSex.setImageResource("男".equals(item.LandlordSex) ? R.drawable.icon_small_sex_male
				: R.drawable.icon_small_sex_female);
		itemHolder.tvUserJob.setText(item.LandlordOccupation);

		itemHolder.houseListDrawable.setPrice(item.Price);
		// Example: Apartment "A", RoomName "R1", Community "C" shows "A - R1C".
		itemHolder.tvSummary.setText(item.Apartment + " - " + item.RoomName + item.Community);
		itemHolder.tvLocation.setText(item.Walk);
		itemHolder.tvDistance.setText(item.Distance);

		itemHolder.ibFavarite
				.setImageResource(item.IsFavarite == ResSuccess.ResYN.Y ? R.drawable.icon_collect_yes : R.drawable.icon_collect_no);
		// Cover and avatar load asynchronously with placeholder and error images.
		Ion.with(itemHolder.ivImage)
				.fadeIn(true).placeholder(R.drawable.load_house_placeholder).error(R.drawable.load_house_error)
				.load(item.Cover);

		RIVLoader.with(itemHolder.rivUserIcon).placeholder(R.drawable.load_user_placeholder)
				.error(R.drawable.load_user_error).load(item.LandlordAvatar);
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself.
		View layoutItem = mLayoutInflater.inflate(R.layout.adapter_index_list, parent, false);
		ItemHolder itemHolder = new ItemHolder(layoutItem);
		itemHolder.itemView.setOnClickListener(this);
		itemHolder.ibFavarite.setOnClickListener(onFavariteClick);
		itemHolder.rivUserIcon.setOnClickListener(onUserClick);
		return itemHolder;
	}

	View.OnClickListener onFavariteClick = new View.OnClickListener() {
		public void onClick(View view) {
			// The cast relies on onBindViewHolder having tagged this view before any tap.
			int position = (Integer) view.getTag(R.id.tag_position);
			eventManager.fire(new EventItemClick(2, position));
		}
	};

	View.OnClickListener onUserClick = new View.OnClickListener() {
		public void onClick(View view) {
			int position = (Integer) view.getTag(R.id.tag_position);
			eventManager.fire(new EventItemClick(3, position));
		}
	};

	/**
	 * Looks up each row's views once; the price drawable becomes the info area's background and
	 * gets its price on every bind.
	 */
	class ItemHolder extends RecyclerView.ViewHolder {

		ImageView ivImage;

		HouseListDrawable houseListDrawable;

		RoundedImageView rivUserIcon;

		TextView tvUserName;

		TextView tvUserJob;

		TextView tvUserRole;

		TextView tvConstellation;

		TextView tvSummary;

		TextView tvLocation;

		ImageView ivSex;
		TextView tvDistance;
		ImageButton ibFavarite;

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public ItemHolder(View layoutItem) {
			super(layoutItem);

			ivImage = layoutItem.findViewById(R.id.index_list_img);

			LinearLayout llInfoBg = layoutItem.findViewById(R.id.index_list_info_bg);
			houseListDrawable = new HouseListDrawable();
			// setBackground needs API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				llInfoBg.setBackground(houseListDrawable);
			} else {
				houseListDrawable = new HouseListDrawable();
				llInfoBg.setBackgroundDrawable(houseListDrawable);
			}

			rivUserIcon = layoutItem.findViewById(R.id.index_list_info_user_img);
			tvUserName = layoutItem.findViewById(R.id.index_list_name);
			tvUserJob = layoutItem.findViewById(R.id.index_list_job);
			tvConstellation = layoutItem.findViewById(R.id.index_list_constellation);
			// The constellation field is hidden here and never bound.
			tvConstellation.setVisibility(View.GONE);

			tvSummary = layoutItem.findViewById(R.id.index_list_summary);
			tvLocation = layoutItem.findViewById(R.id.index_list_location);

			ivSex = layoutItem.findViewById(R.id.index_list_sex);
			tvDistance = layoutItem.findViewById(R.id.index_list_distance);
			ibFavarite = layoutItem.findViewById(R.id.index_list_collect);

		}
	}

	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag(R.id.tag_position);
		eventManager.fire(new EventItemClick(1, position));
	}

	/**
	 * Carries the click type (1 row, 2 favourite, 3 avatar) and the adapter position; fields are
	 * package-private, so subscribers read them from the same package.
	 */
	public static class EventItemClick {

		int clickType;

		int position;

		public EventItemClick(int clickType, int position) {
			this.clickType = clickType;
			this.position = position;
		}
	}

}

/*
 * Adapts two lists owned by the caller: an optional header row that pages through banners in a
 * ViewPager, followed by one row per room. Taps on a room row, its favorite button or its landlord
 * icon become EventItemClick events of types 1, 2 and 3. Each event carries the room's itemList
 * index and is fired through the shared EventManager. The adapter reads the caller's lists
 * directly, so the caller must notify it after changing them.
 */
package com.talvovio.android.ui.home.index;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.talvovio.android.network.entity.house.NWHome;
import com.talvovio.android.network.entity.house.NWSearch;
import com.talvovio.android.ui.widget.HouseListDrawable;
import com.talvovio.android.utils.DEBUG_URLS;
import com.talvovio.android.utils.RIVLoader;

import java.util.ArrayList;

import roboguice.event.EventManager;

public class IndexListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {

    /**
     * These initial lists are replaced by the constructor's arguments.
     */
    private ArrayList<NWHome.Banner> headerList = new ArrayList<>();
    private ArrayList<NWSearch.Room> itemList = new ArrayList<>();
    String[] testData = DEBUG_URLS.TEST_HOUSE;

    EventManager eventManager;

    FragmentManager fm;

    public IndexListAdapter(FragmentManager fm, ArrayList<NWHome.Banner> headerList, ArrayList<NWSearch.Room> itemList, EventManager eventManager) {
        // The lists are kept by reference, so rooms and banners added by IndexFragment show up
        // after a notify call.
        this.headerList = headerList;
        this.itemList = itemList;
        this.fm = fm;
        this.eventManager = eventManager;
    }

    public ArrayList<NWSearch.Room> getItemList() {
        return itemList;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 builds a HeaderHolder and type 1 an ItemHolder in onCreateViewHolder. Without
        // banners there is no header row, so row 0 is a room.
        return position == 0 && headerList.size() != 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One header row if there are any banners, plus one per room; for example, 5 banners and
        // 10 rooms give 11, and no banners with 10 rooms gives 10.
        int size = itemList.size();
        return (headerList.size() == 0 ? 0 : 1) + size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemHolder){
            ItemHolder itemHolder = (ItemHolder) viewHolder;
            // The header row is subtracted to get the room index; with banners, row 3 is room 2,
            // and without banners it is room 3.
            NWSearch.Room room = itemList.get(position - (headerList.size() == 0 ? 0 : 1));
            // The room index is stored as a tag on all three clickable views, because the
            // listeners are attached once per holder while holders are rebound to other rows.
            itemHolder.itemView.setTag(R.id.tag_position, position - (headerList.size() == 0 ? 0 : 1));
            itemHolder.ibFavarite.setTag(R.id.tag_position, position - (headerList.size() == 0 ? 0 : 1));
            itemHolder.rivUserIcon.setTag(R.id.tag_position, position - (headerList.size() == 0 ? 0 : 1));
            itemHolder.tvUserName.setText(room.LandlordNick);
            itemHolder.ivSex.setImageResource("男".equals(room.LandlordSex) ?
                    R.drawable.icon_small_sex_male : R.drawable.icon_small_sex_female);
            itemHolder.tvUserJob.setText(room.LandlordOccupation);
            itemHolder.houseListDrawable.setPrice(room.Price);
            itemHolder.tvSummary.setText(room.Apartment + " - " + room.RoomName + room.Community);
            itemHolder.tvLocation.setText(room.Walk);
            itemHolder.tvDistance.setText(room.Distance);
            Ion.with(itemHolder.ivImage).fadeIn(true)
                    .placeholder(R.drawable.load_house_placeholder)
                    .error(R.drawable.load_house_error)
                    .load(room.Cover);
            RIVLoader.with(itemHolder.rivUserIcon)
                    .placeholder(R.drawable.load_user_placeholder)
                    .error(R.drawable.load_user_error)
                    .load(room.LandlordAvatar);
            // The icon follows IsFavarite, which IndexFragment flips before calling
            // notifyItemChanged.
            itemHolder.ibFavarite.setImageResource(room.IsFavarite == ResSuccess.ResYN.Y ? R.drawable.icon_collect_yes : R.drawable.icon_collect_no);
        } else if (viewHolder instanceof HeaderHolder){
            HeaderHolder headerHolder = (HeaderHolder) viewHolder;
            headerHolder.dataBind();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        if (type == 0) holder = new HeaderHolder(parent);
        else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_index_list, parent, false);
            holder = new ItemHolder(itemView);
            // Listeners are attached once when the holder is created and read the tag at click
            // time, so they always report the row's current room.
            holder.itemView.setOnClickListener(this);
            ((ItemHolder) holder).ibFavarite.setOnClickListener(onFavariteClick);
            ((ItemHolder) holder).rivUserIcon.setOnClickListener(onUserClick);
        }
        return holder;
    }

    @Override
    public void onClick(View v) {
        // The cast unboxes the Integer set in onBindViewHolder; a view that was never bound has no
        // such tag.
        int position = (int) v.getTag(R.id.tag_position);
        eventManager.fire(new EventItemClick(1, position));
    }

    View.OnClickListener onFavariteClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_position);
            eventManager.fire(new EventItemClick(2, position));
        }
    };

    View.OnClickListener onUserClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_position);
            eventManager.fire(new EventItemClick(3, position));
        }
    };

    /**
     * Gives the header ViewPager one page per banner, made from the banner's image and its index,
     * and reads headerList live for the page count.
     */
    class HeaderAdapter extends FragmentPagerAdapter {
        public HeaderAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return IndexImageFragment.getImageFragment(headerList.get(position).Image, position);
        }

        @Override
        public int getCount() {
            return headerList.size();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder{
        ImageView ivImage;
        HouseListDrawable houseListDrawable;
        RoundedImageView rivUserIcon;
        TextView tvUserName;
        TextView tvUserJob;
        TextView tvConstellation;
        TextView tvSummary;
        TextView tvLocation;
        TextView tvDistance;
        ImageView ivSex;
        ImageButton ibFavarite;
        TextView tvUserRole;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public ItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.index_list_img);
            LinearLayout llInfoBg = itemView.findViewById(R.id.index_list_info_bg);
            // setBackground exists only from API 16; older devices use setBackgroundDrawable. In
            // both branches houseListDrawable ends up as the drawable actually set, so setPrice in
            // onBindViewHolder changes the visible background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                houseListDrawable = new HouseListDrawable();
                llInfoBg.setBackground(houseListDrawable);
            } else {
                houseListDrawable = new HouseListDrawable();
                llInfoBg.setBackgroundDrawable(houseListDrawable = new HouseListDrawable());
            }
            rivUserIcon = itemView.findViewById(R.id.index_list_info_user_img);
            tvUserName = itemView.findViewById(R.id.index_list_name);
            tvUserJob = itemView.findViewById(R.id.index_list_job);
            tvConstellation = itemView.findViewById(R.id.index_list_constellation);
            // The constellation view is hidden for every room row.
            tvConstellation.setVisibility(View.GONE);
            tvSummary = itemView.findViewById(R.id.index_list_summary);
            tvLocation = itemView.findViewById(R.id.index_list_location);
            ivSex = itemView.findViewById(R.id.index_list_sex);
            tvDistance = itemView.findViewById(R.id.index_list_distance);
            ibFavarite = itemView.findViewById(R.id.index_list_collect);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder{
        ViewPager vpImages;
        PagerAdapter adapter;

        /**
         * Each header holder builds its own pager adapter on the FragmentManager given to this
         * adapter.
         */
        public HeaderHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_index_image, parent, false));
            vpImages = itemView.findViewById(R.id.header_info_image);
            adapter = new HeaderAdapter(fm);
            vpImages.setAdapter(adapter);
        }

        public void dataBind(){
            if (adapter == null) return;
        }

    }

    /**
     * clickType is 1 for the row, 2 for the favorite button and 3 for the landlord icon. position
     * is the index into itemList, not the adapter row.
     */
    public static class EventItemClick{
        int clickType;
        int position;

        public EventItemClick(int clickType, int position) {
            this.clickType = clickType;
            this.position = position;
        }
    }

}

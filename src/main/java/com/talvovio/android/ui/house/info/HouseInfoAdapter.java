/*
 * Renders a house's detail screen as a fixed list of eight sections, with one view-holder class
 * per section. The photo pager with price and favourite button comes first, then address, other
 * rooms, facilities, description, landlord, roommate preferences and nearby houses. setData must
 * supply the detail and distance before the RecyclerView creates any holder, because every holder
 * fills its views from roomInfo in its constructor. onBindViewHolder only refreshes the favourite
 * icon and appends nearby houses. setSurroundingData stores the nearby list and triggers a rebind
 * only once detail data exists. Clicks open map, house and user screens, or fire a favourite event
 * through the shared EventManager.
 */
package com.talvovio.android.ui.house.info;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.talvovio.android.R;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.NWGetDetail;
import com.talvovio.android.network.entity.house.NWGetSurrounding;
import com.talvovio.android.ui.user.UserEditViewFilter;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.Customlabel;
import com.talvovio.android.ui.widget.RoundRectLable;
import com.talvovio.android.utils.DensityUtil;
import com.talvovio.android.utils.RIVLoader;
import com.talvovio.android.utils.TextViewUtils;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.ColorLabel;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.util.Strings;

public class HouseInfoAdapter extends RecyclerView.Adapter<HouseInfoAdapter.HouseInfoViewHolder>{

    /**
     * Inflates every section layout and the per-item rows, all against recyclerView's context.
     */
    LayoutInflater inflater;
    RecyclerView recyclerView;
    /**
     * House detail read by every holder constructor and click handler; it must be non-null before
     * the first holder is created.
     */
    NWGetDetail roomInfo;
    /**
     * Nearby houses; may arrive after the detail, and stays null until setSurroundingData is
     * called.
     */
    ArrayList<NWGetSurrounding> surroundingRooms;
    /**
     * Distance text shown in the location section and passed on when opening another of this
     * house's rooms; empty or null hides the distance line.
     */
    String distance;
    FragmentActivity activity ;
    /**
     * Channel for EventCollecRoom, fired when the favourite button is tapped.
     */
    EventManager eventManager;
    protected Drawable coverDrawable;
    /**
     * Only stores collaborators; no data is set here, so setData has to follow before the adapter
     * is attached or notified.
     */
    public HouseInfoAdapter(RecyclerView recyclerView, FragmentActivity act, EventManager eventManager) {
        super();
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        this.recyclerView = recyclerView;
        this.eventManager = eventManager;
        this.activity = act;
    }
    /**
     * Carries no data; it only signals that the favourite button was tapped, and whoever listens
     * on the EventManager handles it.
     */
    public static class EventCollecRoom {
        
    }
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder can map position 0 to 7
        // straight to a section, and the RecyclerView never recycles one section's holder for
        // another.
        return position;//返回position即可
    }

    @Override
    public int getItemCount() {
        // Always eight sections, one per case in onCreateViewHolder, even before any data is set.
        return 8;
    }

    @Override
    public void onBindViewHolder(HouseInfoViewHolder viewHolder, int position) {
        // Most content is written once in the holder constructors; binding only redoes the parts
        // that can change afterwards.
        if(viewHolder instanceof NearByHolder){
            NearByHolder nearByHolder = (NearByHolder )viewHolder;
            // Re-run on every bind, but NearByHolder ignores every call after its first non-null
            // list.
            nearByHolder.addRooms(surroundingRooms);
        }else if(viewHolder instanceof ImageHolder){
            ImageHolder imageHolder = (ImageHolder) viewHolder;
            // Refreshes the favourite icon after roomInfo.IsFavarite changes, once the adapter is
            // notified.
            imageHolder.ibFavarite.setImageResource(roomInfo.IsFavarite==ResSuccess.ResYN.Y?R.drawable.icon_collect_yes:R.drawable.icon_collect_no);
        }
        
    }

    @Override
    public HouseInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        HouseInfoViewHolder holder = null;
        // The type equals the position, so case 0 is the photo section and case 7 the nearby list;
        // the default branch returns null and is never reached while getItemCount is 8.
        switch (type) {
            case 0:
                holder = new ImageHolder();
                break;
            case 1:
                holder = new LocationHolder();
                break;
            case 2:
                holder = new RoomsHolder();
                break;
            case 3:
                holder = new EnviromentHolder();
                break;
            case 4:
                holder = new IntroHolder();
                break;
            case 5:
                holder = new HouseOwnerHolder();
                break;
            case 6:
                holder = new RoomMatePreferenceHolder();
                break;
            case 7:
                holder = new NearByHolder();
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Base holder that inflates the given layout without attaching it to the list; type records
     * the section number each subclass sets.
     */
    class HouseInfoViewHolder extends RecyclerView.ViewHolder {
        int type;
        public HouseInfoViewHolder(int layoutRes) {
            super(inflater.inflate(layoutRes, recyclerView,false));
        }
    }


    /**
     * Photo section: a swipeable image pager with a dot indicator, the price label and the
     * favourite toggle.
     */
    class ImageHolder extends HouseInfoViewHolder implements View.OnClickListener{

        ViewPager vpImages;
        CirclePageIndicator circlePageIndicator;
        Customlabel clPrice;
        ImageButton ibFavarite;
        PagerAdapter adapter;

        public ImageHolder(){
            super(R.layout.adapter_house_info_image);
            this.type = 0;
            vpImages = itemView.findViewById(R.id.house_info_image);
            circlePageIndicator = itemView.findViewById(R.id.titles);
            clPrice = itemView.findViewById(R.id.house_info_price);
            ibFavarite = itemView.findViewById(R.id.house_info_collect);
            ibFavarite.setOnClickListener(this);
            // Same check as in onBindViewHolder, so the icon is right even before the first bind.
            ibFavarite.setImageResource(roomInfo.IsFavarite==ResSuccess.ResYN.Y?R.drawable.icon_collect_yes:R.drawable.icon_collect_no);
            clPrice.setText(TextViewUtils.buildPrice(12, 16, roomInfo.Price));

            // Pages come from the activity's fragment manager, each page being an ImageFragment
            // built from one image's Image and Id fields.
            adapter = new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    ZZ.z("roomInfo.Images.get(position) : "+roomInfo.Images.get(position));
                    return ImageFragment.getImageFragment(roomInfo.Images.get(position).Image, roomInfo.Images.get(position).Id);
                }
                @Override
                public int getCount() {
                    // A null image list gives zero pages, so getItem is never called with a null
                    // list.
                    return roomInfo.Images == null ? 0 : roomInfo.Images.size();
                }
            };
            vpImages.setAdapter(adapter);
            // The indicator is attached after setAdapter so it reads the pager's page count.
            circlePageIndicator.setViewPager(vpImages);
        }

        @Override
        public void onClick(View v) {
            eventManager.fire(new EventCollecRoom());
        }
    }

    /**
     * Address row; tapping it opens the map at the house's coordinates.
     */
    class LocationHolder extends HouseInfoViewHolder implements View.OnClickListener{

        TextView tvLocation;
        TextView tvDistance;
        public LocationHolder(){
            super(R.layout.adapter_house_info_location);
            this.type = 1;

            tvLocation = itemView.findViewById(R.id.house_info_location);
            tvDistance = itemView.findViewById(R.id.house_info_distance);
            itemView.setOnClickListener(this);
            tvLocation.setText(roomInfo.Place.Address);
            // For example, distance "1.2" shows "距离你1.2公里", while null or "" hides the row
            // entirely.
            if(Strings.isEmpty(distance)){
                tvDistance.setVisibility(View.GONE);
            }else {
                tvDistance.setVisibility(View.VISIBLE);
                tvDistance.setText("距离你" + distance + "公里");
            }
        }

        @Override
        public void onClick(View v) {
            MapActivity.open(activity,roomInfo.Place.GoogleLat, roomInfo.Place.GoogleLng,roomInfo.Place.Address);
        }
    }

    /**
     * Lists the house's other rooms: a room card for each with IsClosing Y and a tenant card for
     * each of the rest, in OtherRooms order.
     */
    class RoomsHolder extends HouseInfoViewHolder implements View.OnClickListener{

        LinearLayout llGroup;
        public RoomsHolder(){
            super(R.layout.adapter_house_info_rooms);
            this.type = 2;
            llGroup = itemView.findViewById(R.id.house_info_other_rooms);
            for(int i = 0 ; i< roomInfo.OtherRooms.size();i++){
                NWGetDetail.Room room = roomInfo.OtherRooms.get(i);
                if(room.IsClosing == ResSuccess.ResYN.Y)
                    addRooms(room);
                else
                    addCustomer(room);
            }
        }

        /**
         * Room card with cover, name, price, capacity and orientation; the sub-name is always
         * hidden, and the room is stored in the tag so onClick can read it back.
         */
        public void addRooms(NWGetDetail.Room room){
            View rooms = inflater.inflate(R.layout.adapter_house_info_rooms_room,llGroup,false);
            RoundedImageView icon = rooms.findViewById(R.id.house_info_room_img);
            TextView tvName = rooms.findViewById(R.id.house_info_room_name);
            TextView tvSubName = rooms.findViewById(R.id.house_info_room_subname);
            TextView tvInfo1 = rooms.findViewById(R.id.house_info_room_info1);
            TextView tvInfo2 = rooms.findViewById(R.id.house_info_room_info2);
            TextView tvPrice = rooms.findViewById(R.id.house_info_room_price);

            RIVLoader.with(icon)
                    .placeholder(R.drawable.load_house_placeholder)
                    .error(R.drawable.load_house_error)
                    .load(room.Cover);
            tvName.setText(room.RoomName);
            tvSubName.setVisibility(View.GONE);
            tvPrice.setText(TextViewUtils.buildPrice(10, 14, room.Price));
            tvInfo1.setText("可入住人数："+room.MaxPeople+"人");
            tvInfo2.setText("朝向："+room.Front);
            rooms.setTag(R.id.tag_item,room);
            rooms.setOnClickListener(this);
            llGroup.addView(rooms);
        }

        /**
         * Tenant card showing the current occupant's tag, age and occupation, loaded with the user
         * placeholder images instead of the house ones.
         */
        public void addCustomer(NWGetDetail.Room room){
            View customer = inflater.inflate(R.layout.adapter_house_info_rooms_customer,llGroup,false);
            RoundedImageView icon = customer.findViewById(R.id.house_info_customer_img);
            TextView tvName = customer.findViewById(R.id.house_info_customer_name);
            TextView tvInfo1 = customer.findViewById(R.id.house_info_customer_info1);
            TextView tvInfo2 = customer.findViewById(R.id.house_info_customer_info2);

            RIVLoader.with(icon).placeholder(R.drawable.load_user_placeholder).error(R.drawable.load_user_error).load(room.Cover);
            tvName.setText(room.TenantTag);
            tvInfo1.setText(room.Age);
            tvInfo2.setText("职业：" + room.Occupation);

            customer.setTag(R.id.tag_item,room);
            customer.setOnClickListener(this);
            llGroup.addView(customer);
        }

        @Override
        public void onClick(View v) {
            NWGetDetail.Room room = (NWGetDetail.Room) v.getTag(R.id.tag_item);
            // Only room cards open another house screen; tenant cards have the same listener but
            // tapping them does nothing, and the current distance is passed along.
            if(room.IsClosing == ResSuccess.ResYN.Y)
                HouseInfoActivity.openHouse(activity,room.RoomId,distance);
        }
    }

    /**
     * Facilities section with three tabs (room, house, outside) sharing one horizontal list whose
     * contents are swapped on each tab tap.
     */
    class EnviromentHolder extends HouseInfoViewHolder implements View.OnClickListener{

        TextView tvRoom, tvHouse,tvOutside;
        EnviromentAdapter adapter = null;
        RecyclerView rvEnviroment;
        LinearLayoutManager layoutManager;
        public EnviromentHolder(){
            super(R.layout.adapter_house_info_enviroment);
            this.type = 3;

            tvRoom = itemView.findViewById(R.id.house_info_room_enviroment);
            tvRoom.setOnClickListener(this);
            tvHouse = itemView.findViewById(R.id.house_info_house_enviroment);
            tvHouse.setOnClickListener(this);
            tvOutside = itemView.findViewById(R.id.house_info_outside_enviroment);
            tvOutside.setOnClickListener(this);

            rvEnviroment = itemView.findViewById(R.id.house_info_enviroment_recyclerview);
            layoutManager = new LinearLayoutManager(rvEnviroment.getContext());
            rvEnviroment.setLayoutManager(layoutManager);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            adapter = new EnviromentAdapter();
            rvEnviroment.setAdapter(adapter);

            // Starts on the house-facilities tab; since select also logs, building this holder
            // records one analytics event.
            select(tvHouse);
        }

        /**
         * Marks only the tapped tab as selected, replaces the list with that tab's facility set
         * using the shared IcoPath, and logs which tab was viewed; a view other than the three
         * tabs only clears all selections.
         */
        public void select(View v){
            tvRoom.setSelected(v == tvRoom);
            tvHouse.setSelected(v == tvHouse);
            tvOutside.setSelected(v == tvOutside);

            if(v == tvRoom) {
                adapter.setDatas(roomInfo.RoomFacility,roomInfo.IcoPath);
                MobclickAgent.onEvent(v.getContext(),"详情页","房间设施");
            }
            else if(v == tvHouse) {
                adapter.setDatas(roomInfo.HouseFacility,roomInfo.IcoPath);
                MobclickAgent.onEvent(v.getContext(), "详情页", "室内设施");

            }else if(v == tvOutside) {
                adapter.setDatas(roomInfo.OutFacility,roomInfo.IcoPath);
                MobclickAgent.onEvent(v.getContext(), "详情页", "室外设施");
            }
        }

        @Override
        public void onClick(View v) {
            select(v);
        }
    }

    /**
     * Plain-text description joining community, area and the custom intro, each line followed by a
     * blank line.
     */
    class IntroHolder extends HouseInfoViewHolder{

        TextView tvIntro;
        public IntroHolder(){
            super(R.layout.adapter_house_info_intro);
            this.type = 4;
            tvIntro = itemView.findViewById(R.id.house_info_intro);
            StringBuffer infosb = new StringBuffer();
            infosb.append("所在小区：").append(roomInfo.Community).append('\n');
            infosb.append('\n');
            infosb.append("房间面积：").append(roomInfo.Area).append('\n');
            infosb.append('\n');
            infosb.append("自定义简介：").append(roomInfo.Intro).append('\n');
            tvIntro.setText(infosb.toString());
        }
    }

    /**
     * Landlord card with avatar, name, sex icon, job, star sign and hobby tags; tapping anywhere
     * opens the landlord's user page.
     */
    class HouseOwnerHolder extends HouseInfoViewHolder{

        RoundedImageView rivIcon ;
        TextView tvName ;
        ImageView ivSex ;
        TextView tvJob ;
        TextView tvConstellation;
        BreakLineLayout bllTags;
        public HouseOwnerHolder(){
            super(R.layout.adapter_house_info_houseowner);
            this.type = 5;

            rivIcon  = itemView.findViewById(R.id.house_info_houseowener_img);
            tvName  = itemView.findViewById(R.id.house_info_houseowener_name);
            ivSex = itemView.findViewById(R.id.house_info_houseowener_sex);
            tvJob = itemView.findViewById(R.id.house_info_houseowener_job);
            tvConstellation = itemView.findViewById(R.id.house_info_houseowener_constellation);
            bllTags = itemView.findViewById(R.id.house_info_houseowener_tags);
            // Tag area is limited to one line, so extra hobby labels beyond it are not shown.
            bllTags.setShowLines(1);

            NWGetDetail.Landlord landlord = roomInfo.Landlord;
            // Sex 1 gets the male icon; any other value, including 0, gets the female one.
            ivSex.setImageResource(roomInfo.Landlord.Sex==1?R.drawable.icon_sex_male:R.drawable.icon_sex_female);
            tvName.setText(landlord.Nick);
            tvJob.setText(landlord.Occupation);
            RIVLoader.with(rivIcon).placeholder(R.drawable.load_user_placeholder).error(R.drawable.load_user_error).load(landlord.Avatar);
            // Label padding is 12dp horizontally and 8dp vertically, converted to pixels once and
            // used for every hobby label.
            int leftRightPadding = DensityUtil.dip2px(12);
            int topButtomPadding =  DensityUtil.dip2px(8);
            tvConstellation.setText(landlord.Star);

            // A null hobby list leaves the tag area empty; each hobby gets a label coloured by
            // ColorLabel for its text.
            if(landlord.Hobbys != null)
            for(int i = 0; i< landlord.Hobbys.size();i++){
                String hobby = landlord.Hobbys.get(i);
                RoundRectLable roundRectLable = new RoundRectLable(itemView.getContext());
                roundRectLable.setText(hobby);
                roundRectLable.setColor(ColorLabel.get(hobby));
                bllTags.addView(roundRectLable);
                roundRectLable.setPadding(leftRightPadding, topButtomPadding, leftRightPadding, topButtomPadding);
                }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.openUser(activity, roomInfo.Landlord.UserId);
                }
            });
        }

    }

    /**
     * Roommate preferences: one sex label plus a set of preference labels, each falling back to
     * "不限" when empty.
     */
    class RoomMatePreferenceHolder extends HouseInfoViewHolder{

        RoundRectLable rrlSex;
        BreakLineLayout bllPreference;

        public RoomMatePreferenceHolder(){
            super(R.layout.adapter_house_info_preference);
            OyuCache.Instance().getCacheProperty();
            this.type = 6;
            rrlSex = itemView.findViewById(R.id.sex);
            // The colour is looked up from the raw Sex value, before the empty case is replaced by
            // "不限".
            rrlSex.setColor(ColorLabel.get(roomInfo.Preference.Sex));
            if(Strings.isEmpty(roomInfo.Preference.Sex))
                rrlSex.setText("不限");
            else
                rrlSex.setText(roomInfo.Preference.Sex);

            bllPreference = itemView.findViewById(R.id.preference);
            bllPreference.setShareWidth(true);
            // A null or empty preference list yields a single "不限" label; otherwise the list is
            // copied and handed to buildLabelLists with Integer.MAX_VALUE as the limit.
            if(roomInfo.Preference.Preference == null ||roomInfo.Preference.Preference.isEmpty())
                UserEditViewFilter.addLabel("不限",bllPreference,0, null);
            else{
                ArrayList<String> lists = Lists.newArrayList(roomInfo.Preference.Preference);
                UserEditViewFilter.buildLabelLists(lists,bllPreference,Integer.MAX_VALUE, Lists.newArrayList(-1),null);
            }
                    
        }
    }

    /**
     * Nearby houses, filled lazily from surroundingRooms on bind; the title stays hidden until a
     * non-empty list arrives.
     */
    class NearByHolder extends HouseInfoViewHolder implements View.OnClickListener{

        LinearLayout llGroup;
        Customlabel clTitle;
        /**
         * Set once rows are added so repeated binds do not append duplicate rows to llGroup.
         */
        boolean roomsAdd = false;
        public NearByHolder(){
            super(R.layout.adapter_house_info_nearby);
            this.type = 7;
            llGroup = itemView.findViewById(R.id.house_info_nearby_group);
            clTitle = itemView.findViewById(R.id.house_info_nearby_title);
            clTitle.setVisibility(View.GONE);

        }
        public void addRooms(ArrayList<NWGetSurrounding> surroundingRooms){
            // A null list is skipped without setting roomsAdd, so a later bind with real data
            // still fills the section.
            if(surroundingRooms == null||roomsAdd)
                return;
            if(surroundingRooms.size() != 0)
                clTitle.setVisibility(View.VISIBLE);
            // An empty list also sets roomsAdd, so the title stays hidden and any later list for
            // this holder is ignored.
            roomsAdd = true;
            for(int i = 0 ; i< surroundingRooms.size();i++){
                addRooms(surroundingRooms.get(i));
            }
        }

        /**
         * One nearby house row showing community, price, room name, and area joined to floor by a
         * space.
         */
        public void addRooms(NWGetSurrounding surroundingRoom){
            View rooms = inflater.inflate(R.layout.adapter_house_info_nearby_room,llGroup,false);
            RoundedImageView icon = rooms.findViewById(R.id.house_info_nearby_img);
            TextView tvName = rooms.findViewById(R.id.house_info_nearby_name);
            TextView tvInfo1 = rooms.findViewById(R.id.house_info_nearby_info1);
            TextView tvInfo2 = rooms.findViewById(R.id.house_info_nearby_info2);
            TextView tvPrice = rooms.findViewById(R.id.house_info_nearby_price);
            RIVLoader.with(icon)
                    .placeholder(R.drawable.load_house_placeholder)
                    .error(R.drawable.load_house_error)
                    .load(surroundingRoom.Cover);
            tvName.setText(surroundingRoom.Community);
            tvPrice.setText(TextViewUtils.buildPrice(10, 14, surroundingRoom.Price));
            tvInfo1.setText(surroundingRoom.RoomName);
            tvInfo2.setText(surroundingRoom.Area + " " + surroundingRoom.Floor);
            rooms.setTag(R.id.tag_item,surroundingRoom);
            rooms.setOnClickListener(this);
            llGroup.addView(rooms);
        }



        @Override
        public void onClick(View v) {
            NWGetSurrounding room = (NWGetSurrounding) v.getTag(R.id.tag_item);
            // Opens the nearby house with an empty distance, so that screen hides its distance
            // line.
            HouseInfoActivity.openHouse(activity,room.RoomId,"");
        }
    }











    /**
     * Only stores values and does not notify; call it before the adapter first builds holders,
     * because holders already created keep their constructor-time content.
     */
    public void setData(NWGetDetail roomInfo, String distance) {
        this.roomInfo = roomInfo;
        this.distance = distance;
    }

    public void setSurroundingData(ArrayList<NWGetSurrounding> surroundingRooms) {
        this.surroundingRooms = surroundingRooms;
        // Skips the rebind while roomInfo is null, since no holder may be created without detail
        // data; a list set earlier is still picked up later when NearByHolder is first bound.
        if(roomInfo != null)
            notifyDataSetChanged();
    }
}

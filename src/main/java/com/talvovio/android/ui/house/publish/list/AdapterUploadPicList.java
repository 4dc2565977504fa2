/*
 * Flattens two lists of rooms, required and optional, into one RecyclerView of group headers,
 * room-name rows and rows of up to three images. reset rebuilds the flat items list from
 * needUpload and canUpload and notifies; setData calls it, while setEditMode only rebinds to show
 * or hide the delete buttons. Taps on a room name, an image or a delete button fire EventClickItem
 * with types 1, 2 and 3 through the injected EventManager, carrying the object that binding tagged
 * on the view. canIndex records the position of the optional group's header.
 */
package com.talvovio.android.ui.house.publish.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.ui.widget.Customlabel;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.util.Strings;

public class AdapterUploadPicList extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Both lists start empty and are read with isEmpty in reset, so setData must not be given
     * null.
     */
    ArrayList<NWGetRoomList.AboutImagesInfo> needUpload = Lists.newArrayList();
    ArrayList<NWGetRoomList.AboutImagesInfo> canUpload = Lists.newArrayList();
    /**
     * Set by reset to the optional header's position, and left at its previous value when
     * canUpload is empty.
     */
    public int canIndex;
    /**
     * 组名
     * 房型图
     * 房型图
     * ...
     * 房型图
     * 房型图...
     *
     * */
    class Item{
        /**
         * 1 group header, 2 room name, 3 image row; getItemViewType returns this value directly.
         */
        int type;
        String groupName;
        NWGetRoomList.AboutImagesInfo room;
        /**
         * Filled only for type 3 rows, with at most three images each.
         */
        ArrayList<NWGetRoomList.RoomImage> Images = Lists.newArrayList();
    }
    public void setData(ArrayList<NWGetRoomList.AboutImagesInfo> needUpload,
                        ArrayList<NWGetRoomList.AboutImagesInfo> canUpload){
        this.needUpload  = needUpload;
        this.canUpload = canUpload;
        reset();
    }
    boolean isEditMode;

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // A full rebind is needed because every image row reads isEditMode to decide whether its
        // delete buttons show.
        notifyDataSetChanged();
    }

    public AdapterUploadPicList(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    EventManager eventManager;
    public void reset(){
        ArrayList<Item> items = Lists.newArrayList();
        // Each room adds one name row and then one image row per three images. A room with 5
        // images gives rows holding images 0 to 2 and 3 to 4, and a room with no images gives only
        // its name row.
        if(!needUpload.isEmpty()){
            Item needGroup = new Item();
            needGroup.type =1;
            needGroup.groupName = "必须上传";
            items.add(needGroup);
            for (NWGetRoomList.AboutImagesInfo aboutImagesInfo : needUpload) {
                Item room = new Item();
                room.type = 2;
                room.room = aboutImagesInfo;
                items.add(room);
                Item images = null;
                for (int i=0; i<aboutImagesInfo.Images.size();i++) {
                    if(i%3==0){
                        images = new Item();
                        images.type=3;
                        items.add(images);
                    }
                    // images is never null here because i == 0 always starts a new row before the
                    // first add.
                    images.Images.add(aboutImagesInfo.Images.get(i));
                }
            }
        }
        if(!canUpload.isEmpty()){
            Item canGroup = new Item();
            canGroup.type =1;
            canGroup.groupName = "选择上传";
            items.add(canGroup);
            // With one required room holding 4 images, the rows are header 0, room 1, image rows 2
            // and 3, so the optional header lands at 4.
            canIndex = items.size()-1;
            for (NWGetRoomList.AboutImagesInfo aboutImagesInfo : canUpload) {
                Item room = new Item();
                room.type = 2;
                room.room = aboutImagesInfo;
                items.add(room);
                Item images = null;
                for (int i=0; i<aboutImagesInfo.Images.size();i++) {
                    if(i%3==0){
                        images = new Item();
                        images.type=3;
                        items.add(images);
                    }
                    images.Images.add(aboutImagesInfo.Images.get(i));
                }
            }
        }

        // The new list is swapped in whole, then the adapter is notified, so binding never sees a
        // half-built list.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    ArrayList<Item> items = Lists.newArrayList();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Item item = items.get(position);
        if(viewHolder instanceof GroupHolder){
            GroupHolder groupHolder = (GroupHolder) viewHolder;
            groupHolder.customlabel.setText(item.groupName);
        }else if(viewHolder instanceof RoomNameHolder){
            RoomNameHolder roomNameHolder = (RoomNameHolder) viewHolder;
            String showRoomName = item.room.Name;
            // The room is tagged so roomClickListener can send it as the event's clickItem.
            roomNameHolder.tvRoomName.setTag(R.id.tag_item,item.room);
            // A non-empty Ext is shown in parentheses, so Name "A" with Ext "x" shows as "A(x)".
            if(!Strings.isEmpty(item.room.Ext)){
                showRoomName = showRoomName+ "(" + item.room.Ext + ")";
            }
            roomNameHolder.tvRoomName.setText(showRoomName);
        }else if(viewHolder instanceof ImageListHolder){
            ImageListHolder imageListHolder = (ImageListHolder) viewHolder;
            imageListHolder.with(item.Images);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // reset only produces types 1 to 3, each mapped to its holder here.
        switch (viewType){
            case 1:
                viewHolder = new GroupHolder(viewGroup);
                break;
            case 2:
                viewHolder = new RoomNameHolder(viewGroup);
                break;
            case 3:
                viewHolder = new ImageListHolder(viewGroup);
                break;
        }
        return viewHolder;
    }
    class GroupHolder extends RecyclerView.ViewHolder{
        Customlabel customlabel = itemView.findViewById(R.id.text);

        public GroupHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_custom_label, viewGroup,false));
        }
    }
    class RoomNameHolder extends RecyclerView.ViewHolder{
        TextView tvRoomName = itemView.findViewById(R.id.room_name);

        public RoomNameHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_pub_pic_upload_room, viewGroup,false));
            // Uses the outer adapter's listener field, which is already set by the time holders
            // are created during layout.
            tvRoomName.setOnClickListener(roomClickListener);
        }
    }
    class ImageListHolder extends RecyclerView.ViewHolder{
        ImageView imageA = itemView.findViewById(R.id.img_A);
        ImageView imageB = itemView.findViewById(R.id.img_B);
        ImageView imageC = itemView.findViewById(R.id.img_C);
        ImageButton ibDelA ;
        ImageButton ibDelB ;
        ImageButton ibDelC ;
        public ImageListHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_image_list, viewGroup,false));
            imageA.setOnClickListener(imageClickListener);
            imageB.setOnClickListener(imageClickListener);
            imageC.setOnClickListener(imageClickListener);
            ibDelA = itemView.findViewById(R.id.del_img_A);
            ibDelB = itemView.findViewById(R.id.del_img_B);
            ibDelC = itemView.findViewById(R.id.del_img_C);
            ibDelA.setOnClickListener(imageDelListener);
            ibDelB.setOnClickListener(imageDelListener);
            ibDelC.setOnClickListener(imageDelListener);
        }
        /**
         * Fills the three image slots from a row's images; each slot is shown only if its index
         * exists and is hidden otherwise. Both branches set visibility because holders are
         * recycled between rows of different lengths.
         */
        public void with(ArrayList<NWGetRoomList.RoomImage> images){
            if(images.size()>0){
                NWGetRoomList.RoomImage image = images.get(0);

                // An empty remote Image falls back to loading LocalPath; placeholder and error are
                // cleared, so a failed load shows nothing.
                if(Strings.isEmpty(image.Image)){
                    // Only the first slot is resized to 200 pixels wide and center-cropped; the
                    // other two load at their source size.
                    Ion.with(imageA)
                            .placeholder(null)
                            .error(null)
                            .resizeWidth(200).centerCrop()
                            .load(image.LocalPath);
                }else{
                    Ion.with(imageA)
                            .placeholder(null)
                            .error(null)
                            .resizeWidth(200).centerCrop()
                            .load(image.Image);
                }
                imageA.setVisibility(View.VISIBLE);
                // Delete buttons follow the adapter-wide edit mode, which setEditMode refreshes
                // with a full rebind.
                if(isEditMode)
                    ibDelA.setVisibility(View.VISIBLE);
                else
                    ibDelA.setVisibility(View.INVISIBLE);

                // The image and its delete button share the same RoomImage tag, so the click and
                // delete events both carry that image.
                imageA.setTag(R.id.tag_item,image);
                ibDelA.setTag(R.id.tag_item,image);
            }else{
                // INVISIBLE rather than GONE keeps the row's layout, so short rows still line up
                // with full ones.
                imageA.setVisibility(View.INVISIBLE);
                ibDelA.setVisibility(View.INVISIBLE);
            }

            if(images.size()>1){
                NWGetRoomList.RoomImage image = images.get(1);
                if(Strings.isEmpty(image.Image)){
                    Ion.with(imageB).placeholder(null).error(null).load(image.LocalPath);
                }else{
                    Ion.with(imageB).placeholder(null).error(null).load(image.Image);
                }

                imageB.setVisibility(View.VISIBLE);
                if(isEditMode)
                    ibDelB.setVisibility(View.VISIBLE);
                else
                    ibDelB.setVisibility(View.INVISIBLE);
                imageB.setTag(R.id.tag_item,image);
                ibDelB.setTag(R.id.tag_item,image);
            }else{
                imageB.setVisibility(View.INVISIBLE);
                ibDelB.setVisibility(View.INVISIBLE);
            }

            if(images.size()>2){
                NWGetRoomList.RoomImage image = images.get(2);
                if(Strings.isEmpty(image.Image)){
                    Ion.with(imageC).placeholder(null).error(null).load(image.LocalPath);
                }else{
                    Ion.with(imageC).placeholder(null).error(null).load(image.Image);
                }
                imageC.setVisibility(View.VISIBLE);
                if(isEditMode)
                    ibDelC.setVisibility(View.VISIBLE);
                else
                    ibDelC.setVisibility(View.INVISIBLE);
                imageC.setTag(R.id.tag_item,image);
                ibDelC.setTag(R.id.tag_item,image);
            }else{
                imageC.setVisibility(View.INVISIBLE);
                ibDelC.setVisibility(View.INVISIBLE);
            }
        }

    }


    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type 2: an image was tapped; clickItem is the RoomImage tagged on that image view.
            eventManager.fire(new EventClickItem(2,v.getTag(R.id.tag_item)));
        }
    };
    View.OnClickListener imageDelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type 3: a delete button was tapped; clickItem is the RoomImage the delete button was
            // tagged with.
            eventManager.fire(new EventClickItem(3,v.getTag(R.id.tag_item)));
        }
    };
    View.OnClickListener roomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type 1: a room name was tapped; clickItem is the AboutImagesInfo tagged on the name
            // view.
            eventManager.fire(new EventClickItem(1,v.getTag(R.id.tag_item)));
        }
    };

    public static class EventClickItem{
        /** type: 1 Room  2 图片  3 删除图片 */
        public int type;
        /**
         * Holds whatever was tagged on the tapped view, so receivers must cast it according to
         * type.
         */
        public Object clickItem;
        public EventClickItem(int type, Object clickItem) {
            this.type = type;
            this.clickItem = clickItem;
        }
    }
}

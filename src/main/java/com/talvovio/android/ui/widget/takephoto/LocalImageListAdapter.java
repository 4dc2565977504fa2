/*
 * Holds the image paths shown in a grid and the subset the user has picked; binding loads a
 * 200-pixel-wide center-cropped thumbnail with Ion and shows the check drawable only when the path
 * is in picks. Each item view carries its bound position in a tag, so one shared click listener
 * can tell which path was tapped. The owner changes picks through getPicks and then calls
 * notifyItemChanged.
 */
package com.talvovio.android.ui.widget.takephoto;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.utils.ZZ;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

public class LocalImageListAdapter extends RecyclerView.Adapter<LocalImageListAdapter.PhotoHolder> {
    /**
     * Paths in display order; position i in the grid is datas.get(i).
     */
    ArrayList<String> datas = Lists.newArrayList();
    /**
     * Picked paths, compared with equals by indexOf, so a duplicate path in datas shows as checked
     * at every position.
     */
    ArrayList<String> picks = Lists.newArrayList();

    View.OnClickListener photoPickListener;

    public ArrayList<String> getPicks() {
        return picks;
    }

    public void setDatas(ArrayList<String> datas) {
        this.datas = datas;
    }

    public ArrayList<String> getDatas() {
        return datas;
    }

    public void setPhotoPickListener(View.OnClickListener photoPickListener) {
        this.photoPickListener = photoPickListener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(PhotoHolder viewHolder, int i) {
        String item = datas.get(i);
        // Refreshed on every bind, so the tag always holds the position the view currently shows.
        viewHolder.itemView.setTag(R.id.tag_position, i);

        ZZ.z("item.path : " + item);

        Ion.with(viewHolder.ivImg)
                .resizeWidth(200).centerCrop()
                .load(item);

        if (picks.indexOf(item) == -1) {
            // Resource 0 clears the check, which recycled views need.
            viewHolder.ivCheck.setImageResource(0);
        } else {
            viewHolder.ivCheck.setImageResource(R.drawable.icon_photo_pick);
        }
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PhotoHolder(viewGroup);
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after the super call, so itemView is already inflated here.
         */
        ImageView ivImg = itemView.findViewById(R.id.image);
        ImageView ivCheck = itemView.findViewById(R.id.check);

        public PhotoHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_local_image_item, viewGroup, false));

            // The listener is read once when the holder is built, so setPhotoPickListener has to
            // come before the adapter is attached.
            itemView.setOnClickListener(photoPickListener);
        }
    }
}

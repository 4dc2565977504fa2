/*
 * Shows thumbnails of saved photo paths in a horizontal RecyclerView, reading the list it was
 * given directly, so its owner must send notify calls after changing it. Every delete button
 * shares one click listener and carries its file path as its tag. The listener is attached only in
 * onCreateViewHolder, so set it before any holder is created.
 */
package com.talvovio.android.ui.widget.takephoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.makeramen.RoundedImageView;
import com.talvovio.android.R;
import com.talvovio.android.utils.DiskImageHelper;

import java.util.ArrayList;

public class TakePictureImageListAdapter extends
		RecyclerView.Adapter<TakePictureImageListAdapter.ImageListViewHolder> {

	ArrayList<String> list = null;
	LayoutInflater inflater = null;
	View.OnClickListener mOnClickListener = null;
	Context context;	
	
	public TakePictureImageListAdapter(Context context, ArrayList<String> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}	
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(ImageListViewHolder viewHolder, int position) {
		String filePath = list.get(position);		
				
		// Bound again on every bind because holders are reused for other positions; the delete
		// listener reads this tag.
		viewHolder.btnDel.setTag(filePath);	
		DiskImageHelper.load(filePath)
		.resizeW(256)
		.into(viewHolder.ivThumb);
	}

	@Override
	public ImageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_take_picture, parent, false);
		ImageListViewHolder imageListViewHolder = new ImageListViewHolder(view);
		// The listener is read when the holder is created; setting a new one later does not affect
		// holders already made.
		imageListViewHolder.btnDel.setOnClickListener(mOnClickListener);
		return imageListViewHolder;
	}

	public static class ImageListViewHolder extends RecyclerView.ViewHolder {
		
		RoundedImageView ivThumb = null;
		ImageView btnDel = null;
		
		public ImageListViewHolder(View view) {
			super(view);
			ivThumb = view.findViewById(R.id.item_take_picture_list_thumb);
			btnDel = view.findViewById(R.id.item_take_picture_list_del);
		}
	}

}

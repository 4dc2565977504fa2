/*
 * Shows one room row: a name, a delete button and a status label set from the room's VerifyState.
 * Room, title and listeners are kept in fields and pushed to the child views once they are bound,
 * so the setters may run before or after inflation. After binding, each setter also updates the
 * views directly. The room is stored as a tag on both the name and the delete button, so a shared
 * listener can read which room was tapped from the clicked view.
 */
package com.talvovio.android.ui.house.publish.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.ui.widget.ConnerLabel;
import com.talvovio.android.utils.ZZ;

public class RoomItemView extends FrameLayout {

	public void setIntoClickListener(OnClickListener intoListener) {
		this.intoListener = intoListener;
		if(tvName!=null){
			tvName.setOnClickListener(intoListener);
		}
	}

	public void setDelClickListener(OnClickListener delListener) {
		this.delListener = delListener;
		if(ibDel!=null){
			ibDel.setOnClickListener(delListener);
		}
	}

	public NWGetRoomList.SimpleRoom getRoom() {
		return room;
	}

	/**
	 * Tags both clickable views under R.id.tag_item and recolours the label: VerifyState E gives
	 * the red label, and any other value gives the gray one.
	 */
	public void setRoom(NWGetRoomList.SimpleRoom room) {
		this.room = room;
		if (ibDel != null)
			ibDel.setTag(R.id.tag_item, room);
		if(tvName!=null)
			tvName.setTag(R.id.tag_item, room);
		if (null != clState) {
			if (room.VerifyState == ResSuccess.ResYN.E) {
				clState.setColor(getResources().getColor(R.color.app_red));
				clState.setText("未完成");
				ZZ.z(room.RoomId);
			} else {
				clState.setColor(getResources().getColor(R.color.app_gray));
				clState.setText("已完成");
				ZZ.z(room.RoomId);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if(null!=tvName){
			tvName.setText(title);
		}
	}

	NWGetRoomList.SimpleRoom room;

	String title;
	OnClickListener delListener;
	OnClickListener intoListener;

	TextView tvName;
	ImageButton ibDel;
	ConnerLabel clState;

	public RoomItemView(Context context) {
		super(context);
		inflate(context, R.layout.adapter_pub_rooms_item, this);
		onFinishInflate();
	}

	public RoomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.adapter_pub_rooms_item, this);
	}

	public RoomItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.adapter_pub_rooms_item, this);
	}

	@SuppressLint("NewApi")
	public RoomItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		inflate(context, R.layout.adapter_pub_rooms_item, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		tvName = findViewById(R.id.room_name);
		ibDel = findViewById(R.id.del);
		clState = findViewById(R.id.finish);
		tvName.setText(title);
		tvName.setOnClickListener(delListener);
		tvName.setTag(R.id.tag_item, room);
		ibDel.setOnClickListener(delListener);
		ibDel.setTag(R.id.tag_item, room);
		// While no room is set, the label keeps whatever its layout defines.
		if (null != room) {
			if (room.VerifyState == ResSuccess.ResYN.E) {
				clState.setColor(getResources().getColor(R.color.app_red));
				clState.setText("未完成");
				ZZ.z(room.RoomId);
			} else {
				clState.setColor(getResources().getColor(R.color.app_gray));
				clState.setText("已完成");
				ZZ.z(room.RoomId);
			}
		}

	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the name does not shift when the
	 * button is hidden or shown.
	 */
	public void showDel(boolean showFlag) {
		ibDel.setVisibility(showFlag ? View.VISIBLE : View.INVISIBLE);
	}

}

/*
 * Defines the "house.saveimage" call. Req carries the login, house, room and image data. Res wraps
 * the reply, which is typed as this class and read through IsSaved, ImageId and Message.
 */
package com.talvovio.android.network.entity.house.manage;

import com.google.gson.annotations.Expose;
import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

/**
 * 保存图片
 */
public class NWSaveImage extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "house.saveimage";
		}
		@Expose
		public String ImagePath;
		public String LoginId, HouseId, RoomId;
		/**
		 * The constructor never sets ImageStream, so it stays null unless a caller assigns it
		 * after construction.
		 */
		public String ImageStream;
		public Req(String loginId, String houseId, String roomId, String imagePath) {
			this.LoginId = loginId;
			this.HouseId = houseId;
			this.RoomId = roomId;
			this.ImagePath = imagePath;
		}
	}
	public static class Res extends ResSuccess<NWSaveImage> {}

	public ResYN IsSaved;
	public String ImageId, Message;
}

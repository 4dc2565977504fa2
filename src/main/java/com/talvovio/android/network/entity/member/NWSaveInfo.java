/*
 * Defines the "member.saveinfo" call. The Req constructor copies profile values into public fields
 * and joins the hobby codes into one comma-separated string. Res wraps the reply, whose IsSaved
 * flag reports the outcome.
 */
package com.talvovio.android.network.entity.member;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

import java.util.ArrayList;

/**
 * 保存用户信息
 */
public class NWSaveInfo extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "member.saveinfo";
		}
		public Req(String loginId, String nick, int sex, int age, int star,
				int occupation, String customOccupation,
				ArrayList<Integer> hobbys, String customHobby, String about) {
			this.LoginId = loginId;
			this.Nick = nick;
			this.Sex = sex;
			this.Age = age;
			this.Star = star;
			this.Occupation = occupation;
			this.CustomOccupation = customOccupation;
			// hobbys must be non-null because isEmpty is called on it. An empty list leaves Hobbys
			// null. Otherwise each code is followed by a comma and the last comma is cut off, so
			// [3, 7] builds "3,7," and stores "3,7".
			if(!hobbys.isEmpty()){
				StringBuilder sb = new StringBuilder();
				for(Integer i : hobbys){
					sb.append(i).append(',');
				}
				this.Hobbys = sb.substring(0, sb.length()-1);
			}
			this.CustomHobby = customHobby;
			this.About = about;
		}
		public String LoginId;
		public String Nick;
		public int Sex, Age, Star, Occupation;
		/**
		 * The field is named CustomHobby (singular), while NWGetInfo names it CustomHobbys.
		 */
		public String CustomOccupation, Hobbys, CustomHobby;
		public String About;
	}
	public static class Res extends ResSuccess<NWSaveInfo> {}
	
	public ResYN IsSaved;
}

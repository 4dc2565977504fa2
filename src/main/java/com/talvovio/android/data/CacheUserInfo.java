/*
 * Deprecated cache entry for a user profile. Sex, Star, Age and Occupation are plain int codes,
 * Hobbys is a single String, and IsLandlord uses the ResYN flag type.
 */
package com.talvovio.android.data;

import com.talvovio.android.network.base.ResSuccess;

@Deprecated
public class CacheUserInfo extends BaseCacheable {

	public String Avatar;
	public String Nick;
	public int Sex;
	public int Star;
	public int Age;
	public int Occupation;
	public String Hobbys;
	public String About;
	public ResSuccess.ResYN IsLandlord;

	public CacheUserInfo(String avatar, String nick, int sex, int star,
			int age, int occupation, String hobbys, String about,
			ResSuccess.ResYN isLandlord) {
		Avatar = avatar;
		Nick = nick;
		Sex = sex;
		Star = star;
		Age = age;
		Occupation = occupation;
		Hobbys = hobbys;
		About = about;
		IsLandlord = isLandlord;
	}

}

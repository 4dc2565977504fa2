/*
 * Cache entry for the signed-in user: a login flag, login id, user id, nickname and avatar.
 * OyuCache stores it under the User.LoginId key.
 */
package com.talvovio.android.data;

import com.talvovio.android.network.base.ResSuccess;

public class CacheUser extends BaseCacheable {

	public ResSuccess.ResYN IsLogin;
	public String LoginId;
	public String UserId;
	public String Nick;
	public String Avatar;

	public CacheUser(ResSuccess.ResYN isLogin, String loginId, String userId, String nick,
			String avatar) {
		IsLogin = isLogin;
		LoginId = loginId;
		UserId = userId;
		Nick = nick;
		Avatar = avatar;
	}

	/**
	 * Leaves every field null, unlike the full constructor.
	 */
	public CacheUser() {
	}

	@Override
	public String toString() {
		return "CacheUser [IsLogin=" + IsLogin + ", LoginId=" + LoginId
				+ ", UserId=" + UserId + ", Nick=" + Nick + ", Avatar="
				+ Avatar + "]";
	}

}

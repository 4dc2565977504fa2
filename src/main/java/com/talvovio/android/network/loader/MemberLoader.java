/*
 * Builds member-account requests and hands them to NWLoader.loadAsync. Each instance is created
 * through one of the with factories, which store the Ion builder bound to a Context or Fragment.
 * Every request method formats NWUrls.BASE_URL with the request's getMethod() and the version
 * code, and results arrive only through the supplied NWListener. The two image-carrying requests
 * first run an Image64Task on the request's ImagePath and send only once its callback fills
 * ImageStream. Static helpers build avatar URLs that carry a seconds-based query value.
 */
package com.talvovio.android.network.loader;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.talvovio.android.network.entity.house.NWReport;
import com.talvovio.android.network.entity.member.NWGetAgreement;
import com.talvovio.android.network.entity.member.NWGetCode;
import com.talvovio.android.network.entity.member.NWGetFavoritesClosing;
import com.talvovio.android.network.entity.member.NWGetFavoritesList;
import com.talvovio.android.network.entity.member.NWGetInfo;
import com.talvovio.android.network.entity.member.NWLogin;
import com.talvovio.android.network.entity.member.NWLogout;
import com.talvovio.android.network.entity.member.NWSaveInfo;
import com.talvovio.android.network.entity.member.verify.NWEmailVerify;
import com.talvovio.android.network.entity.member.verify.NWGetVerifyClosing;
import com.talvovio.android.network.entity.member.verify.NWSaveAvatar;
import com.talvovio.android.network.entity.member.verify.NWSendMail;
import com.talvovio.android.network.entity.member.verify.NWVerifyPapers;
import com.talvovio.android.ui.widget.takephoto.Image64Task;

public class MemberLoader {

    /**
     * Set only by the with factories, so instances must come from them for the request methods to
     * have a builder to load through.
     */
    LoadBuilder<Builders.Any.B> loadBuilder;

    /**
     * Binds requests to the given Context through Ion.with; the Fragment overload below ties them
     * to a fragment instead.
     */
    public static MemberLoader with(Context context) {
        MemberLoader loader = new MemberLoader();
        loader.loadBuilder = Ion.with(context);
        return loader;
    }

    public static MemberLoader with(Fragment fragment) {
        MemberLoader loader = new MemberLoader();
        loader.loadBuilder = Ion.with(fragment);
        return loader;
    }

    /**
     * Like every plain request here, the URL takes getMethod() as the first path segment and the
     * version code as the second, and no Ion group is set. For example, a getMethod() of m gives
     * BASE_URL ending in m/1.0.1/.
     */
    public void loadVerificationCode(NWGetCode.Req tel,
                                     final NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, tel.getMethod(),
                NWUrls.getVersionCode());

        NWLoader.loadAsync(loadBuilder, url, tel, listener);
    }

    public void login(NWLogin.Req userInput,
                      final NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, userInput.getMethod(),
                NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, userInput, listener);
    }

    public void logout(NWLogout.Req userInput, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, userInput.getMethod(),
                NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, userInput, listener);
    }

    public void getRegAgreement(NWGetAgreement.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                NWUrls.getVersionCode());

        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void getUserInfo(NWGetInfo.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                NWUrls.getVersionCode());

        NWLoader.loadAsync(loadBuilder, url, req, listener);

    }

    public void editUserInfo(NWSaveInfo.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    /**
     * Sending waits for Image64Task: the URL is built and the request posted only inside
     * onBase64Got, after the string it receives is written into req.ImageStream. The caller's
     * request object is therefore changed, and nothing is sent until the task calls back.
     */
    public void saveAvarar(final NWSaveAvatar.Req req, final NWListener listener) {
        Image64Task image64Task = new Image64Task(750.0F, req.ImagePath) {
            @Override
            public void onBase64Got(String imageStream) {
                req.ImageStream = imageStream;
                String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                        NWUrls.getVersionCode());
                // MemberLoader.this reaches the outer builder from inside the anonymous
                // Image64Task.
                NWLoader.loadAsync(MemberLoader.this.loadBuilder, url, req, listener);
            }
        };
        image64Task.start();
    }

    public void getUserCollect(NWGetFavoritesList.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                NWUrls.getVersionCode());

        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void getUserCollectState(NWGetFavoritesClosing.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                NWUrls.getVersionCode());

        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void getUserVerifyState(NWGetVerifyClosing.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                NWUrls.getVersionCode());

        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    /**
     * Same deferred flow as saveAvarar, applied to the NWVerifyPapers request.
     */
    public void tryImageVerify(final NWVerifyPapers.Req req, final NWListener listener) {
        Image64Task image64Task = new Image64Task(750.0F, req.ImagePath) {
            @Override
            public void onBase64Got(String imageStream) {
                req.ImageStream = imageStream;
                String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                        NWUrls.getVersionCode());
                NWLoader.loadAsync(MemberLoader.this.loadBuilder, url, req, listener);
            }
        };
        image64Task.start();
    }

    /**
     * Only sends the mail request; the mailed code is not kept here, so the caller must pass it
     * later in NWEmailVerify.Req to checkVerifyMailCode.
     */
    public void getVerifyMail(NWSendMail.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                NWUrls.getVersionCode());

        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void checkVerifyMailCode(NWEmailVerify.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                NWUrls.getVersionCode());

        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void reportUser(NWReport.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(),
                NWUrls.getVersionCode());

        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    /**
     * Size suffixes are appended straight onto avatar, so avatar must already end where the file name
     * begins, for example with a slash.
     */
    public static String UserIcon100 = "100x100.jpg";
    public static String UserIcon750 = "750x750.jpg";
    /**
     * 获取用户头像
     *
     * @param large True 返回的是大图
     */
    public static String getUserIcon(String avatar, boolean large) {
        // For example, large true gives avatar + 750x750.jpg?random= plus the current epoch
        // seconds. The query value changes once per second, so calls made within the same second
        // return identical URLs.
        return avatar + (large ? UserIcon750 : UserIcon100) + "?random=" + getTimeStr();
    }

    /**
     * 获取用户头像
     */
    public static String getUserIcon(String avatar) {
        // No size suffix here; avatar is used as the whole image path.
        return avatar + "?random=" + getTimeStr();
    }

    /**
     * Whole seconds since the epoch, from System.currentTimeMillis()/1000 as a decimal string;
     * both getUserIcon overloads use it as the query value.
     */
    public static String getTimeStr() {
        long seconds = System.currentTimeMillis() / 1000;
        return "" + seconds;
    }
}

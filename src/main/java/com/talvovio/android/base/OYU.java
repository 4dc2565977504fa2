/*
 * Application class that keeps a static reference to itself and holds mutable state shared across
 * screens: login and user ids, a house id, the current location, a search filter and a room list,
 * all reached through OYU.app(). onCreate stores the instance first, turns off RoboGuice
 * annotation databases, applies PRNGFixes and makes sure the cache directory exists.
 */
package com.talvovio.android.base;

import android.app.Activity;
import android.app.Application;

import com.koushikdutta.ion.Ion;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.network.entity.house.ReqSearchFilter;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.utils.DensityUtil;
import com.talvovio.android.utils.PRNGFixes;
import com.talvovio.android.utils.ZZ;

import java.io.File;

import roboguice.RoboGuice;
import roboguice.event.Observes;

/**
 * 应用全局静态变量
 *
 */
public class OYU extends Application {
    private static OYU instance = null;

    public String regLoginId;

    public String regUserId;

    public String HouseId;

    public CacheLocation currentLocation = null;

    public boolean isShowLocationChange = false;

    public ReqSearchFilter searchFilter = null;

    /**
     * 房间列表
     */
    public NWGetRoomList roomList;

    public String whoOpenHouse = "";

    /**
     * Returns null until onCreate has run.
     */
    public static OYU app() {
        return instance;
    }

    File appCacheFile;

    @Override
    public void onCreate() {
        instance = this;
        RoboGuice.setUseAnnotationDatabases(false);
        PRNGFixes.apply();
        appCacheFile = getCacheDir();
        if (!appCacheFile.exists()) {
            appCacheFile.mkdirs();
        }
        super.onCreate();
    }

    /**
     * 初始化应用资源
     */
    public void initAppRes(Activity activity) {
        DensityUtil.init(activity);
        // Empties both the memory bitmap cache and the stored files of the Ion instance named
        // "userIcon".
        Ion.getInstance(OYU.app(), "userIcon").getBitmapCache()
                .clear();
        Ion.getInstance(OYU.app(), "userIcon").getStore().clear();
    }

    public File getOYUDir() {
        // Falls back to getCacheDir when onCreate has not yet set the field.
        if (appCacheFile == null) {
            appCacheFile = getCacheDir();
        }
        return appCacheFile;
    }

    /**
     * 程序有退出信号
     *
     * @param e
     */
    public void onDestory(@Observes AppExitEvent e) {
        // Only logs when an AppExitEvent arrives.
        ZZ.z("app destory");
    }

}

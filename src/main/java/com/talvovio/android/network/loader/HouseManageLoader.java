/*
 * Sends the house-management requests: steps, preferences, location, rooms, facilities, tenants,
 * images, and getting, deleting and committing houses. A with() factory stores one Ion
 * LoadBuilder. Every method except saveImage immediately formats NWUrls.BASE_URL with the
 * request's getMethod() and NWUrls.getVersionCode(), then calls NWLoader.loadAsync with the
 * listener. saveImage first runs an Image64Task on the file at req.ImagePath and sends the request
 * only from its callback, once ImageStream has been filled.
 */
package com.talvovio.android.network.loader;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.talvovio.android.network.entity.house.manage.NWCommit;
import com.talvovio.android.network.entity.house.manage.NWDelete;
import com.talvovio.android.network.entity.house.manage.NWDeleteImage;
import com.talvovio.android.network.entity.house.manage.NWDeleteRoom;
import com.talvovio.android.network.entity.house.manage.NWGetList;
import com.talvovio.android.network.entity.house.manage.NWGetRoom;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.entity.house.manage.NWGetStep;
import com.talvovio.android.network.entity.house.manage.NWGetTenant;
import com.talvovio.android.network.entity.house.manage.NWSaveFacility;
import com.talvovio.android.network.entity.house.manage.NWSaveImage;
import com.talvovio.android.network.entity.house.manage.NWSavePreference;
import com.talvovio.android.network.entity.house.manage.RMSaveRoom;
import com.talvovio.android.network.entity.house.manage.RMSaveRoomList;
import com.talvovio.android.network.entity.house.manage.RMSaveTenant;
import com.talvovio.android.network.entity.house.manage.RMSaveWhere;
import com.talvovio.android.ui.widget.takephoto.Image64Task;

public class HouseManageLoader {
    /**
     * Only the with() factories assign this builder, and every request reuses it, including the
     * delayed one sent from saveImage's callback.
     */
    LoadBuilder<Builders.Any.B> loadBuilder;

    /**
     * This variant takes a Context; the Fragment overload below differs only in the argument
     * passed to Ion.with.
     */
    public static HouseManageLoader with(Context context) {
        HouseManageLoader loader = new HouseManageLoader();
        loader.loadBuilder = Ion.with(context);
        return loader;
    }

    public static HouseManageLoader with(Fragment fragment) {
        HouseManageLoader loader = new HouseManageLoader();
        loader.loadBuilder = Ion.with(fragment);
        return loader;
    }

    /**
     * Returns at once, and the result arrives later on the listener, so callers cannot assume the
     * request has finished when this returns.
     */
    public void getStep(NWGetStep.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void saveHobby(NWSavePreference.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void saveLocation(RMSaveWhere.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void getRoomList(NWGetRoomList.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void saveFacility(NWSaveFacility.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void saveRoomList(RMSaveRoomList.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void getRoom(NWGetRoom.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void saveRoom(RMSaveRoom.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void getTenant(NWGetTenant.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void saveTenant(RMSaveTenant.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    /**
     * The image is converted before sending, so the request goes out only after the task calls
     * back, not when this method returns; the anonymous task captures both req and listener.
     */
    public void saveImage(NWSaveImage.Req req, final NWListener listener) {
        // req.ImagePath is read when the task is created, so assigning a new path to req
        // afterwards does not change which file this upload uses.
        Image64Task backgroundTask = new Image64Task(1280.0F, req.ImagePath) {
            @Override
            public void onBase64Got(String result) {
                // The string is stored on the request before loadAsync, so the request object
                // already holds it when NWLoader receives it.
                req.ImageStream = result;
                // Because the URL is built inside the callback, NWUrls.getVersionCode() is read
                // when the task finishes, not when saveImage was called.
                String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
                // HouseManageLoader.this reaches the outer builder from inside the anonymous
                // subclass.
                NWLoader.loadAsync(HouseManageLoader.this.loadBuilder, url, req, listener);
            }
        };
        // Nothing is sent until start() is called, and the listener is reached only through
        // onBase64Got.
        backgroundTask.start();
    }

    /**
     * Deletes an image using the request's data; unlike saveImage, this needs no conversion step.
     */
    public void delImage(NWDeleteImage.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void getHouseList(NWGetList.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void delHouse(NWDelete.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void saveHouse(NWCommit.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }

    public void delRoom(NWDeleteRoom.Req req, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, req.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, req, listener);
    }
}

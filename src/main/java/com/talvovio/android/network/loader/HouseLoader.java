/*
 * Sends house listing requests: home index, house detail, surrounding houses, search, favorite
 * changes and contact lookup. A with() factory stores an Ion LoadBuilder built from a Context or a
 * Fragment. Each method formats NWUrls.BASE_URL with the request's getMethod() name and
 * NWUrls.getVersionCode(), then calls NWLoader.loadAsync, which reports through the given
 * NWListener.
 */
package com.talvovio.android.network.loader;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.talvovio.android.network.entity.house.NWChangeFavorites;
import com.talvovio.android.network.entity.house.NWGetContact;
import com.talvovio.android.network.entity.house.NWGetDetail;
import com.talvovio.android.network.entity.house.NWGetSurrounding;
import com.talvovio.android.network.entity.house.NWHome;
import com.talvovio.android.network.entity.house.ReqSearchFilter;

public class HouseLoader {

    /**
     * Every call on this instance shares this builder; only the with() factories assign it.
     */
    LoadBuilder<Builders.Any.B> loadBuilder;

    public static HouseLoader with(Context context) {
        HouseLoader houseLoader = new HouseLoader();
        houseLoader.loadBuilder = Ion.with(context);
        return houseLoader;
    }

    public static HouseLoader with(Fragment fragment) {
        HouseLoader houseLoader = new HouseLoader();
        houseLoader.loadBuilder = Ion.with(fragment);
        return houseLoader;
    }

    public void loadIndexList(NWHome.Req info, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, listener);
    }

    /**
     * The same request object supplies the method name for the URL and is then handed to NWLoader,
     * so each Req type is tied to one endpoint.
     */
    public void loadHouseDetail(NWGetDetail.Req reqRoom, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, reqRoom.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, reqRoom, listener);
    }

    public void loadSurroundingHouse(NWGetSurrounding.Req surrounding, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, surrounding.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, surrounding, listener);
    }

    /**
     * This is the only method here that passes a taskGroup, using the loadAsync overload that
     * takes one; the method name for the URL comes from the ReqSearchFilter itself.
     */
    public void search(String taskGroup, ReqSearchFilter searchFilter, NWListener nwListener) {
        String url = String.format(NWUrls.BASE_URL, searchFilter.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(taskGroup, loadBuilder, url, searchFilter, nwListener);
    }

    public void changefavorites(NWChangeFavorites.Req info, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, listener);
    }

    public void getContact(NWGetContact.Req info, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, listener);
    }
}

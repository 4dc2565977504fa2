/*
 * Sends the app's basic data requests over Ion: address lookup, cities, ranges, version,
 * suggestions, properties and contact info. A static with() factory binds one Ion LoadBuilder.
 * Each method formats NWUrls.BASE_URL with the request's getMethod() name and
 * NWUrls.getVersionCode(), then hands the builder, URL and request to NWLoader. Most calls are
 * asynchronous and report to an NWListener, but the two suggest methods return a parsed object.
 * savePropertyFromServer chains the property request into the shared OyuCache.
 */
package com.talvovio.android.network.loader;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.datatool.BasicGetCity;
import com.talvovio.android.network.entity.datatool.BasicGetPointAddress;
import com.talvovio.android.network.entity.datatool.BasicGetRange;
import com.talvovio.android.network.entity.datatool.BasicGetVersion;
import com.talvovio.android.network.entity.datatool.BasicSuggest;
import com.talvovio.android.network.entity.datatool.GetCity;
import com.talvovio.android.network.entity.datatool.HelpGetContactus;
import com.talvovio.android.network.entity.datatool.NWGetProperty;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;

public class BasicLoader {

    /**
     * Only the with() factories assign this, so a BasicLoader built with new has a null builder;
     * every request from this instance reuses it.
     */
    LoadBuilder<Builders.Any.B> loadBuilder;

    /**
     * The two factories differ only in whether Ion is given a Context or a Fragment.
     */
    public static BasicLoader with(Context context) {
        BasicLoader loader = new BasicLoader();
        loader.loadBuilder = Ion.with(context);
        return loader;
    }

    public static BasicLoader with(Fragment fragment) {
        BasicLoader loader = new BasicLoader();
        loader.loadBuilder = Ion.with(fragment);
        return loader;
    }

    public void getLocationAddress(BasicGetPointAddress.Req location, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, location.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, location, listener);
    }

    public void loadCityList(BasicGetCity.Req info, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, listener);
    }

    public void loadRagneList(BasicGetRange.Req info, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, listener);
    }

    public void getVersion(BasicGetVersion.Req info, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, listener);
    }

    public void loadCityOpenState(GetCity.Req info, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, listener);
    }

    /**
     * Unlike the listener methods, this returns the response from NWLoader.load, parsed as
     * BasicSuggest.AllRes, and passes NWUrls.SUGGEST_REQ as an extra argument; it returns only
     * once the response is available.
     */
    public BasicSuggest.AllRes loadAllSuggest(BasicSuggest.AllReq info) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        return NWLoader.load(loadBuilder, url, NWUrls.SUGGEST_REQ, info, BasicSuggest.AllRes.class);
    }

    /**
     * Community suggestions are parsed into the same AllRes class that all-suggest uses.
     */
    public BasicSuggest.AllRes loadCommSuggest(BasicSuggest.CommunityReq info) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        return NWLoader.load(loadBuilder, url, NWUrls.SUGGEST_REQ, info, BasicSuggest.AllRes.class);
    }

    public void loadProperty(NWGetProperty.Req info, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, listener);
    }


    public void getcontactus(HelpGetContactus.Req info, NWListener listener) {
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, listener);
    }

    public interface OnLoadFinishListener {
        void onFinish();
    }

    /**
     * Fetches the property set and stores it in the cache; onFinish fires only after a successful
     * parse and store.
     */
    public void savePropertyFromServer(final OnLoadFinishListener listener) {
        NWGetProperty.Req info = new NWGetProperty.Req();
        String url = String.format(NWUrls.BASE_URL, info.getMethod(), NWUrls.getVersionCode());
        NWLoader.loadAsync(loadBuilder, url, info, new NWListener() {
            @Override
            public void success(String result, ResError error) {
                // Parses the raw JSON string here and takes the Result payload; the error argument
                // is not consulted.
                NWGetProperty nwGetProperty = OYUJSON.parseObject(result, NWGetProperty.Res.class).Result;
                CacheProperty cacheProperty = CacheProperty.fromProperty(nwGetProperty);
                ZZ.z("cacheProperty : " + cacheProperty.toString());
                // Replaces the cached properties in the OyuCache singleton before onFinish runs,
                // so code reacting to onFinish reads the new set.
                OyuCache.Instance().setCacheProperty(cacheProperty);
                if (listener != null) listener.onFinish();
            }

            // On failure nothing is cached and onFinish is not called, so a caller waiting on it
            // gets no signal.
            @Override
            public void error(Exception exception) {

            }
        });
    }
}

/*
 * Sends a request object to the API as one form body parameter named req, holding its URL-encoded
 * JSON, through an Ion LoadBuilder. load waits for the reply and parses it straight into a given
 * class. loadAsync instead URL-decodes the reply, reads its Code through ResBase and routes the
 * outcome to an NWListener. Code "0" means success, and any other code is parsed as ResError. Two
 * helpers convert between integer lists and comma-separated strings.
 */
package com.talvovio.android.network.loader;

import android.accounts.NetworkErrorException;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResBase;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ParseNumberUtils;
import com.talvovio.android.utils.ZZ;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.util.Strings;

public class NWLoader {
    /** 连接默认超时间 */
    public static final int HTTP_TIME_OUT = 5 * 1000;

    /**
     * Blocking variant: get() waits for the reply, with the 5000 ms timeout. An interrupt, an
     * execution failure, a null reply or a parse exception all end in a null return, so callers
     * cannot tell them apart. Unlike loadAsync, the reply is not URL-decoded before parsing.
     */
    public static <T> T load(LoadBuilder<Builders.Any.B> loadBuilder, String url, String groupType, ReqBase req,
                             Class<T> classOfT) {
        String encodedReq = null;
        String ret = null;
        T data = null;
        try {
            // If encoding throws, the raw JSON is sent as-is.
            encodedReq = URLEncoder.encode(req.toJson(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            encodedReq = req.toJson();
            e1.printStackTrace();
        }
        ZZ.nl("REQ : " + url + "?req=" + req.toJson());

        try {
            ret = loadBuilder.load(url).setTimeout(HTTP_TIME_OUT).setBodyParameter("req", encodedReq)
                    .group(groupType).asString().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        ZZ.nl("RES : " + ret);

        if (ret != null) {
            try {
                data = OYUJSON.parseObject(ret, classOfT);
            } catch (Exception e) {
                data = null;
            }
        }
        return data;
    }

    public static void loadAsync(LoadBuilder<Builders.Any.B> loadBuilder, String url, ReqBase req,
                                 final NWListener listener) {

        // Passes a null group, so the request joins no Ion group.
        loadAsync(null, loadBuilder, url, req, listener);
    }

    public static void loadAsync(String groupType, LoadBuilder<Builders.Any.B> loadBuilder, String url, ReqBase req,
                                 final NWListener listener) {

        String encodedReq = null;

        try {
            encodedReq = URLEncoder.encode(req.toJson(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            encodedReq = req.toJson();
            e1.printStackTrace();
        }
        ZZ.nl("REQ : " + url + "?req=" + req.toJson());

        FutureCallback<String> futureCallback = new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String ret) {
                String body = "";
                // Only ret is checked: any failure that leaves ret null is reported as a
                // NetworkErrorException, whatever e holds, and e itself is not passed on.
                if (ret == null) {
                    listener.error(new NetworkErrorException());
                } else {
                    try {
                        body = URLDecoder.decode(ret, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        body = ret;

                        // If it fails to decode, just provide the original string
                        // back
                        e1.printStackTrace();
                        ZZ.e(e1.getLocalizedMessage());
                    }

                    ZZ.nl("RES : " + body);

                    ResBase rb = null;
                    try {
                        // ResBase is parsed only to read Code. A throwing parse goes to error, and
                        // a null result goes to error with a NullPointerException.
                        rb = OYUJSON.parseObject(body, ResBase.class);
                    } catch (Exception e1) {
                        listener.error(e1);
                        ZZ.e(e1.getLocalizedMessage());
                        return;
                    }

                    if (rb == null) {
                        listener.error(new NullPointerException("没有获得任何结果"));
                        return;
                    }

                    // On success the listener gets the decoded body to parse into its own type. An
                    // exception thrown by success is caught and passed to error, so one reply can
                    // trigger both calls.
                    if ("0".equals(rb.Code)) {
                        try {
                            listener.success(body, null);
                        } catch (Exception e1) {
                            listener.error(e1);
                        }
                    } else {
                        try {
                            ResError error = OYUJSON.parseObject(body, ResError.class);
                            // Code U101001 also clears the cached user in OyuCache before the
                            // listener gets the ResError.
                            if (Strings.equals(error.Code, "U101001")) {
                                OyuCache.Instance().setCacheUser(null);
                            }
                            listener.success(null, error);
                        } catch (Exception e1) {
                            listener.error(e1);
                        }
                    }
                }
            }
        };

        // groupType decides only whether the request is tagged with .group; the two branches are
        // otherwise identical.
        if (groupType != null) {
            loadBuilder.load(url).setTimeout(HTTP_TIME_OUT).setBodyParameter("req", encodedReq)
                    .group(groupType).asString().setCallback(futureCallback);
        } else {
            loadBuilder.load(url).setTimeout(HTTP_TIME_OUT).setBodyParameter("req", encodedReq)
                    .asString().setCallback(futureCallback);
        }
    }

    /**
     * 转成数组字符串
     */
    public static String parseToArrayString(ArrayList<?> list) {
        // Joins toString() of each element with commas, then drops the final comma, so [3, 7]
        // becomes "3,7". An empty list gives an empty string.
        if (list.isEmpty())
            return "";

        StringBuilder sb = new StringBuilder();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object val = iterator.next();
            sb.append(val.toString()).append(',');
        }

        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Splits on commas and converts each piece with ParseNumberUtils.toInteger, passing 0 as its
     * fallback; an empty csv yields an empty list. String.split drops trailing empty pieces, so
     * "1,2," gives two entries.
     */
    public static ArrayList<Integer> parseToArrayList(String csv) {
        ArrayList<Integer> ids = Lists.newArrayList();
        if (!Strings.isEmpty(csv)) {
            String[] arrStr = csv.split(",");
            for (int idx = 0; idx < arrStr.length; idx++) {
                ids.add(ParseNumberUtils.toInteger(arrStr[idx], 0));
            }
        }
        return ids;
    }
}

package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Umeng push's UMessage: reads title and text from the message JSON, either at its
 * top level or inside its "body" object.
 */
public class UMessage {

    public String title;
    public String text;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.has("body") ? json.getJSONObject("body") : json;
        title = body.getString("title");
        text = body.optString("text");
    }
}

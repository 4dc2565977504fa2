package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Umeng feedback's Conversation: the feedback the user sent, kept on the device in
 * SharedPreferences as a JSON array of {"content", "time"} under "conversation_" + id.
 */
public class Conversation {

    static final String PREFS = "umeng_fb_standin";

    private final SharedPreferences prefs;
    private final String id;

    public Conversation(Context context, String id) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public JSONArray getReplies() {
        try {
            return new JSONArray(prefs.getString("conversation_" + id, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void addReply(String content) {
        JSONArray replies = getReplies();
        try {
            replies.put(new JSONObject().put("content", content).put("time", System.currentTimeMillis()));
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("conversation_" + id, replies.toString()).apply();
    }
}

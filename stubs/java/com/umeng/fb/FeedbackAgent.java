package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Umeng feedback's FeedbackAgent: the conversation stays on the device, and
 * startFeedbackActivity opens the local ConversationActivity.
 */
public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        SharedPreferences prefs = context.getSharedPreferences(Conversation.PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("default_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("default_id", id).apply();
        }
        return new Conversation(context, id);
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

package com.umeng.fb;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.fb.fragment.FeedbackFragment;

/**
 * Stand-in for Umeng feedback's own feedback screen: hosts FeedbackFragment for the default
 * conversation.
 */
public class ConversationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户反馈");
        if (savedInstanceState == null) {
            String id = new FeedbackAgent(this).getDefaultConversation().getId();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FeedbackFragment.newInstance(id)).commit();
        }
    }
}

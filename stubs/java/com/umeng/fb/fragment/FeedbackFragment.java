package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.fb.Conversation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Umeng feedback's FeedbackFragment: a screen built in code (a stand-in has no R)
 * where the user writes feedback and sees what was sent; sent feedback is kept by Conversation.
 */
public class FeedbackFragment extends Fragment {

    private Conversation conversation;
    private LinearLayout list;
    private int pad;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("conversation_id", conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        conversation = new Conversation(getActivity(), getArguments().getString("conversation_id"));
        pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(getActivity());
        list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        input.setHint("请输入您的反馈意见");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    conversation.addReply(text);
                    input.setText("");
                    onRefresh();
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        onRefresh();
        return root;
    }

    /**
     * Rebuilds the list only from the replies kept on the device; nothing is fetched from Umeng's
     * server, so developer replies, which the real feedback screen shows, never appear here.
     */
    public void onRefresh() {
        if (list == null) {
            return;
        }
        list.removeAllViews();
        JSONArray replies = conversation.getReplies();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (int i = 0; i < replies.length(); i++) {
            JSONObject reply = replies.optJSONObject(i);
            TextView item = new TextView(getActivity());
            item.setText(format.format(new Date(reply.optLong("time"))) + "\n" + reply.optString("content"));
            item.setPadding(0, 0, 0, pad);
            list.addView(item);
        }
        if (replies.length() == 0) {
            TextView empty = new TextView(getActivity());
            empty.setText("还没有反馈，写下您的意见吧");
            list.addView(empty);
        }
    }
}

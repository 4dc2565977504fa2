/*
 * Receives incoming SMS broadcasts, turns the raw PDUs in the intent into SmsMessage objects and
 * passes each body to a registered MessageListener. getCode then pulls a verification code out of
 * a message body. Register the receiver with the IntentFilter from filter(), and set the listener
 * before messages arrive.
 */
package com.talvovio.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {

    /**
     * While this is null, received messages are read and dropped.
     */
    MessageListener listener;

    public static IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        return filter;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = getMessagesFromIntent(intent);
        if (messages != null) {
            // Each PDU is reported on its own, so a message split over several parts reaches the
            // listener as several calls.
            for (int i = 0; i < messages.length; i++) {
                SmsMessage sms = messages[i];
                String body = sms.getDisplayMessageBody();
                if (listener != null) {
                    listener.onMessage(body);
                }
            }
        }
    }


    public static final SmsMessage[] getMessagesFromIntent(Intent intent) {
        SmsMessage retMsgs[] = null;
        Bundle bdl = intent.getExtras();
        // With no extras the result is null, which onReceive skips.
        if (bdl != null) {
            Object pdusObj[] = (Object[]) bdl.get("pdus");
            retMsgs = new SmsMessage[pdusObj.length];
            for (int n = 0; n < pdusObj.length; n += 1) {
                byte[] byteData = (byte[]) pdusObj[n];
                retMsgs[n] = SmsMessage.createFromPdu(byteData);
            }
        }
        return retMsgs;
    }

    /**
     * Returns null unless data contains at least one of the keywords. Calling it with no
     * keywords also returns null.
     */
    public static String getCode(String data,int codeLen, String ...keywords) {
        boolean found = false;
        if(keywords != null){
            for(String s: keywords){
                // A keyword found anywhere in data is enough, and an empty-string keyword matches
                // every message.
                if(data.indexOf(s)>=0){
                    found =true;               
                    break;
                }   
            }
        }
        String result = null;
        if(!found){
            return result;
        }
        // the last run of codeLen digits in the message is taken as the code
        String regEx="[0-9]{"+codeLen+"}";   
        Pattern p = Pattern.compile(regEx);    
        Matcher m = p.matcher(data);
        while(m.find()){
            result = m.group();

        }
        return result;
    }

    public interface MessageListener {

        void onMessage(String message);
    }
}

/*
 * Event object carrying one boolean flag set by its constructor.
 */
package com.talvovio.android.ui.user;

//finish editing user info
public class EventUserInfoEditFinish {
    boolean isChange;

    public EventUserInfoEditFinish(boolean isChange){
       this.isChange = isChange;
    }

}

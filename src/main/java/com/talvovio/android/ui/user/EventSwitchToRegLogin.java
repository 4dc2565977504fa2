package com.talvovio.android.ui.user;

/**
 * true switch to reg, false switch to login
 */
public class EventSwitchToRegLogin {
    boolean switchToReg;

    public EventSwitchToRegLogin(boolean switchToReg){
        this.switchToReg = switchToReg;
    }


    /**
     * Phone number to prefill. It is only read when switching to registration.
     */
    public String tel;
}

package com.talvovio.android.ui.user;

// User login success
public class EventUserLoginSuccess {
}

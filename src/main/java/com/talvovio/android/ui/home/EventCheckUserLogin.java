/*
 * Empty marker event; HomeActivity fires it and NavigationFragment.checkLoginState observes it.
 */
package com.talvovio.android.ui.home;

public class EventCheckUserLogin {
}

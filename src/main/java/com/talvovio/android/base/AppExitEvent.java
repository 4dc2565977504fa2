/*
 * Carries no data; OYU.onDestory declares it as its observed event type.
 */
package com.talvovio.android.base;

public class AppExitEvent {
}

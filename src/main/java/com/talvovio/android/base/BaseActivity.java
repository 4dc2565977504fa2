package com.talvovio.android.base;

import roboguice.activity.RoboActionBarActivity;

/**
 * RoboGuice activity with support fragments and the support action bar.
 */
public class BaseActivity extends RoboActionBarActivity {
}

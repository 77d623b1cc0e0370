package com.fenvolix.host;

import android.app.Activity;

/** The uni-app host's Activity, which shows the JS pages. */
public class HostActivity extends Activity {
}

// Stand-in for Umeng analytics (its served build drops every event without umeng-asms, which is
// not served): reports each event with its id and its attributes or label to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        LEGACY_MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i(TAG, "pageMode=" + mode);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label=" + label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        Log.i(TAG, "event " + eventId + " " + attributes);
    }
}

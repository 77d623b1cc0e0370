// Stand-in for the uni-app runtime (not served by any registry): the page instance that a module runs in.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /** The host's Activity that shows the page. */
    public Context getContext() {
        return context;
    }
}

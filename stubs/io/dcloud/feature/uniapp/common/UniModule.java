// Stand-in for the uni-app runtime (not served by any registry): the base of every native module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    /** Set by the runtime when it creates the module for a page. */
    public UniSDKInstance mUniSDKInstance;

    /** The host Activity's results reach each module here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

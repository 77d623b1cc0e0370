// Stand-in for MobTech's MobSDK (not served by any registry): records the privacy-policy grant.
package com.mob;

import android.util.Log;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        Log.i("MobSDK", "policy grant " + granted);
    }
}

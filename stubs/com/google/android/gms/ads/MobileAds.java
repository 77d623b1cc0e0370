// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static final String TAG = "Ads";

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "initialized");
            listener.onInitializationComplete(new InitializationStatus());
        });
    }
}

// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// an ad loads unless the device is offline, and a shown ad opens, earns its reward and closes,
// unless its Activity is finishing; callbacks come on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private final Context context;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = online;
            if (online) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(new LoadAdError(2, "network error"));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) {
                callback.onRewardedAdFailedToShow(new AdError(1, "the activity is finishing"));
                return;
            }
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem());
            callback.onRewardedAdClosed();
        });
    }
}

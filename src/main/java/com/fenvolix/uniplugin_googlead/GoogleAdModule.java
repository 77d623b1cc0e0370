/*
 * Exposes Google Mobile Ads to uni-app JavaScript. initAd starts the SDK, createAndLoadRewardedAd
 * loads a rewarded ad and shows it as soon as it loads, and createAndLoadInterstitialAd loads an
 * interstitial and shows it at once. Rewarded results reach JavaScript through the callback held
 * in m_callback, as a JSON object whose code is 0 when a reward was earned and 1 on a load, show
 * or timeout error; a close without a reward reports nothing. An optional main-thread timer races
 * the load, and the isTimeout flag makes sure only one of the timer and the load callbacks
 * reports.
 */
package com.fenvolix.uniplugin_googlead;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class GoogleAdModule extends UniDestroyableModule {
    String TAG = "GoogleAdModule";

    private static final String AD_REWARDED_ID = BuildConfig.GOOGLE_AD_REWARDED_ID;
    private static final String AD_INTERSTITIAL_ID = BuildConfig.GOOGLE_AD_INTERSTITIAL_ID;

    public static int REQUEST_CODE = 1000;

    /**
     * Holds the callback from the latest createAndLoadRewardedAd call; each new call replaces it,
     * and both navigateBack and onActivityResult report through it.
     */
    UniJSCallback m_callback = null;

    private RewardedAd rewardedAd;
    /**
     * Set by onUserEarnedReward and reset by navigateBack, so a reward earned before the ad closes
     * turns that close into code 0.
     */
    private boolean isAward = false;
    /**
     * True once the timer has fired. Load callbacks then do nothing, so each request reports once.
     * clearTimer resets it.
     */
    private boolean isTimeout = false;
    /**
     * Delay in milliseconds before a pending rewarded load counts as failed.
     */
    private int TIMEOUT = 5000;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE that carry a respond extra are handled here, and that
        // extra is forwarded as a string code; every other result goes to the default handling.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            Log.e(TAG, "----" + data.getStringExtra("respond"));
            if (m_callback != null) {
                JSONObject json = new JSONObject();
                json.put("code", data.getStringExtra("respond"));
                m_callback.invoke(json);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @UniJSMethod(uiThread = true)
    public void initAd() {
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(mUniSDKInstance.getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e(TAG, "Ad successfully initialize.--");
            }
        });
    }

    /**
     * 加载激励广告，加载成功后展示；noTimeout 为 false 时启用超时计时
     * */
    @UniJSMethod(uiThread = true)
    public void createAndLoadRewardedAd(UniJSCallback callback_fun, Boolean noTimeout) {
        m_callback = callback_fun;

        rewardedAd = new RewardedAd(mUniSDKInstance.getContext(),
                AD_REWARDED_ID);

        // A timer left from an earlier request, and its timed-out flag, do not carry over.
        clearTimer();
        // With false, the request fails with code 1 after TIMEOUT ms unless a load callback
        // cancels the timer first; with true, it waits as long as the load takes.
        if (!noTimeout) {
            runTimer();
        }
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            //广告加载完成回调，调用展示广告方法
            @Override
            public void onRewardedAdLoaded() {
                Log.e(TAG, "Ad successfully loaded.--");
                // If the timer already fired and reported code 1, a late load is dropped instead
                // of showing an ad after the error was reported.
                if (!isTimeout){
                    clearTimer();
                    showRewardedAd();
                }

            }

            //广告加载失败回调，返回1
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                Log.e(TAG, "Ad failed to load." + loadAdError);
                // The same guard keeps a late failure from reporting code 1 a second time after a
                // timeout.
                if (!isTimeout){
                    clearTimer();
                    navigateBack(true);
                }

            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * @brief 加载完成，展示广告
     */
    private void showRewardedAd() {
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                //广告展示关闭回调，返回结果代码
                @Override
                public void onRewardedAdClosed() {
                    navigateBack(false);
                }

                //奖励回调，记录已获得奖励
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    isAward = true;
                }

                //广告展示失败回调，返回1
                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    navigateBack(true);
                }

                //开始展示回调
                @Override
                public void onRewardedAdOpened() {
                }
            };
            // show needs an Activity, so the uni-app context must be one here.
            Activity activity = (Activity) mUniSDKInstance.getContext();
            rewardedAd.show(activity, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    private InterstitialAd mInterstitialAd;
    @UniJSMethod(uiThread = true)
    public void createAndLoadInterstitialAd() {
        // The ad object and its listener are built once and reused. Later calls only issue a new
        // load, and each successful load shows the ad at once.
        if (mInterstitialAd == null){
            mInterstitialAd = new InterstitialAd(mUniSDKInstance.getContext());
            mInterstitialAd.setAdUnitId(AD_INTERSTITIAL_ID);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * @param isError 是否因出错而结束
     */
    private void navigateBack(Boolean isError) {
        // Code 2 means closed without a reward. A reward takes precedence over an error, so
        // isAward true with isError true still gives 0.
        int reqCode = 2;
        if (isAward) reqCode = 0;
        else if (isError) reqCode = 1;

        Intent data = new Intent();
        data.putExtra("respond", reqCode);
        // Cleared so the next rewarded request starts without a reward.
        isAward = false;
        // 关闭且未获得奖励时不回调
        if (reqCode != 2 && m_callback != null) {
            JSONObject json = new JSONObject();
            json.put("code", reqCode);
            m_callback.invoke(json);
        }
    }

    Runnable runnable;

    private void runTimer() {
        clearTimer();
        // Runs on the main looper after TIMEOUT ms. It reports code 1 if nothing has reported yet,
        // then marks the request as timed out.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!isTimeout) {
                    navigateBack(true);
                }
                isTimeout = true;
            }
        };
        handler.postDelayed(runnable, TIMEOUT);
    }

    /**
     * Cancels any pending timeout and clears isTimeout, so a fresh request is not blocked by an
     * earlier timeout.
     */
    private void clearTimer() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        isTimeout = false;
    }


    @Override
    public void destroy() {

    }
}

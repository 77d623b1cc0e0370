/*
 * Tests drive the ad module through a host that loads it into an Activity. Every ad callback here
 * is posted to the main looper, so each call is followed by idling that looper before anything is
 * checked. Rewarded-ad results collect in a shared list as the JSON each callback hands back: code
 * 0 for an earned reward, code 1 for a failed load, a failed show or an expired timer.
 * Interstitial shows are counted from the lines logged under the "Ads" tag.
 */
package com.fenvolix.uniplugin_googlead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenvolix.host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdModuleTest {
    private UniAppHost host;
    private GoogleAdModule module;
    /**
     * JUnit builds a new instance for every test, so each test starts with an empty list of
     * callback results.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new UniAppHost();
        module = host.load(new GoogleAdModule());
    }

    /**
     * Runs every task posted so far; without it no load, show or reward callback would fire.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAdInitialisesTheSdk() {
        module.initAd();
        idle();
        assertTrue(UniAppHost.logs("GoogleAdModule").contains("Ad successfully initialize.--"));
    }

    @Test
    public void rewardedAdReportsTheRewardOnceAndTheLoadClearsTheTimer() {
        module.createAndLoadRewardedAd(results::add, false);
        idle();
        assertEquals("[{\"code\":0}]", results.toString());
        // Advancing the clock by six seconds runs any pending timer, and the list still holding
        // one entry shows the reward is reported only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[{\"code\":0}]", results.toString());
        // The timer fires before the next load comes back; that late load is dropped, and a
        // request made after it without a timer still shows its ad.
        module.createAndLoadRewardedAd(results::add, false);
        // Running the timer directly before idling is what puts code 1 ahead of the dropped load
        // in the expected list.
        module.runnable.run();
        idle();
        module.createAndLoadRewardedAd(results::add, true);
        idle();
        assertEquals("[{\"code\":0}, {\"code\":1}, {\"code\":0}]", results.toString());
    }

    @Test
    public void failedLoadOrShowGivesCodeOne() {
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, RewardedAd.loadAd reports onRewardedAdFailedToLoad, which gives
        // the first code 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        module.createAndLoadRewardedAd(results::add, false);
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is back, so this load succeeds, but a finishing Activity makes show call
        // onRewardedAdFailedToShow, which gives the second code 1.
        host.activity.finish();
        module.createAndLoadRewardedAd(results::add, true);
        idle();
        assertEquals("[{\"code\":1}, {\"code\":1}]", results.toString());
    }

    @Test
    public void interstitialIsBuiltOnceAndShownOnEveryCall() {
        module.createAndLoadInterstitialAd();
        idle();
        module.createAndLoadInterstitialAd();
        idle();
        // Each show logs the ad object followed by "opened". The default toString carries an
        // identity hash, so two equal lines point to one instance.
        List<String> shown = UniAppHost.logs("Ads");
        assertEquals(2, shown.size());
        assertEquals(shown.get(0), shown.get(1));
    }

    @Test
    public void activityResultWithRespondReachesTheLastCallback() {
        module.createAndLoadRewardedAd(results::add, true);
        idle();
        module.onActivityResult(GoogleAdModule.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("respond", "3"));
        // Only REQUEST_CODE reaches the callback. The result for code 7 is dropped, and the
        // "respond" extra is passed on as the string "3".
        module.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("respond", "4"));
        assertEquals("[{\"code\":0}, {\"code\":\"3\"}]", results.toString());
    }
}

/*
 * Tests run the Umeng module against a PushServer on a loopback port. Its URL is handed over
 * through the system property named by SimulateRequestUtil.PUSH_SERVER_SETTING, which must be set
 * before the module is loaded. Push bodies arrive on the server's own thread, so pushesAfterInit
 * polls for them. The SDK calls are checked through lines logged under the "UMConfigure", "MobSDK"
 * and "MobclickAgent" tags.
 */
package com.fenvolix.uniplugin_umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.fenvolix.host.UniAppHost;
import com.mob.push.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UmengModuleTest {
    private PushServer pushServer;
    private UniAppHost host;
    private UmengModule module;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs do not clash.
        pushServer = new PushServer(0);
        System.setProperty(SimulateRequestUtil.PUSH_SERVER_SETTING, pushServer.url());
        host = new UniAppHost();
        module = host.load(new UmengModule());
    }

    @After
    public void tearDown() {
        pushServer.stop();
        // Clearing the property keeps a later test from posting to a server that has stopped.
        System.clearProperty(SimulateRequestUtil.PUSH_SERVER_SETTING);
    }

    private List<String> pushesAfterInit() throws InterruptedException {
        // Waits at most 100 × 50 ms = 5 s for the two expected pushes to arrive.
        for (int i = 0; i < 100 && pushServer.received().size() < 2; i++) {
            Thread.sleep(50);
        }
        // The extra 300 ms gives any third push time to arrive, so an exact count of 2 also proves
        // none was repeated.
        Thread.sleep(300);
        return pushServer.received();
    }

    @Test
    public void initSetsUpOnFirstLaunchAndSendsThePushesOnce() throws Exception {
        module.init();
        module.init();
        // A fresh module shares the Activity's "umeng" preferences, so it sees the saved "uminit"
        // flag and does no second setup. The policy grant is still logged for each of the three
        // calls.
        host.load(new UmengModule()).init();
        List<String> pushes = pushesAfterInit();
        assertEquals(2, pushes.size());
        assertTrue(pushes.stream().anyMatch(push -> JSONObject.parseObject(push).getIntValue("space") == 1440));
        assertTrue(pushes.stream().anyMatch(push -> JSONObject.parseObject(push).getIntValue("space") == 10080));
        assertEquals(1, UniAppHost.logs("UMConfigure").stream().filter(line -> line.startsWith("init")).count());
        assertEquals(List.of("policy grant true", "policy grant true", "policy grant true"), UniAppHost.logs("MobSDK"));
        assertEquals("1", host.activity.getSharedPreferences("umeng", Context.MODE_PRIVATE).getString("uminit", null));
    }

    @Test
    public void eventTrigInitsFirstAndReportsTheEventWithItsAttributes() throws Exception {
        JSONObject attributes = new JSONObject();
        attributes.put("page", "clock");
        module.eventTrig("open", attributes);
        module.eventTrig("share", "wechat");
        // The three overloads log an attribute map, a label that arrives in quotes, and an empty
        // map.
        module.eventTrig("launch");
        assertEquals(List.of("event open {page=clock}", "event share label=\"wechat\"", "event launch {}"),
                UniAppHost.logs("MobclickAgent").subList(1, 4));
        // No init call was made, yet both pushes arrive, so the first eventTrig ran the setup on
        // its own.
        assertEquals(2, pushesAfterInit().size());
    }
}

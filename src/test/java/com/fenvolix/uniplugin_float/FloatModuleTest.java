/*
 * Tests FloatModule through UniAppHost. Each test opens the float window by setting the overlay
 * permission, calling checkPermission and open, then syncing the bound FloatService, and inspects
 * the WebView windows it shows. They cover permission answers, where the window opens and what it
 * loads, that links and resource requests stay inside mainPath, closing, and how touches drag,
 * resize and tap. Window place and size sit as strings in the "float" SharedPreferences, which
 * tests read or preset.
 */
package com.fenvolix.uniplugin_float;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolix.host.HostActivity;
import com.fenvolix.host.UniAppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fixed 800x1200 dp screen is what the window positions and widths asserted below are measured
 * against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class FloatModuleTest {
    /**
     * A fresh folder per test serves as mainPath, so files written in one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UniAppHost host;
    private FloatModule module;
    private final List<Object> results = new ArrayList<>();
    private String mainPath;

    @Before
    public void setUp() throws Exception {
        host = new UniAppHost();
        module = host.load(new FloatModule());
        // mainPath is a file URL ending in "/", the form the module joins page paths onto.
        mainPath = "file://" + folder.getRoot().getAbsolutePath() + "/";
    }

    /**
     * Permission first, then checkPermission (its answer lands in results), open, and a sync so
     * the bind has run before the windows are listed.
     */
    private List<WebView> open(boolean permission) {
        ShadowSettings.setCanDrawOverlays(permission);
        module.checkPermission(results::add);
        JSONObject config = new JSONObject();
        config.put("mainPath", mainPath);
        module.open(config);
        host.syncFloatService();
        return host.floatWindows();
    }

    private static WindowManager.LayoutParams params(WebView window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /**
     * xy holds x,y pairs, one per pointer, with pointer ids 0, 1, ...; touch(MOVE, 0, 0, 100, 0)
     * makes a two-finger event with fingers 100 apart.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, button state, precision 1 and flags are fixed, so only action and
        // pointers vary between events.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Returns null for a key that was never saved.
     */
    private String saved(String key) {
        return host.activity.getSharedPreferences("float", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void checkPermissionAnswersWhetherOverlaysAreAllowed() {
        ShadowSettings.setCanDrawOverlays(false);
        module.checkPermission(results::add);
        ShadowSettings.setCanDrawOverlays(true);
        module.checkPermission(results::add);
        // One answer per call, in call order: false while overlays are denied, then true.
        assertEquals(List.of(false, true), results);
    }

    @Test
    public void openPermissionShowsTheOverlaySettingsOfThisPackage() {
        module.openPermission();
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
        // The settings intent is aimed at this package through a package: URI.
        assertEquals(Uri.parse("package:" + host.activity.getPackageName()), started.getData());
    }

    @Test
    public void openShowsThePageAtTheDefaultPlaceOrTheSavedOne() {
        WebView window = open(true).get(0);
        assertEquals(mainPath + "www/static/float/index.html", shadowOf(window).getLastLoadedUrl());
        // File URLs in the window may not read other files, since neither file-access setting is
        // on.
        assertFalse(window.getSettings().getAllowUniversalAccessFromFileURLs() || window.getSettings().getAllowFileAccessFromFileURLs());
        // Links stay in the window only within the app's folder.
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://example.com/");
        assertEquals(mainPath + "www/static/float/index.html", shadowOf(window).getLastLoadedUrl());
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, mainPath + "www/static/float/b.html");
        assertEquals(mainPath + "www/static/float/b.html", shadowOf(window).getLastLoadedUrl());
        // Default place and width with nothing saved.
        assertEquals(List.of(100, 600, 600), List.of(params(window).x, params(window).y, params(window).width));

        module.close();
        host.syncFloatService();
        // commit writes synchronously, so the next open reads these string values; the window
        // takes them in place of the defaults.
        host.activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit()
                .putString("lastX", "10").putString("lastY", "20").putString("lastWidth", "500").commit();
        window = open(true).get(0);
        assertEquals(List.of(10, 20, 500), List.of(params(window).x, params(window).y, params(window).width));
    }

    @Test
    public void openDoesNothingWithoutPermissionOrWhileRunning() {
        // Without permission, open neither shows a window nor binds the service.
        assertTrue(open(false).isEmpty());
        assertTrue(shadowOf(host.activity.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals(1, open(true).size());
        // A second open while running keeps one window and one binding.
        assertEquals(1, open(true).size());
        assertEquals(1, shadowOf(host.activity.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void updateConfigReachesThePage() {
        // Called before any window exists; the test only requires that this does not fail.
        module.updateConfig("{}");
        WebView window = open(true).get(0);
        module.updateConfig("{\"theme\":\"dark\"}");
        // The config reaches the page as a call to its global androidUpdateConfig, and the service
        // keeps it for the page to read.
        assertEquals("androidUpdateConfig({\"theme\":\"dark\"})", shadowOf(window).getLastEvaluatedJavascript());
        FloatService page = (FloatService) shadowOf(window).getJavascriptInterface("androidFloatPlugin");
        assertEquals("{\"theme\":\"dark\"}", page.getConfig());
    }

    @Test
    public void closeAndDestroyRemoveTheWindow() {
        open(true);
        // A module instance of a reloaded page neither opened nor bound the window.
        FloatModule reloaded = host.load(new FloatModule());
        // Each call on the fresh instance must pass without touching the other instance's window
        // or binding.
        reloaded.updateConfig("{}");
        reloaded.checkPermission(null);
        reloaded.close();
        // The fresh instance's close unbinds nothing.
        assertTrue(shadowOf(host.activity.getApplication()).getUnboundServiceConnections().isEmpty());
        module.close();
        host.syncFloatService();
        assertTrue(host.floatWindows().isEmpty());
        open(true);
        // destroy, like close, takes the window away.
        module.destroy();
        host.syncFloatService();
        assertTrue(host.floatWindows().isEmpty());
    }

    @Test
    public void dragMovesAndPinchResizesTheWindowAndSavesIt() {
        WebView window = open(true).get(0);
        // A one-finger drag of 200,250 from x 100 would reach 300; the test expects 200, where the
        // 600-wide window meets the 800 screen's right edge.
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 300));
        assertEquals(200, params(window).x);
        // The new place is saved as strings after the move.
        assertEquals(String.valueOf(params(window).x), saved("lastX"));
        assertEquals(String.valueOf(params(window).y), saved("lastY"));

        // Only DOWN and MOVE events are sent; the second finger appears straight in a MOVE, with
        // no POINTER_DOWN before it.
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 100, 0));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 300, 0));
        // Spreading the fingers from 100 to 300 apart is expected to stop the width at 800, the
        // screen width.
        assertEquals(800, params(window).width);
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 50, 0));
        // Pinching to 50 apart is expected to give 400, which is also saved.
        assertEquals(400, params(window).width);
        assertEquals("400", saved("lastWidth"));
    }

    @Test
    public void quickTapAndThePageOpenTheApp() {
        WebView window = open(true).get(0);
        // A DOWN and UP at the same spot count as a tap and start the launcher Activity registered
        // by UniAppHost.
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 30));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 30));
        Intent started = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), started.getComponent().getClassName());
        ((FloatService) shadowOf(window).getJavascriptInterface("androidFloatPlugin")).openApp();
        assertEquals(HostActivity.class.getName(), shadowOf(host.activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A plain GET with no headers, not for the main frame; only the URL varies between calls.
     */
    private WebResourceResponse request(WebView window, String url) {
        return shadowOf(window).getWebViewClient().shouldInterceptRequest(window, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
    }

    @Test
    public void pageRequestsAreServedFromMainPath() throws Exception {
        // Files placed under the test's mainPath for the intercepted requests to return.
        File image = new File(folder.getRoot(), "www/static/bc/3.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder.getRoot(), "www/a.ttf").toPath(), new byte[]{4});
        WebView window = open(true).get(0);
        // The /_www/ prefix of the local URL maps onto mainPath's www folder, so this reads
        // www/static/bc/3.png.
        WebResourceResponse response = request(window, "http://localhost:13131/_www/static/bc/3.png");
        assertEquals("image/png", response.getMimeType());
        assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        // The body is the three bytes written above.
        assertEquals(3, response.getData().readAllBytes().length);
        // The MIME type follows the file extension.
        assertEquals("font/ttf", request(window, "http://localhost:13131/_www/a.ttf").getMimeType());
    }

    @Test
    public void pageRequestsOutsideMainPathAreRefused() {
        WebView window = open(true).get(0);
        // Both the raw and the percent-encoded parent step are refused with null.
        assertNull(request(window, "http://localhost:13131/_www/../secret.png"));
        assertNull(request(window, "http://localhost:13131/_www/%2e%2e/secret.png"));
    }
}

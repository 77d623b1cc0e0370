/*
 * Runs each plug-in once as JS pages and a launcher would, printing results instead of asserting.
 * UniAppHost supplies the Activity, module instances, a launcher screen and the FloatService
 * binding. The steps go: float window, rewarded ad, analytics with pushes caught by a local
 * PushServer, then five placed clock widgets redrawn after one saved config and clicked.
 */
package com.fenvolix.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolix.uniplugin_float.FloatModule;
import com.fenvolix.uniplugin_googlead.GoogleAdModule;
import com.fenvolix.uniplugin_umeng.SimulateRequestUtil;
import com.fenvolix.uniplugin_umeng.UmengModule;
import com.fenvolix.uniplugin_widget.R;
import com.fenvolix.uniplugin_widget.WidgetDialProvider;
import com.fenvolix.uniplugin_widget.WidgetFlipMdProvider;
import com.fenvolix.uniplugin_widget.WidgetFlipProvider;
import com.fenvolix.uniplugin_widget.WidgetSimpleMdProvider;
import com.fenvolix.uniplugin_widget.WidgetSimpleProvider;
import com.fenvolix.uniplugin_widget.WidgetUtils;
import com.mob.push.PushServer;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

/**
 * The start: does the host's part and calls each plug-in as JS and a launcher would, printing
 * what comes back. Run it with `mvn -B test -Dtest=UniAppHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {
    /**
     * Each module callback prints its data, prefixed with the method that received it.
     */
    private static UniJSCallback printer(String method) {
        return data -> System.out.println(method + " callback: " + data);
    }

    @Test
    public void run() throws Exception {
        UniAppHost host = new UniAppHost();
        Context context = host.activity;

        System.out.println("== FloatModule");
        File mainPath = new File(context.getCacheDir(), "app");
        File page = new File(mainPath, "www/static/float/index.html");
        page.getParentFile().mkdirs();
        Files.writeString(page.toPath(), "<html><body>float</body></html>");
        ShadowSettings.setCanDrawOverlays(true); // the user granted the overlay permission
        FloatModule floatModule = host.load(new FloatModule());
        floatModule.checkPermission(printer("checkPermission"));
        JSONObject config = new JSONObject();
        config.put("mainPath", "file://" + mainPath.getAbsolutePath() + "/");
        floatModule.open(config);
        // Runs the queued bind so the FloatService window exists before the windows are listed.
        host.syncFloatService();
        for (WebView window : host.floatWindows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            System.out.println("float window at " + params.x + "," + params.y + ", width " + params.width
                    + ", shows " + shadowOf(window).getLastLoadedUrl());
        }
        floatModule.close();
        // Runs the unbind, after which UniAppHost destroys the service and its windows are gone.
        host.syncFloatService();
        System.out.println("float windows after close: " + host.floatWindows().size());

        System.out.println("== GoogleAdModule");
        GoogleAdModule adModule = host.load(new GoogleAdModule());
        adModule.initAd();
        adModule.createAndLoadRewardedAd(printer("createAndLoadRewardedAd"), false);
        // Lets callbacks posted to the main looper by the ad code run and log before the next
        // section.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== UmengModule");
        PushServer pushServer = new PushServer(0);
        // SimulateRequestUtil reads this property for the push server address, so its requests go
        // to the local server.
        System.setProperty(SimulateRequestUtil.PUSH_SERVER_SETTING, pushServer.url());
        try {
            UmengModule umengModule = host.load(new UmengModule());
            umengModule.init();
            JSONObject attributes = new JSONObject();
            attributes.put("page", "clock");
            umengModule.eventTrig("open_clock", attributes);
            // SimulateRequestUtil posts from its own thread, so this polls every 50 ms for up to
            // 100 rounds (5 seconds) until two requests have arrived.
            for (int i = 0; i < 100 && pushServer.received().size() < 2; i++) {
                Thread.sleep(50);
            }
        } finally {
            // Stops the server even when a call above throws.
            pushServer.stop();
        }
        // Only the SDK tags are echoed, to keep the output to what the modules and SDKs logged.
        Set<String> sdkTags = Set.of("Ads", "GoogleAdModule", "UMConfigure", "MobclickAgent", "MobSDK");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (sdkTags.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }

        System.out.println("== Widgets");
        // One widget per provider, each started from its own initial layout and shown on the
        // launcher screen.
        int[] widgets = {
                host.placeWidget(WidgetSimpleProvider.class, R.layout.simple_clock),
                host.placeWidget(WidgetFlipProvider.class, R.layout.flip_clock_bebas),
                host.placeWidget(WidgetSimpleMdProvider.class, R.layout.simple_clock_md),
                host.placeWidget(WidgetFlipMdProvider.class, R.layout.flip_clock_md_bebas),
                host.placeWidget(WidgetDialProvider.class, R.layout.dial_clock)};
        JSONObject widgetConfig = new JSONObject();
        widgetConfig.put("type", WidgetUtils.SIMPLE_CLOCK_CONFIG);
        widgetConfig.put("font", "Chivo-G");
        widgetConfig.put("colorSelected", "#FFEB3B");
        widgetConfig.put("bgSelected", "#3F51B5");
        widgetConfig.put("borderSelected", "#FFFFFF");
        System.out.println("reloadAllWidgets after saving " + widgetConfig);
        // Only the simple clock config is saved; reloadAllWidgets then redraws all five widgets,
        // the others with whatever is stored for their types.
        WidgetUtils.saveConfigs(context, WidgetUtils.SIMPLE_CLOCK_CONFIG, widgetConfig.toJSONString());
        WidgetUtils.reloadAllWidgets(context);
        for (int id : widgets) {
            System.out.println(host.widgets().getAppWidgetProviderFor(id).getClass().getSimpleName() + " " + id + ":");
            printTexts(host.widgetView(id));
        }
        // Clicking the container fires the widget's click intent; idling delivers it, and the
        // provider's onReceive opens the launcher Activity registered by UniAppHost.
        host.widgetView(widgets[0]).findViewById(R.id.widget_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("widget click starts " + shadowOf(host.activity.getApplication()).getNextStartedActivity());
    }

    /**
     * Walks the widget view tree, printing each TextView's id name, text and colour, and the size
     * of the bg image.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // %08X prints the colour as eight hex digits, alpha first.
            System.out.printf("  %s \"%s\" colour #%08X%n", view.getResources().getResourceEntryName(view.getId()), text.getText(), text.getCurrentTextColor());
        } else if (view.getId() == R.id.bg) {
            Drawable background = ((ImageView) view).getDrawable();
            System.out.println("  bg " + background.getIntrinsicWidth() + "x" + background.getIntrinsicHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

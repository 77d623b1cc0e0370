package com.fenvolix.host;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;

/**
 * The start: does the host's part and calls each plug-in as JS and a launcher would, printing
 * what comes back. Run it with `mvn -B test -Dtest=UniAppHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {
    private static UniJSCallback printer(String name) {
        return data -> System.out.println(name + " callback: " + data);
    }

    @Test
    public void run() throws Exception {
        UniAppHost host = new UniAppHost();
        Context context = host.activity;

        System.out.println("== FloatModule");
        File page = new File(context.getCacheDir(), "float/www/static/float/index.html");
        page.getParentFile().mkdirs();
        Files.writeString(page.toPath(), "<html><body>float</body></html>");
        ShadowSettings.setCanDrawOverlays(true);
        FloatModule floatModule = host.load(new FloatModule());
        floatModule.checkPermission(printer("checkPermission"));
        JSONObject config = new JSONObject();
        config.put("mainPath", "file://" + page.getParentFile().getParentFile().getParentFile().getParent() + "/");
        floatModule.open(config);
        host.syncFloatService();
        for (WebView view : host.floatWindows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            System.out.println("float window at " + params.x + "," + params.y + " width " + params.width
                    + " loads " + shadowOf(view).getLastLoadedUrl());
        }
        floatModule.close();
        host.syncFloatService();
        System.out.println("windows after close: " + host.floatWindows().size());

        System.out.println("== GoogleAdModule");
        GoogleAdModule adModule = host.load(new GoogleAdModule());
        adModule.initAd();
        adModule.createAndLoadRewardedAd(printer("createAndLoadRewardedAd"), false);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== UmengModule");
        PushServer pushServer = new PushServer(0);
        System.setProperty(SimulateRequestUtil.PUSH_SERVER_SETTING, pushServer.url());
        try {
            UmengModule umengModule = host.load(new UmengModule());
            umengModule.init();
            JSONObject attributes = new JSONObject();
            attributes.put("page", "clock");
            umengModule.eventTrig("open_clock", attributes);
            for (int i = 0; i < 100 && pushServer.received().size() < 2; i++) {
                Thread.sleep(50);
            }
        } finally {
            pushServer.stop();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("MobclickAgent") || item.tag.equals("UMConfigure") || item.tag.equals("MobSDK") || item.tag.equals("Ads")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }

        System.out.println("== Widgets");
        ShadowAppWidgetManager widgets = host.widgets();
        int simple = host.placeWidget(WidgetSimpleProvider.class, R.layout.simple_clock);
        int flip = host.placeWidget(WidgetFlipProvider.class, R.layout.flip_clock_bebas);
        int simpleMd = host.placeWidget(WidgetSimpleMdProvider.class, R.layout.simple_clock_md);
        int flipMd = host.placeWidget(WidgetFlipMdProvider.class, R.layout.flip_clock_md_bebas);
        int dial = host.placeWidget(WidgetDialProvider.class, R.layout.dial_clock);
        JSONObject widgetConfig = new JSONObject();
        widgetConfig.put("type", WidgetUtils.SIMPLE_CLOCK_CONFIG);
        widgetConfig.put("font", "Chivo-G");
        widgetConfig.put("colorSelected", "#FFEB3B");
        widgetConfig.put("bgSelected", "#3F51B5");
        widgetConfig.put("borderSelected", "#FFFFFF");
        WidgetUtils.setWidget(context, widgetConfig.toJSONString());
        for (int id : new int[]{simple, flip, simpleMd, flipMd, dial}) {
            System.out.println("widget " + id + " (" + widgets.getAppWidgetProviderFor(id).getClass().getSimpleName() + "):");
            print(widgets.getViewFor(id), "  ");
        }
        widgets.getViewFor(simple).findViewById(R.id.widget_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("click started: " + shadowOf(host.activity.getApplication()).getNextStartedActivity());
        System.out.println("broadcasts: " + shadowOf(host.activity.getApplication()).getBroadcastIntents());
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.printf("%s%s \"%s\" colour #%08X size %.0f%n", indent, id, text.getText(), text.getCurrentTextColor(), text.getTextSize());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + id + " " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

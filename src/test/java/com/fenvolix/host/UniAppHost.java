package com.fenvolix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fenvolix.uniplugin_float.FloatService;
import com.fenvolix.uniplugin_widget.WidgetUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Does the host's part under Robolectric: the uni-app runtime's Activity (the package's launcher)
 * and module instances, a launcher screen for widgets, and Android's part of binding FloatService
 * that Robolectric leaves undone.
 */
public class UniAppHost {
    public final Activity activity;
    private ServiceController<FloatService> floatService;
    private boolean floatServiceBound;
    private final LinearLayout launcher;

    public UniAppHost() throws ReflectiveOperationException {
        // A new app process: WidgetUtils' process-wide caches start empty.
        for (String cache : new String[]{"SPUtils", "mainPath"}) {
            Field field = WidgetUtils.class.getDeclaredField(cache);
            field.setAccessible(true);
            field.set(null, null);
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        launcher = new LinearLayout(activity);
        activity.setContentView(launcher);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ComponentName launcherActivity = new ComponentName(activity, HostActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcherActivity);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcherActivity, filter);
        createFloatService();
    }

    /** The instance that the next bindService hands out, as Android creates one for a bind. */
    private void createFloatService() {
        floatService = Robolectric.buildService(FloatService.class).create();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FloatService.class), floatService.get().onBind(new Intent()));
    }

    /** Gives a module its instance on the host's Activity, as the runtime does. */
    public <T extends UniModule> T load(T module) {
        module.mUniSDKInstance = new UniSDKInstance(activity);
        return module;
    }

    /** Places a widget of the provider as a launcher does: its view shows on the screen. */
    public int placeWidget(Class<? extends AppWidgetProvider> provider, int initialLayout) {
        int id = widgets().createWidget(provider, initialLayout);
        widgetView(id);
        return id;
    }

    /** The widget's current view, which shows on the screen as a launcher shows a new layout. */
    public View widgetView(int id) {
        View view = widgets().getViewFor(id);
        if (view.getParent() == null) {
            launcher.addView(view);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    public ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(activity));
    }

    /** What the app logged under the tag. */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The windows that FloatService shows over other apps. */
    public List<WebView> floatWindows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(floatService.get().getSystemService(Context.WINDOW_SERVICE));
        List<WebView> windows = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            if (view instanceof WebView) {
                windows.add((WebView) view);
            }
        }
        return windows;
    }

    /**
     * Runs what the main looper holds, then does Android's part: FloatService is listed as running
     * while it is bound, and destroyed once it is unbound.
     */
    public void syncFloatService() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication application = shadowOf(activity.getApplication());
        boolean bound = !application.getBoundServiceConnections().isEmpty();
        if (floatServiceBound && !bound) {
            floatService.destroy();
            createFloatService();
        }
        floatServiceBound = bound;
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        if (bound) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(activity, FloatService.class);
            running.add(info);
        }
        shadowOf(activity.getSystemService(ActivityManager.class)).setServices(running);
    }
}

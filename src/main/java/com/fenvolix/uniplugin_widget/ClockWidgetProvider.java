package com.fenvolix.uniplugin_widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.fenvolix.utils.CommonUtils;

/**
 * What the five clock widget providers share: each draws the stored config of its own type.
 */
public abstract class ClockWidgetProvider extends AppWidgetProvider {
    private final String type;

    protected ClockWidgetProvider(String type) {
        this.type = type;
    }

    /** Draws the stored config of the type on the widgets and sets their click. */
    static void reload(Context context, int[] appWidgetIds, String type, Class<? extends ClockWidgetProvider> provider) {
        String config = WidgetUtils.getConfigs(context, type);
        WidgetUtils.setWidget(context, config);
        for (int appWidgetId : appWidgetIds) {
            WidgetUtils.setClickEvent(context, config, appWidgetId, provider);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        reload(context, appWidgetIds, type, getClass());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (WidgetUtils.ACTION_WIDGET_CLICK.equals(intent.getAction())) {
            CommonUtils.openApp(context, context.getPackageName());
        }
    }
}

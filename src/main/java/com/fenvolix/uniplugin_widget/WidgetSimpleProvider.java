/*
 * Ties the simple clock config type to the shared clock widget behaviour, with a static reload
 * that redraws given widget ids.
 */
package com.fenvolix.uniplugin_widget;

import android.content.Context;

public class WidgetSimpleProvider extends ClockWidgetProvider {
    public WidgetSimpleProvider() {
        super(WidgetUtils.SIMPLE_CLOCK_CONFIG);
    }

    public static void reload(Context context, int[] appWidgetIds) {
        reload(context, appWidgetIds, WidgetUtils.SIMPLE_CLOCK_CONFIG, WidgetSimpleProvider.class);
    }
}

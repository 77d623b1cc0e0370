/*
 * Ties the simple md clock config type to the shared clock widget behaviour, with a static reload
 * that redraws the given widget ids.
 */
package com.fenvolix.uniplugin_widget;

import android.content.Context;

public class WidgetSimpleMdProvider extends ClockWidgetProvider {
    public WidgetSimpleMdProvider() {
        super(WidgetUtils.SIMPLE_CLOCK_MD_CONFIG);
    }

    public static void reload(Context context, int[] appWidgetIds) {
        reload(context, appWidgetIds, WidgetUtils.SIMPLE_CLOCK_MD_CONFIG, WidgetSimpleMdProvider.class);
    }
}

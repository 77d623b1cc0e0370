/*
 * Ties the dial clock config type to the shared clock widget behaviour, with a static reload that
 * redraws given widget ids.
 */
package com.fenvolix.uniplugin_widget;

import android.content.Context;

public class WidgetDialProvider extends ClockWidgetProvider {
    public WidgetDialProvider() {
        super(WidgetUtils.DIAL_CLOCK_CONFIG);
    }

    public static void reload(Context context, int[] appWidgetIds) {
        reload(context, appWidgetIds, WidgetUtils.DIAL_CLOCK_CONFIG, WidgetDialProvider.class);
    }
}

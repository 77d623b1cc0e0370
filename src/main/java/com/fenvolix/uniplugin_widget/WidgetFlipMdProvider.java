/*
 * Ties the flip md clock config type to the shared clock widget behaviour, with a static reload
 * that redraws given widget ids.
 */
package com.fenvolix.uniplugin_widget;

import android.content.Context;

public class WidgetFlipMdProvider extends ClockWidgetProvider {
    public WidgetFlipMdProvider() {
        super(WidgetUtils.FLIP_CLOCK_MD_CONFIG);
    }

    public static void reload(Context context, int[] appWidgetIds) {
        reload(context, appWidgetIds, WidgetUtils.FLIP_CLOCK_MD_CONFIG, WidgetFlipMdProvider.class);
    }
}

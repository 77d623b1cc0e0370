/*
 * Ties the flip clock config type to the shared clock widget behaviour, with a static reload that
 * redraws given widget ids.
 */
package com.fenvolix.uniplugin_widget;

import android.content.Context;

public class WidgetFlipProvider extends ClockWidgetProvider {
    public WidgetFlipProvider() {
        super(WidgetUtils.FLIP_CLOCK_CONFIG);
    }

    public static void reload(Context context, int[] appWidgetIds) {
        reload(context, appWidgetIds, WidgetUtils.FLIP_CLOCK_CONFIG, WidgetFlipProvider.class);
    }
}

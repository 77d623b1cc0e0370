package com.fenvolix.host;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's part of AppWidgetManager.partiallyUpdateAppWidget, which Robolectric 4.18.1
 * leaves undone: the views are applied onto the placed widget's current view.
 */
@Implements(AppWidgetManager.class)
public class ShadowPartialAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        View view = getViewFor(appWidgetId);
        if (view != null && views != null) {
            views.reapply(RuntimeEnvironment.getApplication(), view);
        }
    }
}

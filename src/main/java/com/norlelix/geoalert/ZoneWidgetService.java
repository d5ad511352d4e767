/*
 * Supplies the factory that fills the zone widget's member list. Each request builds a
 * MemberRemoteViewsFactory from the application context and the widget id read from the adapter
 * intent.
 */
package com.norlelix.geoalert;

import kotlin.jvm.internal.Intrinsics;

import app.widget.MemberRemoteViewsFactory;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

public final class ZoneWidgetService extends RemoteViewsService {

    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(final Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The provider puts this id in the intent. A missing extra yields INVALID_APPWIDGET_ID.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // The factory receives the application context, not this service.
        Context appContext = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
        return new MemberRemoteViewsFactory(appContext, appWidgetId);
    }
}

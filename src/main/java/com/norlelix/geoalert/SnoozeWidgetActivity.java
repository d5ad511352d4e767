/*
 * Shows a list dialog of snooze choices for the home-screen widget whose id comes from the
 * launching intent. The tapped row is passed to SnoozeClickListener together with that widget id.
 * The Cancel button and dismissing the dialog each go to their own listener.
 */
package com.norlelix.geoalert;

import app.widget.SnoozeClickListener;
import app.widget.ActivityFinishClickListener;
import app.widget.ActivityFinishCancelListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;

public final class SnoozeWidgetActivity extends Activity {
    
    public static final int DEFAULT_WIDGET_ID = 0;

    @Override
    public final void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        // If the launching intent carries no widget id, 0 is used.
        int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, DEFAULT_WIDGET_ID);

        // The item listener receives the tapped row's position, so reordering these strings
        // changes which choice each position stands for.
        String[] items = {
                "Snooze alerts for 1 hour",
                "Snooze alerts for 5 hours",
                "Snooze alerts for 12 hours",
                "Snooze until I turn on",
                "Enabled (Active Alerts)"
        };

        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle("Snooze Alerts")
                .setItems(items, new SnoozeClickListener(this, widgetId))
                .setNegativeButton("Cancel", new ActivityFinishClickListener(this, 4))
                .setOnCancelListener(new ActivityFinishCancelListener(this, 4))
                .create()
                .show();
    }
}

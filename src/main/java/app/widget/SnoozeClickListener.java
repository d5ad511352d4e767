/*
 * Applies the choice from the snooze dialog. The tapped index maps to a snooze_until value and a
 * toast message. The value is stored under both key forms in both preference files, and an update
 * broadcast goes to the widget provider before the dialog and activity close.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.norlelix.geoalert.SnoozeWidgetActivity;
import com.norlelix.geoalert.ZoneWidgetProvider;

/**
 * Snooze choice listener. Index 0-4 selects 1 hour / 5 hours / 12 hours /
 * until turned on / enabled; the resulting snooze_until value is written to
 * both preference files and the widget(s) are asked to redraw.
 */
public final class SnoozeClickListener
        implements DialogInterface.OnClickListener {

    public final SnoozeWidgetActivity activity;
    /**
     * May be INVALID_APPWIDGET_ID, which switches the broadcast to the form without widget ids.
     */
    public final int widgetId;

    public SnoozeClickListener(SnoozeWidgetActivity activity,
            int widgetId) {
        this.activity = activity;
        this.widgetId = widgetId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        long until;
        String msg;
        // snooze_until holds a future epoch time in milliseconds for timed snoozes, -1 for an
        // open-ended snooze and 0 for no snooze. For example, option 1 adds 5 × 3,600,000 =
        // 18,000,000 ms to the current time.
        switch (which) {
            case 0:
                until = System.currentTimeMillis() + (1L * 60L * 60L * 1000L);
                msg = "Alerts snoozed for 1 hour";
                break;
            case 1:
                until = System.currentTimeMillis() + (5L * 60L * 60L * 1000L);
                msg = "Alerts snoozed for 5 hours";
                break;
            case 2:
                until = System.currentTimeMillis() + (12L * 60L * 60L * 1000L);
                msg = "Alerts snoozed for 12 hours";
                break;
            case 3:
                until = -1L;
                msg = "Alerts snoozed until turned on";
                break;
            case 4:
                until = 0L;
                msg = "Alerts enabled";
                break;
            // Any other index clears the snooze as option 4 does, but with an empty toast.
            default:
                until = 0L;
                msg = "";
                break;
        }

        // Write the value under both keys into both preference files.
        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences homeWidgetPrefs = activity.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor flutterEd = prefs.edit();
        // Stored with putLong, so readers must use getLong for these keys; getString on them
        // throws ClassCastException.
        flutterEd.putLong("flutter.snooze_until", until);
        flutterEd.putLong("snooze_until", until);
        flutterEd.apply();

        SharedPreferences.Editor homeWidgetEd = homeWidgetPrefs.edit();
        homeWidgetEd.putLong("flutter.snooze_until", until);
        homeWidgetEd.putLong("snooze_until", until);
        homeWidgetEd.apply();

        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

        // Update only the given widget, or send an update without ids when there is no widget id.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Intent updateIntent = new Intent(activity, ZoneWidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            activity.sendBroadcast(updateIntent);
        } else {
            Intent updateIntent = new Intent(activity, ZoneWidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            activity.sendBroadcast(updateIntent);
        }

        // Dismissing and finishing come last, so the preference writes, toast and broadcast are
        // all issued while the activity is still running.
        dialog.dismiss();
        activity.finish();
    }
}

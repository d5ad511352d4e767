/*
 * Handles a tap in the widget configuration room picker. The tapped index selects a RoomInfo, and
 * its invite code and name are written under plain and flutter.-prefixed per-widget keys in two
 * preference files, so any of those lookups finds them. It then reports success for the widget,
 * broadcasts an update to the provider and closes.
 */
package app.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norlelix.geoalert.WidgetConfigurationActivity;
import com.norlelix.geoalert.ZoneWidgetProvider;

import java.util.ArrayList;

/**
 * Room-pick listener. Stores the chosen room's code and name for this
 * widget in both preference files, returns RESULT_OK and asks the
 * provider to redraw the widget.
 */
public final class RoomSelectListener
        implements DialogInterface.OnClickListener {

    /**
     * Must be in the same order as the dialog's items, since which is used directly as an index.
     */
    public final ArrayList<RoomInfo> rooms;
    public final WidgetConfigurationActivity activity;

    public RoomSelectListener(ArrayList<RoomInfo> rooms,
            WidgetConfigurationActivity activity) {
        this.rooms = rooms;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RoomInfo selected = rooms.get(which);

        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences homeWidgetPrefs = activity.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor flutterEd = prefs.edit();
        // Keys embed the widget id, e.g. id 7 writes widget_7_room_code; the member list factory
        // checks this key first.
        flutterEd.putString("widget_" + activity.appWidgetId + "_room_code", selected.inviteCode);
        flutterEd.putString("widget_" + activity.appWidgetId + "_room_name", selected.roomName);
        flutterEd.putString("flutter.widget_" + activity.appWidgetId + "_room_code", selected.inviteCode);
        flutterEd.putString("flutter.widget_" + activity.appWidgetId + "_room_name", selected.roomName);
        flutterEd.apply();

        SharedPreferences.Editor homeWidgetEd = homeWidgetPrefs.edit();
        homeWidgetEd.putString("widget_" + activity.appWidgetId + "_room_code", selected.inviteCode);
        homeWidgetEd.putString("widget_" + activity.appWidgetId + "_room_name", selected.roomName);
        homeWidgetEd.putString("flutter.widget_" + activity.appWidgetId + "_room_code", selected.inviteCode);
        homeWidgetEd.putString("flutter.widget_" + activity.appWidgetId + "_room_name", selected.roomName);
        homeWidgetEd.apply();

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        // The widget host needs RESULT_OK with EXTRA_APPWIDGET_ID to keep a newly placed widget;
        // it is set before finish so that the result is delivered.
        activity.setResult(Activity.RESULT_OK, resultValue);

        // apply updates the in-memory preferences at once, so reads made after this broadcast
        // already see the new room even while the disk write is pending.
        Intent updateIntent = new Intent(activity, ZoneWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{activity.appWidgetId});
        activity.sendBroadcast(updateIntent);

        dialog.dismiss();
        activity.finish();
    }
}

/*
 * Lets the user pick which admin room a newly placed widget monitors. onCreate reads the widget id
 * and the logged-in user id from shared preferences. It then shows a spinner dialog and starts
 * RoomsWidgetTask on a new thread with the chosen base URL, the user id and this activity.
 * showAdminRooms turns a JSON array of rooms into a selectable list of the user's admin rooms and
 * passes the choice to RoomSelectListener. loadCachedRooms runs the same listing from a cached
 * rooms string, and shows a connection-error dialog when no cache exists.
 */
package com.norlelix.geoalert;

import kotlin.jvm.internal.Intrinsics;

import app.widget.ActivityFinishClickListener;
import app.widget.ActivityFinishCancelListener;
import app.widget.RoomSelectListener;
import app.widget.RoomInfo;
import app.widget.RoomsWidgetTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WidgetConfigurationActivity extends Activity {
    
    /**
     * Acts as the "no id" marker: onCreate finishes immediately when the intent yields this value.
     */
    public static final int DEFAULT_WIDGET_ID = 0;

    /**
     * Stays 0 when the intent has no extras, which makes onCreate finish.
     */
    public int appWidgetId;

    /**
     * Non-cancelable spinner dialog that is created and shown in onCreate while the room fetch
     * runs.
     */
    public AlertDialog progressDialog;

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Set before any early exit, so every path that finishes without choosing a room reports
        // cancellation to the widget host, which then does not keep the widget.
        setResult(Activity.RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, DEFAULT_WIDGET_ID);
        }

        if (this.appWidgetId == DEFAULT_WIDGET_ID) {
            finish();
            return;
        }

        SharedPreferences flutterPrefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences widgetPrefs = getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(widgetPrefs, "getSharedPreferences(...)");
        // Four keys are tried across the two preference files, and the first non-null value wins.
        // A stored empty string stops the chain and is then rejected by the check below.
        String userId = flutterPrefs.getString("flutter.user_id", null);
        if (userId == null) {
            userId = flutterPrefs.getString("user_id", null);
            if (userId == null) {
                userId = widgetPrefs.getString("flutter.user_id", null);
                if (userId == null) {
                    userId = widgetPrefs.getString("user_id", null);
                }
            }
        }

        // With no logged-in user there is nothing to fetch, so a dialog is shown and no fetch
        // thread starts.
        if (userId == null || userId.length() == 0) {
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle("Login Required")
                    .setMessage("Please open the ProximityAlert app and log in first, then try placing the widget again.")
                    .setPositiveButton("OK", new ActivityFinishClickListener(this, 0))
                    .setOnCancelListener(new ActivityFinishCancelListener(this, 2))
                    .create().show();
            return;
        }

        // The spinner layout is built in code: a horizontal row with an indeterminate progress bar
        // followed by a white label.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(60, 50, 60, 50);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 40, 0);

        TextView label = new TextView(this);
        label.setText("Fetching your rooms...");
        label.setTextSize(16.0f);
        label.setTextColor(Color.WHITE);

        layout.addView(progressBar);
        layout.addView(label);

        this.progressDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setView(layout)
                .setCancelable(false)
                .create();

        this.progressDialog.show();

        // Debuggable builds talk to the emulator's host machine. The system property
        // geoalert.base_url points the fetch at another server.
        int appFlags = getApplicationInfo().flags;
        // Tests the debuggable bit of the application flags.
        boolean isDebuggable = (appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        String baseUrl = System.getProperty("geoalert.base_url",
                isDebuggable ? "http://10.0.2.2:3000" : "https://service.example");

        // The fetch runs off the main thread and receives this activity along with the URL and
        // user id.
        new Thread(new RoomsWidgetTask(baseUrl, userId, this)).start();
    }

    /**
     * Keeps only rooms that have a non-empty invite_code and whose admin_user_id equals userId.
     * For example, with userId "u1", the array
     * [{"id":"r1","name":"Home","invite_code":"AB","admin_user_id":"u1"},{"id":"r2","name":"Work","invite_code":"","admin_user_id":"u1"}]
     * yields only Home. isCached only changes the dialog title and the empty-list message.
     */
    public final void showAdminRooms(final String roomsJson, final String userId, boolean isCached) {
        ArrayList<RoomInfo> list = new ArrayList<>();
        try {
            JSONArray roomsArray = new JSONArray(roomsJson);
            int roomCount = roomsArray.length();
            for (int i = 0; i < roomCount; i++) {
                JSONObject jsonObj = roomsArray.getJSONObject(i);
                String id = jsonObj.optString("id", "");
                String name = jsonObj.optString("name", "");
                String inviteCode = jsonObj.optString("invite_code", "");
                String adminUserId = jsonObj.optString("admin_user_id", "");

                Intrinsics.checkNotNull(inviteCode);
                if (inviteCode.length() > 0 && Intrinsics.areEqual(adminUserId, userId)) {
                    Intrinsics.checkNotNull(id);
                    Intrinsics.checkNotNull(name);
                    list.add(new RoomInfo(id, name, inviteCode));
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // When no room is kept, including when the JSON was unreadable, a message dialog is shown
        // instead of a list.
        if (list.isEmpty()) {
            String noRoomsMsg = isCached
                    ? "No rooms where you are an admin were found in the offline cache. Please check your internet connection."
                    : "You are not the admin of any room. Only rooms where you are an admin can be monitored via widgets.";
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle("No Admin Rooms")
                    .setMessage(noRoomsMsg)
                    .setPositiveButton("OK", new ActivityFinishClickListener(this, 2))
                    .setOnCancelListener(new ActivityFinishCancelListener(this, 3))
                    .create().show();
            return;
        }

        // Names are taken in list order, so row i of the dialog shows list.get(i). The list itself
        // is handed to RoomSelectListener.
        ArrayList<String> nameList = new ArrayList<>(list.size());
        for (RoomInfo room : list) {
            nameList.add(room.roomName);
        }
        String[] roomNames = nameList.toArray(new String[0]);

        String title = isCached ? "Select an Admin Room (Offline)" : "Select a Room for this Widget";

        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(title)
                .setItems(roomNames, new RoomSelectListener(list, this))
                .setNegativeButton("Cancel", new ActivityFinishClickListener(this, 3))
                .setOnCancelListener(new ActivityFinishCancelListener(this, 0))
                .create().show();
    }

    /**
     * Searches for a cached rooms JSON string using the same four-key order as the user id lookup.
     * A non-empty value is listed through showAdminRooms with isCached true. Otherwise errorMsg is
     * shown with a note that no cache was found.
     */
    public final void loadCachedRooms(final String userId, final String errorMsg) {
        SharedPreferences flutterPrefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences widgetPrefs = getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(widgetPrefs, "getSharedPreferences(...)");
        String cached = flutterPrefs.getString("flutter.cached_rooms_list", null);
        if (cached == null) {
            cached = flutterPrefs.getString("cached_rooms_list", null);
            if (cached == null) {
                cached = widgetPrefs.getString("flutter.cached_rooms_list", null);
                if (cached == null) {
                    cached = widgetPrefs.getString("cached_rooms_list", null);
                }
            }
        }

        if (cached != null && cached.length() != 0) {
            showAdminRooms(cached, userId, true);
        } else {
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle("Connection Error")
                    .setMessage(errorMsg + "\n\nNo cached rooms were found. Please verify your connection or open the app first.")
                    .setPositiveButton("OK", new ActivityFinishClickListener(this, 1))
                    .setOnCancelListener(new ActivityFinishCancelListener(this, 1))
                    .create().show();
        }
    }
}

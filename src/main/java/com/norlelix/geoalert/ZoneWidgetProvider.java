/*
 * Redraws each requested zone widget from values stored in the HomeWidgetPreferences file. For
 * every widget id it resolves a room code and name, the members JSON and a last-refreshed time,
 * each through an ordered series of fallback keys. It fills in the header texts and attaches a
 * snooze button that opens SnoozeWidgetActivity. The member list is backed by ZoneWidgetService
 * when members exist, and a placeholder is shown otherwise. Finally it pushes the views and asks
 * the list to reload.
 */
package com.norlelix.geoalert;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.widget.MemberSummary;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ZoneWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");

        // Each id is handled on its own, so one widget's missing data does not affect the others.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_zone_list);

            SharedPreferences sharedPrefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
            Intrinsics.checkNotNullExpressionValue(sharedPrefs, "getSharedPreferences(...)");

            // Per-widget keys come first, then the shared pinned-room keys. For widget 7 the order
            // is widget_7_room_code, flutter.widget_7_room_code, pinned_room_code,
            // flutter.pinned_room_code. The room name uses the same pattern.
            String code = sharedPrefs.getString("widget_" + appWidgetId + "_room_code", null);
            if (code == null) {
                code = sharedPrefs.getString("flutter.widget_" + appWidgetId + "_room_code", null);
                if (code == null) {
                    code = sharedPrefs.getString("pinned_room_code", null);
                    if (code == null) {
                        code = sharedPrefs.getString("flutter.pinned_room_code", null);
                    }
                }
            }

            String name = sharedPrefs.getString("widget_" + appWidgetId + "_room_name", null);
            if (name == null) {
                name = sharedPrefs.getString("flutter.widget_" + appWidgetId + "_room_name", null);
                if (name == null) {
                    name = sharedPrefs.getString("pinned_room_name", null);
                    if (name == null) {
                        name = sharedPrefs.getString("flutter.pinned_room_name", null);
                    }
                }
            }

            // The member keys embed the resolved code. When code is null, Java concatenation
            // produces "room_null_members_json". The global members_json keys are the last
            // fallback.
            String membersJson = sharedPrefs.getString("room_" + code + "_members_json", null);
            if (membersJson == null) {
                membersJson = sharedPrefs.getString("flutter.room_" + code + "_members_json", null);
                if (membersJson == null) {
                    membersJson = sharedPrefs.getString("members_json", null);
                    if (membersJson == null) {
                        membersJson = sharedPrefs.getString("flutter.members_json", null);
                    }
                }
            }

            // A stored value of 0 means "not set" and falls through to the next key.
            long lastRefreshed = sharedPrefs.getLong("room_" + code + "_last_refreshed", 0L);
            if (lastRefreshed == 0L) {
                long flutterRefreshedVal = sharedPrefs.getLong("flutter.room_" + code + "_last_refreshed", 0L);
                // Tries three keys in order: the code-specific key, its flutter-prefixed form,
                // then the global last_refreshed key.
                lastRefreshed = (flutterRefreshedVal != 0L)
                        ? flutterRefreshedVal
                        : sharedPrefs.getLong("last_refreshed", 0L);
            }

            String refreshedTxt;
            if (lastRefreshed == 0L) {
                refreshedTxt = "Last refreshed: Never";
            } else {
                Calendar now = Calendar.getInstance();
                Calendar lastCal = Calendar.getInstance();
                lastCal.setTimeInMillis(lastRefreshed);

                // Compares year and day-of-year in the device's default time zone. A refresh from
                // the same calendar day shows only the time.
                boolean isSameDay = now.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR) &&
                        now.get(Calendar.DAY_OF_YEAR) == lastCal.get(Calendar.DAY_OF_YEAR);

                // Locale.US keeps the markers as "AM"/"PM", so the replacements below always
                // match. For example, "3:04:05 PM" becomes "3:04:05 pm".
                SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm:ss a", Locale.US);
                SimpleDateFormat fullFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US);

                String formattedDate = isSameDay
                        ? timeFormat.format(new Date(lastRefreshed))
                        : fullFormat.format(new Date(lastRefreshed));

                Intrinsics.checkNotNull(formattedDate);
                String cleaned = StringsKt.replace(formattedDate, "AM", "am", false);
                cleaned = StringsKt.replace(cleaned, "PM", "pm", false);
                refreshedTxt = "Last refreshed: " + cleaned;
            }

            views.setTextViewText(R.id.zone_last_refreshed, refreshedTxt);

            Intent snoozeIntent = new Intent(context, SnoozeWidgetActivity.class);
            snoozeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The per-widget data URI and the request code keep each widget's PendingIntent
            // distinct, because extras alone do not make intents differ. FLAG_UPDATE_CURRENT
            // refreshes the extra on an existing match.
            snoozeIntent.setData(Uri.parse("snooze://widget/" + appWidgetId));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, snoozeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_snooze_btn, pendingIntent);

            // Without both a code and a name, the widget shows a room-selection prompt and hides
            // the list. The snooze button is still wired.
            if (code == null || code.length() == 0 || name == null || name.length() == 0) {
                views.setTextViewText(R.id.zone_room_name, "Select a Room...");
                views.setTextViewText(R.id.zone_count_text, "0 people in this room");
                views.setViewVisibility(R.id.zone_empty_text, View.VISIBLE);
                views.setViewVisibility(R.id.zone_list_view, View.GONE);
            } else {
                views.setTextViewText(R.id.zone_room_name, name);
                ArrayList<MemberSummary> memberList = new ArrayList<>();
                if (membersJson != null && membersJson.length() != 0) {
                    try {
                        JSONArray arr = new JSONArray(membersJson);
                        int len = arr.length();
                        for (int k = 0; k < len; k++) {
                            JSONObject obj = arr.getJSONObject(k);
                            // A missing name becomes "Mover". distance stays null unless the key
                            // exists with a non-null value, and optString turns a number into its
                            // text.
                            String mName = obj.optString("name", "Mover");
                            boolean inside = obj.optBoolean("is_inside", false);
                            String dist = null;
                            if (obj.has("distance") && !obj.isNull("distance")) {
                                dist = obj.optString("distance");
                            }
                            Intrinsics.checkNotNull(mName);
                            memberList.add(new MemberSummary(mName, dist, inside));
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

                // The count is not pluralised by number: one member reads "1 people in this room".
                String countTxt = memberList.isEmpty() ? "0 people in this room" : (memberList.size() + " people in this room");
                views.setTextViewText(R.id.zone_count_text, countTxt);

                if (memberList.isEmpty()) {
                    views.setTextViewText(R.id.zone_empty_text, "No movers inside this zone.");
                    views.setViewVisibility(R.id.zone_empty_text, View.VISIBLE);
                    views.setViewVisibility(R.id.zone_list_view, View.GONE);
                } else {
                    views.setViewVisibility(R.id.zone_empty_text, View.GONE);
                    views.setViewVisibility(R.id.zone_list_view, View.VISIBLE);
                    Intent svcIntent = new Intent(context, ZoneWidgetService.class);
                    svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // Turning the intent into its own data URI embeds the widget id, so each
                    // widget's adapter intent is distinct and does not share a factory with
                    // another widget.
                    svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setRemoteAdapter(R.id.zone_list_view, svcIntent);
                }
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Called for every widget, including ones whose list is hidden, so the factory
            // re-reads the stored data on each update.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.zone_list_view);
        }
    }
}

/*
 * Renders ZoneWidgetProvider's views from HomeWidgetPreferences and reads them back through
 * Robolectric's widget manager shadow. One case uses per-widget keys (widget_<id>_room_code and
 * _room_name) with members and a refresh time stored under the room code. That case checks the
 * member count, the list and empty-text visibility, a same-day time format, and that the snooze
 * button opens SnoozeWidgetActivity. The other uses the pinned_room_* and last_refreshed fallbacks
 * with no members and an older date.
 */
package com.norlelix.geoalert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ZoneWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every key the provider reads in these tests lives in this file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private View render(int widgetId) {
        // Calls onUpdate directly, then fetches the views the shadow recorded for that id.
        new ZoneWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {widgetId});
        return widgets.getViewFor(widgetId);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static long todayAt(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Milliseconds keep the current value, but the rendered time shows whole seconds only.
        calendar.set(Calendar.SECOND, second);
        return calendar.getTimeInMillis();
    }

    @Test
    public void showsTheChosenRoomWithItsMembers() {
        // Creating the widget renders it once with empty preferences, which gives the placeholder
        // texts.
        int id = widgets.createWidget(ZoneWidgetProvider.class, R.layout.widget_zone_list);
        View view = widgets.getViewFor(id);
        assertEquals("Select a Room...", text(view, R.id.zone_room_name));
        assertEquals("Last refreshed: Never", text(view, R.id.zone_last_refreshed));

        prefs.edit().putString("widget_" + id + "_room_code", "HOME42")
                .putString("widget_" + id + "_room_name", "Home")
                .putString("room_HOME42_members_json", "[{\"name\":\"Ann\",\"is_inside\":true},{\"name\":\"Bob\"}]")
                .putLong("room_HOME42_last_refreshed", todayAt(15, 4, 5)).commit();
        view = render(id);
        assertEquals("Home", text(view, R.id.zone_room_name));
        // Both members count, although only Ann is marked inside.
        assertEquals("2 people in this room", text(view, R.id.zone_count_text));
        // A timestamp from today shows only the time: 15:04:05 renders as 3:04:05 pm.
        assertEquals("Last refreshed: 3:04:05 pm", text(view, R.id.zone_last_refreshed));
        assertEquals(View.VISIBLE, view.findViewById(R.id.zone_list_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.zone_empty_text).getVisibility());

        view.findViewById(R.id.widget_snooze_btn).performClick();
        // Runs the click's pending intent so the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent snooze = shadowOf(app).getNextStartedActivity();
        assertEquals(SnoozeWidgetActivity.class.getName(), snooze.getComponent().getClassName());
        assertEquals(id, snooze.getIntExtra("appWidgetId", 0));
    }

    @Test
    public void roomWithoutMembersShowsEmptyTextAndAnEarlierDate() {
        // No widget_<id> keys are set, so the provider falls back to the pinned room and the
        // global refresh time.
        prefs.edit().putString("pinned_room_code", "OFF7").putString("pinned_room_name", "Office")
                .putLong("last_refreshed", new Calendar.Builder().setDate(2020, Calendar.JANUARY, 2)
                        .setTimeOfDay(9, 5, 0).build().getTimeInMillis()).commit();
        View view = render(widgets.createWidget(ZoneWidgetProvider.class, R.layout.widget_zone_list));
        assertEquals("Office", text(view, R.id.zone_room_name));
        // OFF7 has no members JSON, so the count is 0, the list is hidden and the empty text
        // shows.
        assertEquals("0 people in this room", text(view, R.id.zone_count_text));
        assertEquals("No movers inside this zone.", text(view, R.id.zone_empty_text));
        assertEquals(View.GONE, view.findViewById(R.id.zone_list_view).getVisibility());
        // A date before today adds the full date to the time.
        assertEquals("Last refreshed: Jan 2, 2020 9:05:00 am", text(view, R.id.zone_last_refreshed));
    }
}

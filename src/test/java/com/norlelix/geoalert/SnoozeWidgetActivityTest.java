/*
 * Drives SnoozeWidgetActivity through its list dialog. Items 0 to 2 snooze for 1, 5 and 12 hours,
 * item 3 writes -1, and item 4 writes 0. Each choice must store the value in both preference files
 * under both key spellings, show a toast, finish, and broadcast a widget update. Widget id 0
 * broadcasts a general update, and the negative button writes nothing.
 */
package com.norlelix.geoalert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnoozeWidgetActivityTest {
    private static final long HOUR = 3_600_000L;
    /**
     * Robolectric gives each test a fresh application, so the preference files start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SnoozeWidgetActivity open(int widgetId) {
        // setup() runs the lifecycle, which is what shows the dialog that the tests then click.
        Intent intent = new Intent(app, SnoozeWidgetActivity.class).putExtra("appWidgetId", widgetId);
        return Robolectric.buildActivity(SnoozeWidgetActivity.class, intent).setup().get();
    }

    /**
     * Checks four places: each of the two files under each of the two keys.
     */
    private void assertSnoozeUntil(long expected, long slack) {
        for (String file : new String[] {"FlutterSharedPreferences", "HomeWidgetPreferences"}) {
            for (String key : new String[] {"snooze_until", "flutter.snooze_until"}) {
                // A missing key reads as 42, which lies outside every expected range here, so
                // absence fails.
                long value = app.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 42L);
                // The activity reads the clock somewhere between before and after, so the stored
                // value lies in [expected, expected + slack]. Example: before 1000, after 1003, 1
                // hour gives [3601000, 3601003].
                assertTrue(file + " " + key + "=" + value, value >= expected && value <= expected + slack);
            }
        }
    }

    @Test
    public void eachChoiceWritesItsSnoozeTime() {
        long[] hours = {1, 5, 12};
        String[] toasts = {"Alerts snoozed for 1 hour", "Alerts snoozed for 5 hours",
                "Alerts snoozed for 12 hours", "Alerts snoozed until turned on", "Alerts enabled"};
        // A real widget id, so the update broadcast can name it.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ZoneWidgetProvider.class, R.layout.widget_zone_list);
        for (int choice = 0; choice < 5; choice++) {
            SnoozeWidgetActivity activity = open(id);
            long before = System.currentTimeMillis();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            long after = System.currentTimeMillis();
            if (choice < 3) {
                assertSnoozeUntil(before + hours[choice] * HOUR, after - before);
            } else {
                // Choice 3 stores -1 and choice 4 stores 0. These are constants, so no slack is
                // allowed.
                assertSnoozeUntil(choice == 3 ? -1L : 0L, 0);
            }
            assertEquals(toasts[choice], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
        List<Intent> updates = shadowOf(app).getBroadcastIntents();
        // One broadcast per choice, five in all.
        assertEquals(5, updates.size());
        assertEquals(ZoneWidgetProvider.class.getName(), updates.get(0).getComponent().getClassName());
        // The update names only the widget the activity was opened for.
        assertArrayEquals(new int[] {id}, updates.get(0).getIntArrayExtra("appWidgetIds"));
    }

    @Test
    public void widgetZeroUpdatesAllAndCancelWritesNothing() {
        open(0);
        // Item 4 also writes 0, which is why the file is cleared below before cancel is tested.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.appwidget.action.APPWIDGET_UPDATE", update.getAction());
        // Widget id 0 gives an update aimed at all widgets, with no id list.
        assertFalse(update.hasExtra("appWidgetIds"));

        // Clearing removes item 4's stored 0, so a null afterwards proves that cancel wrote
        // nothing.
        app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        SnoozeWidgetActivity activity = open(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work the click posted to the main looper before checking finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).getAll().get("snooze_until"));
    }
}

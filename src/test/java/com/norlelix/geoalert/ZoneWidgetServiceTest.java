/*
 * Builds ZoneWidgetService's RemoteViews factory for widget 5 and inflates each row to check what
 * it shows. The widget's room code selects the room's members JSON over the global members_json.
 * Each member's is_inside, is_active, offline_duration and distance fields choose the initials
 * colour, avatar ring, battery icon or text, and distance visibility.
 */
package com.norlelix.geoalert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoneWidgetServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Applying the RemoteViews into a throwaway parent gives real views that can be queried.
        return factory.getViewAt(position).apply(app, new FrameLayout(app));
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    private static int drawableOf(View row, int id) {
        View view = row.findViewById(id);
        // An ImageView reports its drawable; other views report their background. Either way the
        // resource id it was created from is returned.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground())
                .getCreatedFromResId();
    }

    @Test
    public void rowsShowTheRoomsMembers() {
        // members_json holds one other member, so a count of 3 proves the room-specific key was
        // used.
        app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit()
                .putString("widget_5_room_code", "HOME42")
                .putString("members_json", "[{\"name\":\"Someone Else\"}]")
                .putString("room_HOME42_members_json", "[{\"name\":\"Mary Ann Lee\",\"is_inside\":true,"
                        + "\"distance\":\"120 m\",\"is_active\":true},{\"name\":\"bob\",\"offline_duration\":\"2h\"},"
                        + "{\"name\":\"Zed\",\"distance\":null}]")
                .commit();
        Intent intent = new Intent(app, ZoneWidgetService.class).putExtra("appWidgetId", 5);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(ZoneWidgetService.class).onGetViewFactory(intent);
        // onCreate loads the members; getCount before it would not reflect them.
        factory.onCreate();
        assertEquals(3, factory.getCount());

        View mary = row(factory, 0);
        assertEquals("Mary Ann Lee", text(mary, R.id.member_name).getText().toString());
        // Two words give the first letters of the first two, "MA". A single word gives its first
        // two letters uppercased, as with "bob" to "BO".
        assertEquals("MA", text(mary, R.id.member_avatar_initial).getText().toString());
        // Being inside selects this colour and the warn ring. Bob is not inside and gets the other
        // colour and the good ring.
        assertEquals(0xFFFF4D4D, text(mary, R.id.member_avatar_initial).getCurrentTextColor());
        assertEquals(R.drawable.widget_avatar_ring_warn, drawableOf(mary, R.id.member_avatar_container));
        // is_active shows the charging icon and hides the battery text.
        assertEquals(R.drawable.ic_battery_charging2025, drawableOf(mary, R.id.member_battery));
        assertEquals(View.GONE, mary.findViewById(R.id.member_battery_text).getVisibility());
        assertEquals("120 m", text(mary, R.id.member_distance).getText().toString());
        // The distance takes the same colour as Mary's initials.
        assertEquals(0xFFFF4D4D, text(mary, R.id.member_distance).getCurrentTextColor());

        View bob = row(factory, 1);
        assertEquals("BO", text(bob, R.id.member_avatar_initial).getText().toString());
        assertEquals(0xFF00F5D4, text(bob, R.id.member_avatar_initial).getCurrentTextColor());
        assertEquals(R.drawable.widget_avatar_ring_good, drawableOf(bob, R.id.member_avatar_container));
        assertEquals(View.GONE, bob.findViewById(R.id.member_battery).getVisibility());
        // offline_duration replaces the battery icon with its text.
        assertEquals("2h", text(bob, R.id.member_battery_text).getText().toString());
        assertEquals(View.GONE, bob.findViewById(R.id.member_distance).getVisibility());

        View zed = row(factory, 2);
        // With no activity fields, Zed gets the placeholder icon, and a null distance is hidden
        // just as a missing one is.
        assertEquals(R.drawable.ic_battery_orb_placeholder, drawableOf(zed, R.id.member_battery));
        assertEquals(View.GONE, zed.findViewById(R.id.member_distance).getVisibility());
    }
}

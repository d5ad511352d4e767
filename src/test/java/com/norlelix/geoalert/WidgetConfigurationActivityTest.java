/*
 * Runs WidgetConfigurationActivity against a local RoomsServer stub on a free port. configure()
 * points the activity at it through the geoalert.base_url system property, stores the user id in
 * FlutterSharedPreferences, and builds the configure intent. The fetch runs off the main thread
 * and posts its result back, so awaitRooms idles the main looper until the progress dialog is
 * gone. The cases cover picking a room, offline fallback to cached rooms, an HTTP error with no
 * cache, a user who admins no room, and missing user or widget ids.
 */
package com.norlelix.geoalert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.RoomsServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityTest {
    private HttpServer server;
    private String serverUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The data file path resolves against the working
        // directory.
        server = RoomsServer.start(0, Paths.get("stubs/rooms.tsv"));
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The property is JVM-wide, so it is cleared to keep it from reaching other tests.
        System.clearProperty("geoalert.base_url");
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A null userId leaves the preference unset, and widgetId 0 leaves the extra out; each has its
     * own test.
     */
    private static WidgetConfigurationActivity configure(String baseUrl, String userId, int widgetId) {
        System.setProperty("geoalert.base_url", baseUrl);
        if (userId != null) {
            prefs("FlutterSharedPreferences").edit().putString("flutter.user_id", userId).commit();
        }
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE");
        if (widgetId != 0) {
            intent.putExtra("appWidgetId", widgetId);
        }
        return Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
    }

    /** Runs the fetch's post to the UI thread and returns the dialog it shows. */
    private static ShadowAlertDialog awaitRooms(WidgetConfigurationActivity activity) throws Exception {
        // The background thread posts to the main looper, which Robolectric runs only when idled.
        // Polling every 20 ms, up to 500 times, waits at most about 10 s.
        for (int i = 0; i < 500 && activity.progressDialog != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still non-null here means the fetch never posted back within the wait.
        assertEquals(null, activity.progressDialog);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String closedPortUrl() throws Exception {
        // The socket is closed on return, so nothing in the test listens on that port and
        // connecting fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void picksAnAdminRoomFromTheServer() throws Exception {
        // User u1, widget 7.
        WidgetConfigurationActivity activity = configure(serverUrl, "u1", 7);
        ShadowAlertDialog dialog = awaitRooms(activity);
        assertEquals("Select a Room for this Widget", dialog.getTitle().toString());
        // Office's admin is u2 and School has no invite code.
        assertEquals("[Home, Gym]", List.of(dialog.getItems()).toString());

        // Item 1 is Gym in the filtered list [Home, Gym].
        dialog.clickOnItem(1);
        for (String file : new String[] {"FlutterSharedPreferences", "HomeWidgetPreferences"}) {
            for (String prefix : new String[] {"", "flutter."}) {
                assertEquals("GYM9", prefs(file).getString(prefix + "widget_7_room_code", null));
                assertEquals("Gym", prefs(file).getString(prefix + "widget_7_room_name", null));
                // The cache keeps all four rooms the server sent, not just the two shown.
                assertEquals(4, new JSONArray(prefs(file).getString(prefix + "cached_rooms_list", "")).length());
            }
        }
        // The result carries the widget id back, and the update broadcast names widget 7.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
        assertTrue(activity.isFinishing());
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.appwidget.action.APPWIDGET_UPDATE", update.getAction());
        assertEquals(ZoneWidgetProvider.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[] {7}, update.getIntArrayExtra("appWidgetIds"));
    }

    @Test
    public void unreachableServerOffersCachedAdminRoomsAndCancelCloses() throws Exception {
        // Two cached rooms, of which u1 is admin only of Home.
        prefs("HomeWidgetPreferences").edit().putString("cached_rooms_list",
                "[{\"id\":\"r1\",\"name\":\"Home\",\"invite_code\":\"HOME42\",\"admin_user_id\":\"u1\"},"
                        + "{\"id\":\"r2\",\"name\":\"Office\",\"invite_code\":\"OFF7\",\"admin_user_id\":\"u2\"}]")
                .commit();
        // The failed connection throws, and that exception path falls back to the cache, hence the
        // "(Offline)" title.
        WidgetConfigurationActivity activity = configure(closedPortUrl(), "u1", 7);
        ShadowAlertDialog dialog = awaitRooms(activity);
        assertEquals("Select an Admin Room (Offline)", dialog.getTitle().toString());
        assertEquals("[Home]", List.of(dialog.getItems()).toString());

        // The negative button cancels and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void serverErrorWithoutCacheShowsConnectionError() throws Exception {
        // The stub answers the unknown path with 404. With no cache, the status code reaches the
        // dialog's message.
        WidgetConfigurationActivity activity = configure(serverUrl + "/missing", "u1", 7);
        ShadowAlertDialog dialog = awaitRooms(activity);
        assertEquals("Connection Error", dialog.getTitle().toString());
        assertTrue(dialog.getMessage().toString(), dialog.getMessage().toString().contains("HTTP 404"));
    }

    @Test
    public void userWhoAdminsNoRoomIsTold() throws Exception {
        // The stub data gives u3 no admin room, so this dialog appears instead of a picker.
        ShadowAlertDialog dialog = awaitRooms(configure(serverUrl, "u3", 7));
        assertEquals("No Admin Rooms", dialog.getTitle().toString());
    }

    @Test
    public void noUserIdAsksForLoginAndNoWidgetIdFinishes() {
        // With no user id, a login dialog shows and the test expects no fetch; its positive button
        // finishes the activity.
        WidgetConfigurationActivity activity = configure(serverUrl, null, 7);
        assertEquals("Login Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // With no widget id, the activity finishes at once with RESULT_CANCELED.
        activity = configure(serverUrl, "u1", 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

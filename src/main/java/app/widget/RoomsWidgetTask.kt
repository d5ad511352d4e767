package app.widget

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.norlelix.geoalert.WidgetConfigurationActivity

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlin.jvm.internal.Ref

// Mode 0 fetches the rooms list from baseUrl; mode 1 runs on the UI thread with baseUrl holding the fetched JSON.
class RoomsWidgetTask private constructor(val mode: Int, val activity: WidgetConfigurationActivity, val baseUrl: String, val userId: String) : Runnable {


    override fun run() {
        when (mode) {
            0 -> {
                // The connection is kept in a holder so the finally block can disconnect it even
                // when a later step throws; if building the URL or opening the connection fails,
                // it stays null and the disconnect is skipped.
                val holder = Ref.ObjectRef<HttpURLConnection>()
                try {
                    // The user id is URL-encoded so characters such as spaces or "&" cannot break
                    // the query string; for example, "a b" is sent as "a+b".
                    val url = URL("$baseUrl/api/rooms?user_id=" + URLEncoder.encode(userId, "UTF-8"))
                    val conn = url.openConnection() as HttpURLConnection
                    holder.element = conn
                    conn.requestMethod = "GET"
                    // A connect or read that exceeds 8000 ms throws, and the catch block below
                    // reports it.
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.connect()
                    val code = conn.responseCode
                    if (code == HttpURLConnection.HTTP_OK) {
                        val reader = BufferedReader(InputStreamReader(conn.inputStream))
                        val sb = StringBuilder()
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            sb.append(line)
                        }
                        reader.close()
                        val json = sb.toString()
                        // Persist rooms to SharedPreferences
                        val prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                        val homePrefs = activity.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
                        // The same JSON is written under both key names, here and in the second
                        // preferences file below.
                        prefs.edit()
                            .putString("flutter.cached_rooms_list", json)
                            .putString("cached_rooms_list", json)
                            .apply()
                        homePrefs.edit()
                            .putString("flutter.cached_rooms_list", json)
                            .putString("cached_rooms_list", json)
                            .apply()
                        // Post the result back to the UI thread
                        Handler(Looper.getMainLooper()).post(RoomsWidgetTask(activity, json, userId))
                    } else {
                        // Non-200 responses pass the connection holder with code 1, while
                        // exceptions pass the exception with code 2.
                        Handler(Looper.getMainLooper()).post(ResultRunnable(activity, userId, holder, 1))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Handler(Looper.getMainLooper()).post(ResultRunnable(activity, userId, e, 2))
                }
                finally {
                    holder.element?.disconnect()
                }
            }
            else -> {
                // This branch runs on the main thread after a successful fetch: it clears the
                // dialog reference, then hands the JSON held in baseUrl to showAdminRooms.
                activity.progressDialog?.dismiss()
                activity.progressDialog = null
                activity.showAdminRooms(baseUrl, userId, false)
            }
        }
    }

    /**
     * The two secondary constructors differ only in parameter order, so swapping the arguments
     * silently switches between mode 1 and mode 0.
     */
    constructor(activity: WidgetConfigurationActivity, baseUrl: String, userId: String) : this(1, activity, baseUrl, userId)
    constructor(baseUrl: String, userId: String, activity: WidgetConfigurationActivity) : this(0, activity, baseUrl, userId)
}

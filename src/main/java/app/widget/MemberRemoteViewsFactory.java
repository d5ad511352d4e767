/*
 * Supplies the rows of a home-screen widget's member list. loadMembers finds the room this widget
 * shows in the HomeWidgetPreferences file, reads that room's member JSON through several fallback
 * keys, and parses it into MemberInfo objects that replace the members field. onCreate and
 * onDataSetChanged both reload, and the host then calls getCount and getViewAt per row, so rows
 * reflect the latest load. Each row shows the name, up to two initials, an avatar ring and colour
 * chosen by the inside flag, a status icon or offline text, and an optional distance.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.norlelix.geoalert.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RemoteViewsFactory that reads member data from SharedPreferences and
 * provides list item views to the widget's list via RemoteViewsService.
 */
public final class MemberRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    /**
     * Part of every per-widget preference key, e.g. id 7 reads widget_7_room_code.
     */
    public final int widgetId;
    /**
     * loadMembers replaces the whole list and never changes it in place.
     */
    public ArrayList<MemberInfo> members;

    public MemberRemoteViewsFactory(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
        this.members = new ArrayList<>();
    }



    public final void loadMembers() {
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        
        // Tries the per-widget key, then its flutter.-prefixed form, then the shared pinned room
        // under both forms; the first non-null value wins.
        String roomCode = prefs.getString("widget_" + widgetId + "_room_code", null);
        if (roomCode == null) {
            roomCode = prefs.getString("flutter.widget_" + widgetId + "_room_code", null);
        }
        if (roomCode == null) {
            roomCode = prefs.getString("pinned_room_code", null);
        }
        if (roomCode == null) {
            roomCode = prefs.getString("flutter.pinned_room_code", null);
        }

        // If no room code was found, string concatenation inserts the text null, giving
        // room_null_members_json; when that key and its prefixed form are absent, the global
        // members_json keys are used.
        String membersJson = prefs.getString("room_" + roomCode + "_members_json", null);
        if (membersJson == null) {
            membersJson = prefs.getString("flutter.room_" + roomCode + "_members_json", null);
        }
        if (membersJson == null) {
            membersJson = prefs.getString("members_json", null);
            if (membersJson == null) {
                membersJson = prefs.getString("flutter.members_json", null);
            }
        }

        // The list is assigned only at the end, and the catch block keeps it, so a parse error
        // part-way keeps the rows read before it, e.g. a bad third element leaves two members.
        ArrayList<MemberInfo> list = new ArrayList<>();
        if (membersJson != null && membersJson.length() != 0) {
            try {
                JSONArray arr = new JSONArray(membersJson);
                int n = arr.length();
                for (int i = 0; i < n; i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // optString with a default never yields null, so a missing name becomes Mover.
                    // A non-string distance or offline value such as 12.5 becomes the text 12.5.
                    String name = obj.optString("name", "Mover");
                    boolean inside = obj.optBoolean("is_inside", false);
                    String distance = null;
                    // A missing key and a JSON null both leave distance null, which hides the
                    // distance view in getViewAt.
                    if (obj.has("distance") && !obj.isNull("distance")) {
                        distance = obj.optString("distance");
                    }
                    boolean isActive = obj.optBoolean("is_active", false);
                    String offlineDuration = null;
                    if (obj.has("offline_duration") && !obj.isNull("offline_duration")) {
                        offlineDuration = obj.optString("offline_duration");
                    }
                    list.add(new MemberInfo(name, inside, distance, isActive, offlineDuration));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        members = list;
    }

    @Override
    public void onCreate() {
        loadMembers();
    }

    @Override
    public void onDataSetChanged() {
        loadMembers();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // An out-of-range position yields an empty row of the same layout instead of throwing.
        if (position >= 0 && position < members.size()) {
            MemberInfo member = members.get(position);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_item_member);

            String name = member.memberName;
            String distance = member.distance;
            String offline = member.offlineDuration;
            boolean inside = member.isInside;


            rv.setTextViewText(R.id.member_name, name);

            // With two or more whitespace-separated words, the initials are the first letters of
            // the first two, e.g. Mary Ann Lee gives MA. A single word gives its first two
            // characters, e.g. cher gives CH, and an empty name gives M.
            String initial;
            if (name.length() == 0) {
                initial = "M";
            } else {
                String trimmed = StringsKt.trim(name).toString();
                Pattern pattern = Pattern.compile("\\s+");
                Matcher matcher = pattern.matcher(trimmed);
                List<String> parts;
                // Splits on runs of whitespace as a regex split with no limit would; with no match
                // there is one part holding the whole trimmed name.
                if (!matcher.find()) {
                    parts = CollectionsKt.listOf(trimmed);
                } else {
                    parts = new ArrayList<String>(10);
                    int index = 0;
                    do {
                        parts.add(trimmed.subSequence(index, matcher.start()).toString());
                        index = matcher.end();
                    } while (matcher.find());
                    parts.add(trimmed.subSequence(index, trimmed.length()).toString());
                }

                if (parts.size() >= 2) {
                    // An empty part contributes a space instead of a letter.
                    char first = parts.get(0).length() != 0 ? parts.get(0).charAt(0) : ' ';
                    char last = parts.get(1).length() != 0 ? parts.get(1).charAt(0) : ' ';
                    initial = (new StringBuilder()).append(first).append(last).toString().toUpperCase(Locale.ROOT);
                } else {
                    initial = StringsKt.take(name, 2).toUpperCase(Locale.ROOT);
                }
            }
            rv.setTextViewText(R.id.member_avatar_initial, initial);

            // Inside members get the warn ring and the first ARGB colour, and others get the good
            // ring and the second colour; the same colours are reused for the distance text below.
            rv.setInt(R.id.member_avatar_container, "setBackgroundResource", inside ? R.drawable.widget_avatar_ring_warn : R.drawable.widget_avatar_ring_good);
            rv.setTextColor(R.id.member_avatar_initial, inside ? 0xFFFF4D4D : 0xFF00F5D4);

            // Active members show the charging icon. Otherwise any offline text shows, and without
            // it a placeholder icon.
            if (member.isActive) {
                rv.setViewVisibility(R.id.member_battery, View.VISIBLE);
                rv.setImageViewResource(R.id.member_battery, R.drawable.ic_battery_charging2025);
                rv.setViewVisibility(R.id.member_battery_text, View.GONE);
            } else if (offline != null && offline.length() != 0) {
                rv.setViewVisibility(R.id.member_battery, View.GONE);
                rv.setViewVisibility(R.id.member_battery_text, View.VISIBLE);
                rv.setTextViewText(R.id.member_battery_text, offline);
            } else {
                rv.setViewVisibility(R.id.member_battery, View.VISIBLE);
                rv.setImageViewResource(R.id.member_battery, R.drawable.ic_battery_orb_placeholder);
                rv.setViewVisibility(R.id.member_battery_text, View.GONE);
            }

            if (distance != null && distance.length() != 0) {
                rv.setViewVisibility(R.id.member_distance, View.VISIBLE);
                rv.setTextViewText(R.id.member_distance, distance);
                rv.setTextColor(R.id.member_distance, inside ? 0xFFFF4D4D : 0xFF00F5D4);
            } else {
                rv.setViewVisibility(R.id.member_distance, View.GONE);
            }

            return rv;
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.widget_list_item_member);
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a reload the same id can refer to a different member.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}

/*
 * Runs on the UI thread after a failed rooms fetch and turns the failure into a message for the
 * activity. It first clears the activity's progress dialog, then builds the message from either
 * the connection's status code or the thrown exception, and hands both the user id and the message
 * to loadCachedRooms.
 */
package app.widget;

import com.norlelix.geoalert.WidgetConfigurationActivity;

import java.net.HttpURLConnection;

import kotlin.jvm.internal.Ref;

/**
 * The rooms fetch's failure step, run on the UI thread. Code 1: the server answered other than
 * 200, and detail is the Ref.ObjectRef holding the connection. Code 2: the fetch threw, and
 * detail is the exception. Either way the cached rooms are offered instead.
 */
public final class ResultRunnable implements Runnable {
    public final WidgetConfigurationActivity activity;
    public final String userId;
    public final Object detail;
    public final int code;

    public ResultRunnable(WidgetConfigurationActivity activity, String userId, Object detail, int code) {
        this.activity = activity;
        this.userId = userId;
        this.detail = detail;
        this.code = code;
    }

    @Override
    public final void run() {
        // The field is set to null even when it was already null; WidgetConfigurationActivityTest
        // waits on exactly this field becoming null before it looks for the next dialog.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        activity.progressDialog = null;

        String message;
        if (code == 1) {
            // The response code was read before the connection was closed, so it is still known.
            int status = -1;
            try {
                // If reading the code throws, status stays -1 and the message reads "HTTP -1.".
                status = ((HttpURLConnection) ((Ref.ObjectRef<?>) detail).element).getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            message = "The server answered with HTTP " + status + ".";
        } else {
            // Every code other than 1 takes this branch, so detail must then hold an Exception.
            message = "Could not reach the server: " + ((Exception) detail).getMessage();
        }
        // The tests show the outcome: with cached admin rooms an "(Offline)" picker appears; with
        // no cache a "Connection Error" dialog shows this message.
        activity.loadCachedRooms(userId, message);
    }
}

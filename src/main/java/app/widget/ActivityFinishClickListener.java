package app.widget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dismisses the dialog and finishes the host activity without saving
 * anything.
 */
public final class ActivityFinishClickListener
        implements DialogInterface.OnClickListener {

    // 0-3: widget configuration screen, otherwise the snooze screen.
    public final int source;
    public final Activity activity;

    public ActivityFinishClickListener(Activity activity, int source) {
        this.source = source;
        this.activity = activity;
    }

    /**
     * Every button closes the screen; which is ignored and nothing is written.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
